/*
 * Reverses each row of an image's loaded ARGB pixels into a new buffer and returns a new fully
 * loaded image built from it.
 */
package cn.com.lanreno.processor;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;

import cn.com.lanreno.framework.HUtilities;

/**
 * Turns an image left to right.
 */
public class HMirrorProcessor extends HProcessor {

	private HMirrorProcessor() {
	}

	public static Image process(Image image) {
		int[] pixels = grabPixels(image);
		int width = image.getWidth(null);
		int height = image.getHeight(null);
		int[] buf = new int[pixels.length];

		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				// Column j lands at width-1-j in the same row; in a 4-wide row, pixel 0 goes to 3.
				buf[i * width + (width - 1 - j)] = pixels[i * width + j];
			}
		}

		return HUtilities.waitForImage2(Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(width, height, buf, 0, width)));
	}
}
