/*
 * Blends two packed ARGB pixels by the absolute difference of each red, green and blue channel,
 * raising any difference above a tolerance by an enhance amount. Both amounts come from two
 * sliders owned by this singleton, so their values carry over from one dialog opening to the next.
 * createParameterPanel places those same sliders on a new panel each time and rewires their
 * listeners to that panel's read-only text fields. amalgamatePixel reads the sliders on every
 * call, so it uses the values set when Amalgamate is pressed.
 */
package cn.com.lanreno.module.amalgamation;

import cn.com.lanreno.framework.HApplication;
import cn.com.lanreno.processor.HProcessor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class HDifferenceAmalgamator extends HAmalgamator
{
	public static HAmalgamator getInstance()
	{
		if ( instance == null ) {
			instance = new HDifferenceAmalgamator();
		}
		return instance;
	}

	private HDifferenceAmalgamator()
	{
	}

	public String toString()
	{
		return HApplication.getInstance().getResourceString("HAmalgamationModule.Amalgamator.Difference");
	}

	protected int amalgamatePixel(int pixel1, int pixel2)
	{
		int tolerance = sliderTolerance.getValue();
		int enhance = sliderEnhance.getValue();

		int alpha1 = colorModel.getAlpha(pixel1);
		int red1 = colorModel.getRed(pixel1);
		int green1 = colorModel.getGreen(pixel1);
		int blue1 = colorModel.getBlue(pixel1);
		int alpha2 = colorModel.getAlpha(pixel2);
		int red2 = colorModel.getRed(pixel2);
		int green2 = colorModel.getGreen(pixel2);
		int blue2 = colorModel.getBlue(pixel2);
		alpha1 = Math.abs(alpha1 - alpha2);
		if ( alpha1 > tolerance ) {
			alpha1 += enhance;
		}
		alpha1 = HProcessor.clampPixel(alpha1);
		// With the defaults, tolerance 30 and enhance 50: red 200 against 150 differs by 50, which
		// is above 30, so it becomes 100, while 200 against 180 differs by 20 and stays 20. A
		// difference equal to the tolerance is not raised, and sums up to 510 go to clampPixel.
		red1 = Math.abs(red1 - red2);
		if ( red1 > tolerance ) {
			red1 += enhance;
		}
		red1 = HProcessor.clampPixel(red1);
		green1 = Math.abs(green1 - green2);
		if ( green1 > tolerance ) {
			green1 += enhance;
		}
		green1 = HProcessor.clampPixel(green1);
		blue1 = Math.abs(blue1 - blue2);
		if ( blue1 > tolerance ) {
			blue1 += enhance;
		}
		blue1 = HProcessor.clampPixel(blue1);
		// result is always fully opaque
		return 0xff000000 | red1 << 16 | green1 << 8 | blue1;
	}

	public JPanel createParameterPanel()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		JLabel label = null;
		GridBagConstraints c = null;
		Insets insets = new Insets(2, 2, 2, 2);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		label = new JLabel(HApplication.getInstance().getResourceString("HAmalgamationModule.Dialog.Tolerance"));
		panel.add(label, c);
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.insets = insets;
		c.weighty = 100;
		c.weightx = 100;
		c.fill = GridBagConstraints.BOTH;
		sliderTolerance.setMajorTickSpacing(10);
		sliderTolerance.setPaintTicks(true);
		panel.add(sliderTolerance, c);
		c = new GridBagConstraints();
		c.gridx = 3;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = insets;
		// The field is disabled and only displays the slider's value; the change listener below
		// keeps it up to date.
		final JTextField textTolerance = new JTextField(new Integer(sliderTolerance.getValue()).toString(), 4);
		textTolerance.setEnabled(false);
		panel.add(textTolerance, c);
		// the panel is made again each time the dialog opens: the shared slider drops the old panel's listener
		sliderTolerance.removeChangeListener(listenerTolerance);
		listenerTolerance = new ChangeListener()
			{
				public void stateChanged(ChangeEvent evt)
				{
					int v = sliderTolerance.getValue();
					textTolerance.setText(new Integer(v).toString());
				}
			};
		sliderTolerance.addChangeListener(listenerTolerance);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		label = new JLabel(HApplication.getInstance().getResourceString("HAmalgamationModule.Dialog.Enhance"));
		panel.add(label, c);
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 1;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.insets = insets;
		c.weighty = 100;
		c.weightx = 100;
		c.fill = GridBagConstraints.BOTH;
		sliderEnhance.setMajorTickSpacing(10);
		sliderEnhance.setPaintTicks(true);
		panel.add(sliderEnhance, c);
		c = new GridBagConstraints();
		c.gridx = 3;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = insets;
		final JTextField textEnhance = new JTextField(new Integer(sliderEnhance.getValue()).toString(), 4);
		textEnhance.setEnabled(false);
		panel.add(textEnhance, c);
		// The enhance slider gets the same listener swap as the tolerance slider, so only the
		// newest panel's field follows it.
		sliderEnhance.removeChangeListener(listenerEnhance);
		listenerEnhance = new ChangeListener()
			{
				public void stateChanged(ChangeEvent evt)
				{
					int v = sliderEnhance.getValue();
					textEnhance.setText(new Integer(v).toString());
				}
			};
		sliderEnhance.addChangeListener(listenerEnhance);
		return panel;
	}

	/**
	 * Both sliders run from 0 to 255, the full range of a channel difference, with defaults of 30
	 * for tolerance and 50 for enhance. A tolerance of 255 turns enhancement off, because no
	 * difference can exceed it.
	 */
	JSlider sliderTolerance = new JSlider(0, 255, 30);
	JSlider sliderEnhance = new JSlider(0, 255, 50);
	private ChangeListener listenerTolerance = null;
	private ChangeListener listenerEnhance = null;

	private static HAmalgamator instance = null;
}
