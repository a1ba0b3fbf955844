package cn.com.lanreno.processor;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class HJPEG {

	private HJPEG() {
	}

	public static void saveFile(BufferedImage image, String file) {
		try {
			// Failures are only printed; callers receive no error or result.
			ImageIO.write(image, "jpg", new File(file));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
