/*
 * Segments an image into object and background by a threshold. The threshold is computed from the
 * image's grey-level histogram.
 */
package cn.com.lanreno.processor;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;

public class HThresholdSegmentProcessor extends HProcessor {
	private HThresholdSegmentProcessor() {
	}

	/**
	 * 根据直方图求阈值
	 * 
	 * @param histogram
	 *            直方图
	 * @return 阈值
	 */
	protected static int getThreshold(int[] histogram) {
		// Tries each level k from 0 to 254 and keeps the one that maximizes (RM*P-A)^2/(P(1-P)),
		// the between-class variance of the levels up to k against the rest.
		double[] PHS = new double[256]; // 每个等级(0~255)出现的概率(0~1)
		double EPS = 1e-10;
		int Total = 0;
		int JTHD = 0;
		int Line;
		/* 直方图总数 */
		for (Line = 0; Line <= 255; Line++)
			Total += histogram[Line];

		/* 灰度(0~255)密度求取 */
		for (Line = 0; Line <= 255; Line++)
			PHS[Line] = (double) histogram[Line] / Total;
		/* 灰度均值 */
		double RM = 0.0;
		for (Line = 0; Line <= 255; Line++) {
			double RI = Line; // 等级值,(0~255)
			double RH = RI * PHS[Line];
			RM = RM + RH;
		}
		/* SELECT MAX. OF B AND CORRESPONDING K */
		double BMAX = 0.0;
		double P = 0.0;
		double A = 0.0;
		for (Line = 0; Line <= 254; Line++) {
			double RH = PHS[Line];
			P = P + RH;
			A = A + Line * RH;
			double B = RM * P - A;
			double D1 = P * (1.0 - P);
			// Levels where one side holds almost no pixels are skipped to avoid dividing by zero.
			// If every level is skipped, the result stays 0.
			if (D1 < EPS)
				continue;
			B = B * B / D1;
			// With >=, a tie goes to the higher level.
			if (B >= BMAX) {
				BMAX = B;
				JTHD = Line;
			}
		}
		return JTHD;
	}

	public static Image process(Image image, Color objectColor) {
		int w = image.getWidth(null);
		int h = image.getHeight(null);
		int[] pixels = grabPixels(image);
		DirectColorModel cm = (DirectColorModel) ColorModel.getRGBdefault();

		int[] histogram = new int[256];
		/* CONVERT TO GRAY IMAGE AND BUILD HISTOGRAM */
		int n = pixels.length;
		int i;
		for (i = 0; i < n; i++) {
			int rgb = pixels[i];
			int red = cm.getRed(rgb);
			int green = cm.getGreen(rgb);
			int blue = cm.getBlue(rgb);
			// Example: RGB (200,100,50) gives 60+59+5.5=124.5, which truncates to grey 124.
			pixels[i] = clampPixel((int) (0.30 * red + 0.59 * green + 0.11 * blue));
			histogram[pixels[i]]++;
		}
		int threshold = getThreshold(histogram);
		int color = objectColor.getRGB();
		for (i = 0; i < n; i++) {
			// Pixels at or below the threshold become objectColor's ARGB value, and all others
			// become 0, a fully transparent black.
			if (pixels[i] <= threshold)
				pixels[i] = color;
			else
				pixels[i] = 0;
		}
		return Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(w, h, pixels, 0, w));
	}
}
