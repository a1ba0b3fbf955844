package cn.com.lanreno.processor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/** The library calls with no menu: HFloodFillProcessor.process and HThresholdSegmentProcessor.process. */
public class HSegmentProcessorsTest {

	private static final int W = 0xffffffff, K = 0xff000000;

	private static Image image(int w, int... argb) {
		BufferedImage img = new BufferedImage(w, argb.length / w, BufferedImage.TYPE_INT_ARGB);
		img.setRGB(0, 0, w, argb.length / w, argb, 0, w);
		return img;
	}

	@Test
	public void floodFillBlendsTheConnectedRegionOnlyAndStopsAtTheRowEnd() {
		// the white pixel at the end of the first row touches the start of the second only
		// through the row wrap, so it is left alone
		Image img = image(4,
			W, W, K, W,
			W, W, K, W,
			K, K, K, W);
		int p = 0xffff7f7f;
		assertArrayEquals(new int[] {
			p, p, K, W,
			p, p, K, W,
			K, K, K, W}, HProcessor.grabPixels(HFloodFillProcessor.process(img, 0, 0, Color.red, 10, 50)));
		assertSame(img, HFloodFillProcessor.process(img, 4, 0, Color.red, 10, 50));
		// seeded in the middle of a uniform image, the first round reaches all nine pixels
		assertArrayEquals(new int[] {p, p, p, p, p, p, p, p, p}, HProcessor.grabPixels(
			HFloodFillProcessor.process(image(3, W, W, W, W, W, W, W, W, W), 1, 1, Color.red, 10, 50)));
	}

	@Test
	public void thresholdSegmentPaintsTheDarkClassAndClearsTheRest() {
		int dark = 0xff141414, light = 0xffc8c8c8, blue = Color.blue.getRGB();
		Image img = image(3, dark, light, dark, light, light, dark);
		assertArrayEquals(new int[] {blue, 0, blue, 0, 0, blue},
			HProcessor.grabPixels(HThresholdSegmentProcessor.process(img, Color.blue)));
	}
}
