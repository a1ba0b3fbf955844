/*
 * Blurs an image with a 3x3 weighted-average kernel. The array overload does the work, and the
 * Image overload grabs the pixels, calls it and wraps the result as a new image.
 */
package cn.com.lanreno.processor;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;

public class HSmoothProcessor extends HProcessor {
	private HSmoothProcessor() {
	}

	/**
	 * buf must hold at least w*h entries and pixels is only read. Edge pixels repeat outward for
	 * neighbours beyond the border.
	 */
	public static void process(int[] pixels, int w, int h, int[] buf) {
		DirectColorModel cm = (DirectColorModel) ColorModel.getRGBdefault();
		int[] kernel = { 1, 2, 1, 2, 4, 2, 1, 2, 1 };

		int smoothR, smoothG, smoothB;
		for (int i = 0; i < h; i++)
			for (int j = 0; j < w; j++) {
				smoothB = smoothG = smoothR = 0;
				for (int m = -1; m <= 1; m++)
					for (int n = -1; n <= 1; n++) {
						int row = i + m, col = j + n;
						if (row < 0)
							row = 0;
						else if (row >= h)
							row = h - 1;
						if (col < 0)
							col = 0;
						else if (col >= w)
							col = w - 1;
						int rgb = pixels[row * w + col], cof = kernel[(m + 1) * 3 + (n + 1)];
						smoothR += cm.getRed(rgb) * cof;
						smoothG += cm.getGreen(rgb) * cof;
						smoothB += cm.getBlue(rgb) * cof;
					}
				int offset = i * w + j;

				// The kernel weights sum to 16, so dividing keeps the brightness of flat areas.
				// For example, all 50s give 800/16=50. Integer division truncates.
				smoothR /= 16;
				smoothG /= 16;
				smoothB /= 16;

				buf[offset] = cm.getAlpha(pixels[offset]) << 24 | clampPixel(smoothR) << 16 | clampPixel(smoothG) << 8
						| clampPixel(smoothB);
			}
	}

	public static Image process(Image image) {
		int w = image.getWidth(null), h = image.getHeight(null);
		int[] pixels = grabPixels(image), buf = new int[pixels.length];
		process(pixels, w, h, buf);
		return Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(w, h, buf, 0, w));
	}
}
