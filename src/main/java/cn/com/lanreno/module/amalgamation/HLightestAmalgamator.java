/*
 * Combines two packed pixels by keeping the larger value of each colour channel. The class is a
 * lazily created singleton with an empty parameter panel. amalgamatePixel reads the channels
 * through the inherited colorModel and packs red, green and blue back with alpha forced to 0xFF,
 * so every result is opaque.
 */
package cn.com.lanreno.module.amalgamation;

import cn.com.lanreno.framework.HApplication;

import javax.swing.JPanel;

public class HLightestAmalgamator extends HAmalgamator {
    private static HAmalgamator instance = null;

    /**
     * Builds the one instance on the first call; each later call returns that same object.
     */
    public static HAmalgamator getInstance() {
        if (instance == null)
            instance = new HLightestAmalgamator();
        return instance;
    }

    private HLightestAmalgamator() {
    }

    @Override
    public String toString() {
        return HApplication.getInstance().getResourceString(
                "HAmalgamationModule.Amalgamator.Lightest");
    }

    @Override
    protected int amalgamatePixel(int px1, int px2) {
        int a1 = colorModel.getAlpha(px1);
        int r1 = colorModel.getRed(px1);
        int g1 = colorModel.getGreen(px1);
        int b1 = colorModel.getBlue(px1);

        int a2 = colorModel.getAlpha(px2);
        int r2 = colorModel.getRed(px2);
        int g2 = colorModel.getGreen(px2);
        int b2 = colorModel.getBlue(px2);

        // Each channel takes the brighter input, so (200, 10, 30) and (50, 90, 30) give (200, 90,
        // 30). Every result equals one of the inputs, so no clamping is needed.
        a1 = Math.max(a1, a2);
        r1 = Math.max(r1, r2);
        g1 = Math.max(g1, g2);
        b1 = Math.max(b1, b2);

        return 0xFF000000 | (r1 << 16) | (g1 << 8) | b1;
    }

    @Override
    public JPanel createParameterPanel() {
        JPanel panel = new JPanel();

        return panel;
    }
}
