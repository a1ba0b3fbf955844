/*
 * Scales the red, green and blue of each pixel by a percentage of its own, keeping alpha.
 */
package cn.com.lanreno.processor;

import java.awt.image.RGBImageFilter;

/**
 * Color Balance: each channel is scaled by (100 + value) percent, for values from -100 to 100.
 */
public class HRGBFilter extends RGBImageFilter {

	private int adjustR;
	private int adjustG;
	private int adjustB;

	public HRGBFilter(int r, int g, int b) {
		canFilterIndexColorModel = true;
		adjustR = r;
		adjustG = g;
		adjustB = b;
	}

	public int filterRGB(int x, int y, int rgb) {
		// Integer arithmetic: red 200 with adjustR 20 gives 200*120/100 = 240; with 50 it would be
		// 300, clamped to 255.
		int R = HProcessor.clampPixel(((rgb >> 16) & 0xff) * (100 + adjustR) / 100);
		int G = HProcessor.clampPixel(((rgb >> 8) & 0xff) * (100 + adjustG) / 100);
		int B = HProcessor.clampPixel((rgb & 0xff) * (100 + adjustB) / 100);
		return (rgb & 0xff000000) | (R << 16) | (G << 8) | B;
	}
}
