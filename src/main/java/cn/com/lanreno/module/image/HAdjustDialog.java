/*
 * Shows a modal OK/Cancel dialog that places an image preview above a tool panel supplied by the
 * caller. The caller sets the preview image with setImage, then calls run and reads which button
 * ended the dialog.
 */
package cn.com.lanreno.module.image;

import cn.com.lanreno.framework.HApplication;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class HAdjustDialog {

	private JLabel labelPreview = new JLabel();
	private JPanel panelTool = null;

	public void setImage(Image image) {
		labelPreview.setIcon(new ImageIcon(image));
	}

	/**
	 * The panel is kept and given an etched border here, so it must not be null.
	 */
	public HAdjustDialog(JPanel tool) {
		super();
		panelTool = tool;
		panelTool.setBorder(BorderFactory.createEtchedBorder());
	}

	/**
	 * Each call builds new content with the preview centred in row 0 and the tool panel filling
	 * row 1, each with 5-pixel insets; with no option list, the pane shows its standard OK and
	 * Cancel buttons.
	 */
	public int run() {
		JPanel content = new JPanel(new GridBagLayout());
		GridBagConstraints g = null;
		Insets insets = new Insets(5, 5, 5, 5);

		g = new GridBagConstraints();
		g.gridy = 0;
		g.gridx = 0;
		g.gridheight = 1;
		g.gridwidth = 1;
		g.anchor = GridBagConstraints.CENTER;
		g.insets = insets;
		content.add(labelPreview, g);

		g = new GridBagConstraints();
		g.gridx = 0;
		g.gridy = 1;
		g.gridheight = 1;
		g.gridwidth = 1;
		g.anchor = GridBagConstraints.CENTER;
		g.fill = GridBagConstraints.BOTH;
		g.insets = insets;
		content.add(panelTool, g);

		int res = JOptionPane.showOptionDialog(null, content, HApplication
				.getInstance()
				.getResourceString("HImageModule.Dialog.Adjust.Title"),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
				null, null, null);

		// Closing the window counts as Cancel, so the caller only has to tell OK_OPTION from
		// CANCEL_OPTION.
		if (res == JOptionPane.CLOSED_OPTION) {
			res = JOptionPane.CANCEL_OPTION;
		}

		return res;
	}
}
