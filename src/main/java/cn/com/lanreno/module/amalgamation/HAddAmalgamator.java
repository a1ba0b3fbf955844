/*
 * Blends two packed ARGB pixels by adding their red, green and blue channels. It is the Add choice
 * in the amalgamation method list, and its parameter panel is empty because it has no settings.
 */
package cn.com.lanreno.module.amalgamation;

import cn.com.lanreno.framework.HApplication;
import cn.com.lanreno.processor.HProcessor;

import javax.swing.JPanel;

public class HAddAmalgamator extends HAmalgamator
{
	public static HAmalgamator getInstance()
	{
		if ( instance == null ) {
			instance = new HAddAmalgamator();
		}
		return instance;
	}

	private HAddAmalgamator()
	{
	}

	public String toString()
	{
		return HApplication.getInstance().getResourceString("HAmalgamationModule.Amalgamator.Add");
	}

	protected int amalgamatePixel(int pixel1, int pixel2)
	{
		int alpha1 = colorModel.getAlpha(pixel1);
		int red1 = colorModel.getRed(pixel1);
		int green1 = colorModel.getGreen(pixel1);
		int blue1 = colorModel.getBlue(pixel1);
		int alpha2 = colorModel.getAlpha(pixel2);
		int red2 = colorModel.getRed(pixel2);
		int green2 = colorModel.getGreen(pixel2);
		int blue2 = colorModel.getBlue(pixel2);
		alpha1 = HProcessor.clampPixel(alpha1 + alpha2);
		// A channel sum can need more than 8 bits, e.g. red 200 + 100 = 300, so each sum goes
		// through clampPixel before it is shifted into its byte.
		red1 = HProcessor.clampPixel(red1 + red2);
		green1 = HProcessor.clampPixel(green1 + green2);
		blue1 = HProcessor.clampPixel(blue1 + blue2);
		// result is always fully opaque
		return 0xff000000 | red1 << 16 | green1 << 8 | blue1;
	}

	public JPanel createParameterPanel()
	{
		JPanel panel = new JPanel();
		return panel;
	}

	private static HAmalgamator instance = null;
}
