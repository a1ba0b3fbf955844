/*
 * Embosses an image by adding a scaled diagonal difference to each colour channel. Each pixel gets
 * its own value minus the value of its lower-right neighbour, and that difference is added back to
 * the pixel.
 */
package cn.com.lanreno.processor;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;

public class HReliefProcessor extends HProcessor {

	private HReliefProcessor() {
	}

	/**
	 * factor is a percentage clamped to 0..500. Example: red 100 with a diagonal neighbour of 60
	 * gives 40, and at factor 50 the result is 100+20=120. Alpha is kept as it was.
	 */
	public static Image process(Image image, int factor) {
		int[] kernel = new int[4];

		kernel[0] = 1;
		kernel[3] = -1;

		if (factor < 0)
			factor = 0;
		else if (factor > 500)
			factor = 500;

		int w = image.getWidth(null), h = image.getHeight(null);
		int[] pixels = grabPixels(image), buf = new int[pixels.length];
		DirectColorModel cm = (DirectColorModel) ColorModel.getRGBdefault();

		int reliefR, reliefG, reliefB;
		for (int i = 0; i < h; i++)
			for (int j = 0; j < w; j++) {
				reliefB = reliefG = reliefR = 0;
				// Neighbours past the last row or column are clamped to the edge, so the
				// bottom-right pixel compares with itself and is left unchanged.
				for (int m = 0; m < 2; m++)
					for (int n = 0; n < 2; n++) {
						int row = i + m, col = j + n;
						if (row >= h)
							row = h - 1;
						if (col >= w)
							col = w - 1;
						int rgb = pixels[row * w + col], cof = kernel[m * 2 + n];
						reliefR += cm.getRed(rgb) * cof;
						reliefG += cm.getGreen(rgb) * cof;
						reliefB += cm.getBlue(rgb) * cof;
					}
				int offset = i * w + j;

				reliefR = cm.getRed(pixels[offset]) + reliefR * factor / 100;
				reliefG = cm.getGreen(pixels[offset]) + reliefG * factor / 100;
				reliefB = cm.getBlue(pixels[offset]) + reliefB * factor / 100;

				buf[offset] = cm.getAlpha(pixels[offset]) << 24 | clampPixel(reliefR) << 16 | clampPixel(reliefG) << 8
						| clampPixel(reliefB);
			}
		return Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(w, h, buf, 0, w));
	}
}
