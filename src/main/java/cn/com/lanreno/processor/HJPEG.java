package cn.com.lanreno.processor;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class HJPEG {

	private HJPEG() {
	}

	/**
	 * Throws an IOException when the file could not be written, also for an image with no jpg writer.
	 */
	public static void saveFile(BufferedImage image, String file) throws IOException {
		if (!ImageIO.write(image, "jpg", new File(file)))
			throw new IOException("No jpg writer for this image");
	}

}
