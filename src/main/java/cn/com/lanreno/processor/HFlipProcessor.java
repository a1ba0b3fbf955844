/*
 * Flips an image upside down: its loaded ARGB pixels are copied row by row, row i into row
 * height-1-i of a new buffer, which becomes a new fully loaded image.
 */
package cn.com.lanreno.processor;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;

import cn.com.lanreno.framework.HUtilities;

/**
 * Turns an image upside down.
 */
public class HFlipProcessor extends HProcessor {

	private HFlipProcessor() {
	}

	public static Image process(Image image) {
		int[] pixels = grabPixels(image);
		int width = image.getWidth(null);
		int height = image.getHeight(null);
		int[] buf = new int[pixels.length];

		for (int i = 0; i < height; i++) {
			System.arraycopy(pixels, i * width, buf, (height - 1 - i) * width, width);
		}

		return HUtilities.waitForImage2(Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(width, height, buf, 0, width)));
	}
}
