package cn.com.lanreno.processor;

import java.awt.image.RGBImageFilter;

/**
 * Invert: R, G and B are inverted, alpha is kept.
 */
public class HNegativeFilter extends RGBImageFilter {

	public HNegativeFilter() {
		canFilterIndexColorModel = true;
	}

	public int filterRGB(int x, int y, int rgb) {
		return rgb ^ 0x00ffffff;
	}
}
