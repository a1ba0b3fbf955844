/*
 * Pixelates an image by replacing each block × block tile, counted from the top-left corner, with
 * the integer average of each of its alpha, red, green and blue values, then builds a new image
 * from the changed pixel array.
 */
package cn.com.lanreno.processor;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;

public class HMosaicProcessor extends HProcessor {

	public static Image process(Image image, int block) {
		int w = image.getWidth(null);
		int h = image.getHeight(null);
		// A block that is not positive or not smaller than both sides returns the image as given.
		// Tiles that overhang the right or bottom edge clamp to the last column or row, so those
		// pixels weigh more: width 10 with block 4 gives a last tile reading columns 8, 9, 9, 9.
		if (block > 0 && block < w && block < h) {
			int[] pixels = grabPixels(image);
			DirectColorModel cm = (DirectColorModel) ColorModel.getRGBdefault();
			for (int i = 0; i < h; i = i + block) {
				for (int j = 0; j < w; j = j + block) {
					int mosaicA = 0, mosaicR = 0, mosaicG = 0, mosaicB = 0;
					for (int m = 0; m < block; m++) {
						for (int n = 0; n < block; n++) {
							int row = i + m;
							int col = j + n;
							if (row < 0) {
								row = 0;
							} else if (row >= h) {
								row = h - 1;
							}
							if (col < 0) {
								col = 0;
							} else if (col >= w) {
								col = w - 1;
							}
							int rgb = pixels[row * w + col];
							mosaicA += cm.getAlpha(rgb);
							mosaicR += cm.getRed(rgb);
							mosaicG += cm.getGreen(rgb);
							mosaicB += cm.getBlue(rgb);
						}
					}
					mosaicA = mosaicA / (block * block);
					mosaicR = mosaicR / (block * block);
					mosaicG = mosaicG / (block * block);
					mosaicB = mosaicB / (block * block);
					int rgb = (clampPixel(mosaicA) << 24)
							| (clampPixel(mosaicR) << 16)
							| (clampPixel(mosaicG) << 8)
							| clampPixel(mosaicB);
					for (int m = 0; m < block; m++) {
						for (int n = 0; n < block; n++) {
							int row = i + m;
							int col = j + n;
							if (row < 0) {
								row = 0;
							} else if (row >= h) {
								row = h - 1;
							}
							if (col < 0) {
								col = 0;
							} else if (col >= w) {
								col = w - 1;
							}
							pixels[row * w + col] = rgb;
						}
					}
				}
			}
			return Toolkit.getDefaultToolkit().createImage(
					new MemoryImageSource(w, h, pixels, 0, w));
		} else {
			return image;
		}
	}

	private HMosaicProcessor() {
	}

}
