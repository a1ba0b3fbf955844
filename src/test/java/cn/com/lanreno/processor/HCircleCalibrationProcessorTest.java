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
	}
}
