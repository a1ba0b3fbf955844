package cn.com.lanreno.framework;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JWindow;

/**
 * A singleton window class for displaying the splash window of the ImageSj 
 * application.
 */
public class HSplash
{
    
    public static HSplash getInstance(URL splash)
    {
        if (instance == null)
            instance = new HSplash(splash);
	return instance;
    }
    
    private HSplash(URL splash)
    {
    	window = new JWindow();
    	JPanel panel = new JPanel(new GridBagLayout());
    	GridBagConstraints c = null;
    	
        panel.setBorder(BorderFactory.createRaisedBevelBorder());
        window.getContentPane().add(panel);
	
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        
        JLabel label = new JLabel(new ImageIcon(splash));
    	panel.add(label, c);
    	JTextArea text = new JTextArea();
    	text.setFont(new Font("SansSerif", Font.PLAIN, 12));
    	text.setEditable(false);
    	text.setLineWrap(true);
    	text.setWrapStyleWord(true);
    	
    	// The row count resource must parse as an integer, or construction stops here before the
    	// window is shown.
    	text.setRows(Integer.parseInt(HApplication.getInstance().getResourceString("HApplication.CopyrightRows")));	
    	text.setText(HApplication.getInstance().getResourceString("HApplication.Copyright"));
    	
    	c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(text, c);
        // Packing before centering lets locateWindowAtCenter work from the final size of the image
        // and text rows.
        window.pack();
        HUtilities.locateWindowAtCenter(window);
        window.setVisible(true);
    }
    
    public void release()
    {
        window.dispose();
        window = null;
        instance = null;
    }
    
    private static HSplash instance = null;
    private JWindow window = null;
}
