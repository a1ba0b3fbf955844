/*
 * Combines two packed pixels by subtracting the second image's channels from the first. A
 * difference above a tolerance is raised by a fixed amount, so the places where the first image is
 * clearly brighter stand out. Two sliders on the singleton instance hold the tolerance and the
 * boost. createParameterPanel lays out each slider with a label and a read-only value field that a
 * change listener keeps current. amalgamatePixel reads both sliders on each call. The panel can be
 * built again, and each build replaces the listeners left by the previous one.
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

public class HSubtractAmalgamator extends HAmalgamator {
    private static HAmalgamator instance = null;

    /**
     * Builds the one instance on the first call. The two sliders are instance fields, so their
     * values persist for as long as this object does.
     */
    public static HAmalgamator getInstance() {
        if (instance == null)
            instance = new HSubtractAmalgamator();
        return instance;
    }

    private HSubtractAmalgamator() {
    }

    @Override
    public String toString() {
        return HApplication.getInstance().getResourceString(
                "HAmalgamationModule.Amalgamator.Subtract");
    }

    @Override
    protected int amalgamatePixel(int px1, int px2) {
        // Read on each pixel, so the sliders' positions at call time set both values.
        int tolerance = sliderTolerance.getValue();
        int enhance = sliderEnhance.getValue();

        int a1 = colorModel.getAlpha(px1);
        int r1 = colorModel.getRed(px1);
        int g1 = colorModel.getGreen(px1);
        int b1 = colorModel.getBlue(px1);

        int a2 = colorModel.getAlpha(px2);
        int r2 = colorModel.getRed(px2);
        int g2 = colorModel.getGreen(px2);
        int b2 = colorModel.getBlue(px2);

        // The difference is signed. A difference equal to the tolerance is not boosted, because
        // the test is strict. With the start values 30 and 50, r1 = 120 and r2 = 40 give 80, which
        // is above 30 and becomes 130. r1 = 40 and r2 = 120 give -80, which gets no boost before
        // clampPixel.
        a1 -= a2;
        if (a1 > tolerance)
            a1 += enhance;
        a1 = HProcessor.clampPixel(a1);

        // Red, green and blue follow the same subtract, test and boost steps as alpha.
        r1 -= r2;
        if (r1 > tolerance)
            r1 += enhance;
        r1 = HProcessor.clampPixel(r1);

        g1 -= g2;
        if (g1 > tolerance)
            g1 += enhance;
        g1 = HProcessor.clampPixel(g1);

        b1 -= b2;
        if (b1 > tolerance)
            b1 += enhance;
        b1 = HProcessor.clampPixel(b1);

        // Alpha is forced to 0xFF here, so every result is opaque.
        return 0xFF000000 | (r1 << 16) | (g1 << 8) | b1;
    }

    /**
     * Lays out two rows, tolerance first and boost second. Each row has a label in column 0, a
     * slider across columns 1 and 2 that takes the spare width and height, and a value field in
     * column 3. The two slider objects are reused in each new panel.
     */
    @Override
    public JPanel createParameterPanel() {
        JPanel panel = new JPanel(new GridBagLayout());

        JLabel label = null;
        GridBagConstraints gbc = null;
        Insets insets = new Insets(2, 2, 2, 2);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        label = new JLabel(HApplication.getInstance().getResourceString(
                "HAmalgamationModule.Dialog.Tolerance"));
        panel.add(label, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.insets = insets;
        gbc.weighty = 100;
        gbc.weightx = 100;
        gbc.fill = GridBagConstraints.BOTH;
        sliderTolerance.setMajorTickSpacing(10);
        sliderTolerance.setPaintTicks(true);
        panel.add(sliderTolerance, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 3;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = insets;
        // Starts from the slider's current value, so a rebuilt panel shows the tolerance chosen
        // earlier; disabled so it only displays.
        final JTextField textTolerance = new JTextField(new Integer(
                sliderTolerance.getValue()).toString(), 4);
        textTolerance.setEnabled(false);
        panel.add(textTolerance, gbc);
        // Keeps the read-only field showing the current tolerance. The panel is made again each
        // time the dialog opens, so the shared slider drops the listener of the panel made before.
        sliderTolerance.removeChangeListener(listenerTolerance);
        listenerTolerance = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                int sliderValue = sliderTolerance.getValue();
                textTolerance.setText(new Integer(sliderValue).toString());
            }
        };
        sliderTolerance.addChangeListener(listenerTolerance);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        label = new JLabel(HApplication.getInstance().getResourceString(
                "HAmalgamationModule.Dialog.Enhance"));
        panel.add(label, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.insets = insets;
        gbc.weighty = 100;
        gbc.weightx = 100;
        gbc.fill = GridBagConstraints.BOTH;
        sliderEnhance.setMajorTickSpacing(10);
        sliderEnhance.setPaintTicks(true);
        panel.add(sliderEnhance, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 3;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = insets;
        final JTextField textEnhance = new JTextField(new Integer(
                sliderEnhance.getValue()).toString(), 4);
        textEnhance.setEnabled(false);
        panel.add(textEnhance, gbc);
        // Drops the boost listener of the previous panel before adding this one, for the same
        // reason as with the tolerance slider.
        sliderEnhance.removeChangeListener(listenerEnhance);
        listenerEnhance = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                int sliderValue = sliderEnhance.getValue();
                textEnhance.setText(new Integer(sliderValue).toString());
            }
        };
        sliderEnhance.addChangeListener(listenerEnhance);

        return panel;
    }

    /**
     * Both sliders span 0 to 255, the channel range. Tolerance starts at 30 and the boost at 50.
     */
    JSlider sliderTolerance = new JSlider(0, 255, 30);
    JSlider sliderEnhance = new JSlider(0, 255, 50);

    private ChangeListener listenerTolerance = null;
    private ChangeListener listenerEnhance = null;
}
