/*
 * Sets each pixel's three colour channels to one brightness value, keeping alpha.
 */
package cn.com.lanreno.processor;

import java.awt.image.RGBImageFilter;

/**
 * Grayscale: 0.3 R + 0.59 G + 0.11 B in each channel.
 */
public class HGrayFilter extends RGBImageFilter {

	public HGrayFilter() {
		canFilterIndexColorModel = true;
	}

	public int filterRGB(int x, int y, int rgb) {
		// The (int) cast truncates, so pure red 0xff0000 gives 76.
		int I = HProcessor.clampPixel((int) (0.3 * ((rgb >> 16) & 0xff) + 0.59 * ((rgb >> 8) & 0xff) + 0.11 * (rgb & 0xff)));
		return (rgb & 0xff000000) | (I << 16) | (I << 8) | I;
	}
}
