package cn.com.lanreno.processor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * HCircleCalibrationProcessor.process, as Modules > Calibration and its main call it: on a white
 * image with a black calibration disc, the box it gives is the disc's, from its first pixel to its
 * last (width and height are end minus start, as HMeasureProcessor's boundaries are).
 */
public class HCircleCalibrationProcessorTest {

	@Test
	public void findsTheBoxOfABlackDiscOnWhite() {
		BufferedImage img = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.white);
		g.fillRect(0, 0, 200, 150);
		g.setColor(Color.black);
		g.fillOval(90, 40, 60, 60);
		// a smaller dark spot elsewhere is not the calibration circle
		g.fillOval(20, 110, 16, 16);
		g.dispose();

		// the disc covers columns and rows 90..149 and 40..99
		assertEquals(new Rectangle(90, 40, 59, 59), HCircleCalibrationProcessor.process(img));

		// an image wider than 2048 pixels, the disc beyond that column
		img = new BufferedImage(2200, 150, BufferedImage.TYPE_INT_RGB);
		g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.white);
		g.fillRect(0, 0, 2200, 150);
		g.setColor(Color.black);
		g.fillOval(2090, 40, 60, 60);
		g.dispose();
		assertEquals(new Rectangle(2090, 40, 59, 59), HCircleCalibrationProcessor.process(img));
	}

	/**
	 * HMeasureProcessor, which calibration measures each object with, on objects that touch all
	 * four image edges, from their first pixel as calibration scans: they measure as they do with a
	 * margin around them.
	 */
	@Test
	public void measuresAnObjectAtTheImageEdgesAsOneInsideTheImage() {
		for (String[] rows : new String[][] { { ".X..X", "XX..X", "XX..X", "XXXXX" },
				{ "..X.X", "XXX.X", ".X..X", ".XXXX" } }) {
			HMeasureProcessor.ObjectParameter edges = measure(rows, 0), inside = measure(rows, 2);
			assertEquals(new Rectangle(0, 0, 4, 3), edges.Boundary);
			assertEquals(inside.Area, edges.Area);
			assertEquals(inside.GravityCenterPixel - 2, edges.GravityCenterPixel);
			assertEquals(inside.GravityCenterLine - 2, edges.GravityCenterLine);
			assertEquals(inside.Perimeter, edges.Perimeter, 1e-9);
		}
	}

	/** The object of the rows ('X') with a margin of background around it, measured. */
	private static HMeasureProcessor.ObjectParameter measure(String[] rows, int margin) {
		int w = rows[0].length() + 2 * margin, h = rows.length + 2 * margin;
		int[] pixels = new int[w * h];
		for (int y = 0; y < rows.length; y++) {
			for (int x = 0; x < rows[y].length(); x++) {
				pixels[(y + margin) * w + x + margin] = rows[y].charAt(x) == 'X' ? 1 : 0;
			}
		}
		return HMeasureProcessor.DetectObjectParameter(pixels, w, h, margin, margin + rows[0].indexOf('X'), 1, 2, 3);
	}
}
