/*
 * Blends two packed pixels as a weighted average, with the weight set by a slider that belongs to
 * the singleton instance. createParameterPanel places that slider between two read-only fields,
 * which show the first and second image's percentages and follow the slider through a change
 * listener. amalgamatePixel reads the same slider on each call, so the blend uses whatever was
 * chosen in the panel. The panel can be built more than once: each build swaps out the listener of
 * the previous build before adding its own.
 */
package cn.com.lanreno.module.amalgamation;

import cn.com.lanreno.framework.HApplication;
import cn.com.lanreno.processor.HProcessor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class HProportionmentAmalgamator extends HAmalgamator {
    private static HAmalgamator instance = null;

    /**
     * Builds the one instance on the first call. Because the slider is an instance field, its
     * value persists for as long as this object does.
     */
    public static HAmalgamator getInstance() {
        if (instance == null)
            instance = new HProportionmentAmalgamator();
        return instance;
    }

    private HProportionmentAmalgamator() {
    }

    @Override
    public String toString() {
        return HApplication.getInstance().getResourceString(
                "HAmalgamationModule.Amalgamator.Proportionment");
    }

    @Override
    protected int amalgamatePixel(int px1, int px2) {
        // Read on every pixel, so the slider position at call time is the weight; share1 is the
        // first image's share in percent and share2 the rest.
        int share1 = slider.getValue();
        int share2 = 100 - share1;

        int a1 = colorModel.getAlpha(px1);
        int r1 = colorModel.getRed(px1);
        int g1 = colorModel.getGreen(px1);
        int b1 = colorModel.getBlue(px1);

        int a2 = colorModel.getAlpha(px2);
        int r2 = colorModel.getRed(px2);
        int g2 = colorModel.getGreen(px2);
        int b2 = colorModel.getBlue(px2);

        // The weighted sum is truncated once. At 30/70, channels 200 and 100 give 13000 / 100 =
        // 130; at 33/67, 255 and 255 give 25500 / 100 = 255.
        a1 = HProcessor.clampPixel((a1 * share1 + a2 * share2) / 100);
        r1 = HProcessor.clampPixel((r1 * share1 + r2 * share2) / 100);
        g1 = HProcessor.clampPixel((g1 * share1 + g2 * share2) / 100);
        b1 = HProcessor.clampPixel((b1 * share1 + b2 * share2) / 100);

        return 0xFF000000 | (r1 << 16) | (g1 << 8) | b1;
    }

    /**
     * Lays out one row: the first percentage in column 0, the slider across columns 1 and 2 (it
     * takes all spare width and height), and the second percentage in column 3. The same slider
     * object is added to each new panel.
     */
    @Override
    public JPanel createParameterPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = null;
        Insets insets = new Insets(2, 2, 2, 2);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = insets;

        // Starts from the slider's current value, not from 50, so a rebuilt panel shows the weight
        // chosen earlier; disabled so it only displays.
        final JTextField textFirst = new JTextField(new Integer(slider
                .getValue()).toString(), 4);
        textFirst.setEnabled(false);
        panel.add(textFirst, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.insets = insets;
        gbc.weighty = 100;
        gbc.weightx = 100;
        gbc.fill = GridBagConstraints.BOTH;
        slider.setMajorTickSpacing(10);
        slider.setPaintTicks(true);
        panel.add(slider, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 3;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = insets;
        final JTextField textSecond = new JTextField(new Integer(
                100 - slider.getValue()).toString(), 4);
        textSecond.setEnabled(false);
        panel.add(textSecond, gbc);

        // The panel is made again each time the dialog opens, so the shared slider drops the
        // listener of the panel made before.
        slider.removeChangeListener(listener);
        // Captures this build's text fields. At slider 30 the fields read 30 and 70.
        listener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                int sliderValue = slider.getValue();
                textFirst.setText(new Integer(sliderValue).toString());
                textSecond.setText(new Integer(100 - sliderValue).toString());
            }
        };
        slider.addChangeListener(listener);

        return panel;
    }

    /**
     * Range 0 to 100 with 50 as the start value. This keeps share1 and share2 between 0 and 100
     * with a sum of 100, so a weighted channel sum is at most 25500.
     */
    JSlider slider = new JSlider(0, 100, 50);

    private ChangeListener listener = null;
}
