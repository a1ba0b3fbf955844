/*
 * Rotates an image by a quarter turn by copying its pixels into a buffer with the width and height
 * swapped.
 */
package cn.com.lanreno.processor;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;

public class HRotateProcessor extends HProcessor {

	private HRotateProcessor() {
	}

	public static Image process(Image image, int angle) {

		// Pixel (row i, col j) moves to row j, column height-1-i, so the top-left pixel ends up at
		// the top-right.
		if (angle == -90) // 顺时针旋转90度
		{
			int width = image.getWidth(null);
			int height = image.getHeight(null);
			int[] pixels = grabPixels(image);
			int[] buf = new int[pixels.length];

			for (int i = 0; i < height; i++) {
				for (int j = 0; j < width; j++) {
					buf[j * height + (height - 1 - i)] = pixels[i * width + j];
				}
			}

			return Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(height, width, buf, 0, height));
		} else if (angle == 90) // 逆时针旋转90度
		{
			int width = image.getWidth(null);
			int height = image.getHeight(null);
			int[] pixels = grabPixels(image);
			int[] buf = new int[pixels.length];

			for (int i = 0; i < height; i++) {
				for (int j = 0; j < width; j++) {
					buf[(width - 1 - j) * height + i] = pixels[i * width + j];
				}
			}

			return Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(height, width, buf, 0, height));
		}

		// For any other angle the same Image object is returned untouched.
		return image;
	}
}
