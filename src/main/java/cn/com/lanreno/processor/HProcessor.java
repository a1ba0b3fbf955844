package cn.com.lanreno.processor;

import java.awt.Image;
import java.awt.image.PixelGrabber;

import cn.com.lanreno.framework.HUtilities;

/**
 * The base class of the image processors.
 */
public class HProcessor {

	protected HProcessor() {
	}

	/**
	 * A channel value clamped to 0..255.
	 */
	public static int clampPixel(int value) {
		return HUtilities.clamp(value, 0, 255);
	}

	/**
	 * The w*h pixels of the image in the default ARGB model, row after row, once the image is
	 * fully loaded.
	 */
	public static int[] grabPixels(Image image) {
		HUtilities.waitForImage(image);
		int width = image.getWidth(null);
		int height = image.getHeight(null);
		int[] pixels = new int[width * height];
		PixelGrabber grabber = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);
		try {
			grabber.grabPixels();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return pixels;
	}
}
