package cn.com.lanreno.processor;

import java.awt.Image;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * <p>Title: Bitmap</p>
 * <p>Description: this class loads a bmp file</p>
 */
public class HBitmap {

	private HBitmap() {
	}

	/**
	 * The image of a .bmp file, or null when it can't be read.
	 */
	public static Image loadFile(String file) {
		try {
			return ImageIO.read(new File(file));
		} catch (IOException e) {
			return null;
		}
	}
}
