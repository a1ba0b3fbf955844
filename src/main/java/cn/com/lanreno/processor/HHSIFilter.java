package cn.com.lanreno.processor;

import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.RGBImageFilter;

public class HHSIFilter extends RGBImageFilter {

	private static final double SQRT_3 = Math.sqrt(3);
	private static final double DOUBLE_PI = 2 * Math.PI;
	private static final double PI_3 = Math.PI / 3;
	private static final double PI_2_3 = 2 * PI_3;
	private static final double PI_4_3 = 4 * PI_3;
	private static final double PI_5_3 = 5 * PI_3;

	private double adjustH = 0;
	private int adjustS = 0;
	private int adjustI = 0;

	public HHSIFilter(int h, int s, int i) {
		// filterRGB ignores x and y, so AWT may apply it once per palette entry of an indexed
		// image instead of once per pixel.
		canFilterIndexColorModel = true;
		// Degrees to radians, e.g. h = 90 gives π/2.
		adjustH = Math.PI * h / 180;
		adjustS = s;
		adjustI = i;
	}

	public int filterRGB(int x, int y, int rgb) {
		DirectColorModel cm = (DirectColorModel) ColorModel.getRGBdefault();
		int A = cm.getAlpha(rgb);
		int R = cm.getRed(rgb);
		int G = cm.getGreen(rgb);
		int B = cm.getBlue(rgb);
		double I = (R + G + B) / SQRT_3;
		double S = 1 - SQRT_3 * Math.min(Math.min(R, G), B)
				/ I;
		// When R, G and B are all equal this is 0/0 (NaN). No hue branch below then matches, and
		// the last branch gives the grey its new intensity.
		double theta = 0.5 * (R - G + (R - B))
				/ Math.sqrt((R - G) * (R - G) + (R - B) * (G - B));
		// Rounding can push the ratio slightly past ±1, where acos would return NaN.
		if (theta < -1) {
			theta = -1;
		} else if (theta > 1) {
			theta = 1;
		}
		theta = Math.acos(theta);
		double H = (G >= B ? theta : DOUBLE_PI - theta);

		// Wraps H into [0, 2π) so exactly one 120° sector test can match.
		H = H + adjustH;
		while (H < 0) {
			H += DOUBLE_PI;
		}
		while (H >= DOUBLE_PI) {
			H -= DOUBLE_PI;
		}

		// Percent change, e.g. s = 50 scales S by 1.5 and s = -100 makes it zero.
		S = S + S * adjustS / 100;
		I = I + I * adjustI / 100;

		if (0 <= H && H < PI_2_3) {
			R = (int) (I * (1 + S * Math.cos(H) / Math.cos(PI_3 - H))
					/ SQRT_3);
			B = (int) (I * (1 - S) / SQRT_3);
			// The third channel is whatever keeps R + G + B equal to √3·I.
			G = (int) (SQRT_3 * I - R - B);
		} else if (PI_2_3 <= H && H < PI_4_3) {
			G = (int) (I
					* (1 + S * Math.cos(H - PI_2_3) / Math.cos(Math.PI - H))
					/ SQRT_3);
			R = (int) (I * (1 - S) / SQRT_3);
			B = (int) (SQRT_3 * I - R - G);
		} else if (PI_4_3 <= H && H < DOUBLE_PI) {
			B = (int) (I
					* (1 + S * Math.cos(H - PI_4_3) / Math.cos(PI_5_3 - H))
					/ SQRT_3);
			G = (int) (I * (1 - S) / SQRT_3);
			R = (int) (SQRT_3 * I - G - B);
		} else {
			// A grey has no hue or saturation to change, only its intensity. Rounding leaves it as
			// it was when the intensity is not changed.
			R = G = B = (int) Math.round(I / SQRT_3);
		}
		R = HProcessor.clampPixel(R);
		G = HProcessor.clampPixel(G);
		B = HProcessor.clampPixel(B);
		return (A << 24) | (R << 16) | (G << 8) | B;
	}

}
