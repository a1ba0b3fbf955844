/*
 * Sharpens an image with a 3x3 Laplacian kernel. The kernel's response is scaled by a percentage
 * and added to each pixel's red, green and blue values, and the pixel's alpha is kept.
 */
package cn.com.lanreno.processor;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;

public class HSharpProcessor extends HProcessor {

	private HSharpProcessor() {
	}

	public static Image process(Image image, int factor) {
		// The weights sum to zero, so flat areas get nothing added and only edges change.
		int[] kernel = { -1, -1, -1, -1, 8, -1, -1, -1, -1 };

		// factor is a percentage kept within 0..500. Example: a pixel of 100 with all eight
		// neighbours at 90 gives 8*100-8*90=80, which at factor 100 becomes 180 before clampPixel.
		if (factor < 0)
			factor = 0;
		else if (factor > 500)
			factor = 500;

		int w = image.getWidth(null), h = image.getHeight(null);
		int[] pixels = grabPixels(image), buf = new int[pixels.length];
		DirectColorModel cm = (DirectColorModel) ColorModel.getRGBdefault();

		int sharpR, sharpG, sharpB;
		for (int i = 0; i < h; i++)
			for (int j = 0; j < w; j++) {
				sharpB = sharpG = sharpR = 0;
				for (int m = -1; m <= 1; m++)
					for (int n = -1; n <= 1; n++) {
						int row = i + m, col = j + n;
						// Out-of-range neighbours are replaced by the nearest edge pixel, so the
						// border repeats outward.
						if (row < 0)
							row = 0;
						else if (row >= h)
							row = h - 1;
						if (col < 0)
							col = 0;
						else if (col >= w)
							col = w - 1;
						int rgb = pixels[row * w + col], cof = kernel[(m + 1) * 3 + (n + 1)];
						sharpR += cm.getRed(rgb) * cof;
						sharpG += cm.getGreen(rgb) * cof;
						sharpB += cm.getBlue(rgb) * cof;
					}
				int offset = i * w + j;

				sharpR = cm.getRed(pixels[offset]) + sharpR * factor / 100;
				sharpG = cm.getGreen(pixels[offset]) + sharpG * factor / 100;
				sharpB = cm.getBlue(pixels[offset]) + sharpB * factor / 100;

				buf[offset] = cm.getAlpha(pixels[offset]) << 24 | clampPixel(sharpR) << 16 | clampPixel(sharpG) << 8
						| clampPixel(sharpB);
			}
		return Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(w, h, buf, 0, w));
	}
}
