/*
 * Combines two packed pixels by multiplying each colour channel and scaling back to the channel
 * range, which darkens the image wherever either input is dark. The class is a lazily created
 * singleton with an empty parameter panel. Channels are read through the inherited colorModel and
 * repacked with alpha forced to 0xFF.
 */
package cn.com.lanreno.module.amalgamation;

import cn.com.lanreno.framework.HApplication;
import cn.com.lanreno.processor.HProcessor;

import javax.swing.JPanel;

public class HMultiplyAmalgamator extends HAmalgamator {
    private static HAmalgamator instance = null;

    /**
     * Builds the one instance on the first call; each later call returns that same object.
     */
    public static HAmalgamator getInstance() {
        if (instance == null)
            instance = new HMultiplyAmalgamator();
        return instance;
    }

    private HMultiplyAmalgamator() {
    }

    @Override
    public String toString() {
        return HApplication.getInstance().getResourceString(
                "HAmalgamationModule.Amalgamator.Multiply");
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

        // Products are scaled back by 255, so 255 keeps the other channel and two mid-greys 128
        // give 64.
        a1 = HProcessor.clampPixel(a1 * a2 / 255);
        // Integer division truncates, so 100 and 100 give 10000 / 255 = 39. The largest product,
        // 255 * 255 = 65025, divides back to 255, so an int cannot overflow here.
        r1 = HProcessor.clampPixel(r1 * r2 / 255);
        g1 = HProcessor.clampPixel(g1 * g2 / 255);
        b1 = HProcessor.clampPixel(b1 * b2 / 255);

        return 0xFF000000 | (r1 << 16) | (g1 << 8) | b1;
    }

    @Override
    public JPanel createParameterPanel() {
        JPanel panel = new JPanel();

        return panel;
    }
}
