/*
 * Calibration module that adds one menu item opening a calibration window. There the user loads a
 * picture of a circle, picks an objective lens entry, the circle's real diameter and its unit, and
 * then presses a button to calibrate. The window's controls write their choices into shared
 * fields, and doCalibration reads those fields. It measures the circle with
 * HCircleCalibrationProcessor, stores pixel and real lengths in the chosen HCalibration, and
 * copies scaled values to other lens entries not yet calibrated. The window is built once and
 * reused until it is closed.
 */
package cn.com.lanreno.module.calibration;

import cn.com.lanreno.framework.HApplication;
import cn.com.lanreno.framework.HCalibration;
import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HModule;
import cn.com.lanreno.framework.HPlatformFactory;
import cn.com.lanreno.framework.HUtilities;
import cn.com.lanreno.framework.HWindow;
import cn.com.lanreno.processor.HCircleCalibrationProcessor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;

public class HCalibrationModule implements HModule {
	/**
	 * Creates the single instance on first call; the constructor is private, so all callers share
	 * one set of window state.
	 */
	public static HCalibrationModule getInstance() {
		if (instance == null) {
			instance = new HCalibrationModule();
		}

		return instance;
	}

	private HCalibrationModule() {
	}

	public JMenuItem[] createMenuItem(int group) {
		JMenuItem[] ret = null;
		// Only the module group gets an item; every other group gets null, as do the tool, palette
		// and window hooks below.
		if (group == HApplication.MODULE_GROUP) {
			ret = new JMenuItem[1];
			ret[0] = new JMenuItem(HApplication.getInstance().getResourceString("HCalibrationModule.MenuItem.Calibration"),
				HApplication.getInstance().getResourceString("HCalibrationModule.MenuItemMnemonic.Calibration").charAt(0));
				ret[0].setIcon(new ImageIcon(getClass().getResource("res/calibration.gif")));
				ret[0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					showCalibrationDialog();
				}
			});
		} else {
			ret = null;
		}

		return ret;
	}

	public JButton[] createToolButton(int group) {
		return null;
	}

	public JToggleButton[] createPaletteButton(int group) {
		return null;
	}

	public HWindow[] registerWindow() {
		return null;
	}

	public boolean canRelease()
	{
		return true;
	}

	public void release() {}

	public void update() {}

	/**
	 * Puts the canvas in column 0 spanning six rows, where its large weights take the spare space.
	 * The tip, load button, lens chooser and diameter controls are stacked in column 1.
	 */
	private JPanel createCircleCalibrationPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		GridBagConstraints c = null;
		Insets insets = new Insets(3, 3, 3, 3);

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 6;
		c.insets = insets;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 10000;
		c.weightx = 10000;
		panelCanvas.setPreferredSize(new Dimension(320, 240));
		panel.add(scrollPaneCanvas, c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.insets = insets;
		c.fill = GridBagConstraints.BOTH;
		JTextArea textTip = new JTextArea(HApplication.getInstance().getResourceString("HCalibrationModule.Dialog.Circle.Tip"));
		textTip.setEditable(false);
		textTip.setBorder(BorderFactory.createLoweredBevelBorder());
		panel.add(textTip, c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 1;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.insets = insets;
		c.anchor = GridBagConstraints.WEST;
		JButton btnLoad = new JButton(HApplication.getInstance().getResourceString("HCalibrationModule.Dialog.Load"));
		btnLoad.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				loadCalibrationImage();
			}
		});
		panel.add(btnLoad, c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 2;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.insets = insets;
		c.anchor = GridBagConstraints.WEST;
		JLabel labelLens = new JLabel(HApplication.getInstance().getResourceString("HCalibrationModule.Dialog.ObjectLens"));
		panel.add(labelLens, c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 3;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.insets = insets;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 100;
		// Requires at least one calibration entry, since setSelectedIndex(0) below fails on an
		// empty list.
		JComboBox comboLens = new JComboBox(HApplication.getInstance().getCalibration().toArray());
		comboLens.setEditable(false);
		comboLens.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				JComboBox s = (JComboBox)evt.getSource();
				calibration = (HCalibration)s.getSelectedItem();
			}
		});
		// Selecting after the listener is added makes JComboBox fire an action event, so
		// calibration holds the first entry before the user touches anything; the same order fills
		// the length and unit fields below.
		comboLens.setSelectedIndex(0);
		panel.add(comboLens, c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 4;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.insets = insets;
		c.anchor = GridBagConstraints.WEST;
		JLabel labelDiameter = new JLabel(HApplication.getInstance().getResourceString("HCalibrationModule.Dialog.Circle.Diameter"));
		panel.add(labelDiameter, c);

		JPanel p = new JPanel();
		p.setLayout(new GridBagLayout());

		// Diameter choices are strings in the unit picked beside them; one circle gives the same
		// value for both axes.
		String[] length = {"7500","4000","2500","2000","1500","1200","1000","900","800","600","300","200","150","100","80","70"};
		JComboBox comboLength = new JComboBox(length);
		comboLength.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				JComboBox s = (JComboBox)evt.getSource();
				calibrationActualX = calibrationActualY = (String)s.getSelectedItem();
			}
		});
		comboLength.setSelectedIndex(0);
		comboLength.setEditable(false);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 100;
		p.add(comboLength, c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.insets = new Insets(0, 3, 0, 0);
		JComboBox comboUnit = new JComboBox(HCalibration.LENGTH_UNIT);
		comboUnit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				JComboBox s = (JComboBox)evt.getSource();
				calibrationUnit = (String)s.getSelectedItem();
			}
		});
		comboUnit.setSelectedIndex(HCalibration.LENGTH_UNIT_UM);
		comboUnit.setEditable(false);
		p.add(comboUnit, c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 5;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.insets = insets;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTH;
		c.weightx = 100;
		panel.add(p, c);

		return panel;
	}

	/**
	 * Returns silently when no diameter has been chosen, and shows an error when no picture is
	 * loaded or the diameter does not parse to a positive number.
	 */
	private void doCalibration() {
		if (calibrationActualX == null || calibrationActualY == null) {
			return;
		}

		if (calibrationImage == null) {
			HUtilities.showError(HApplication.getInstance().getResourceString("HCalibrationModule.Dialog.NoImage"));
			return;
		}

		double actualX = HUtilities.Format.atof(calibrationActualX);
		double actualY = HUtilities.Format.atof(calibrationActualY);

		if (actualX <= 0 || actualY <= 0) {
			HUtilities.showError(HApplication.getInstance().getResourceString("HCalibrationModule.Dialog.ActualLengthError"));
			return;
		}

		Rectangle rect = HCircleCalibrationProcessor.process(calibrationImage);

		// The found bounding rectangle is drawn into the loaded picture itself, so the repaint
		// below shows what was measured.
		Graphics g = calibrationImage.getGraphics();
		g.setColor(Color.black);
		g.drawRect(rect.x, rect.y, rect.width, rect.height);
		g.dispose();

		// The circle's diameter in pixels is the mean of the rectangle's sides, used for both
		// axes: 402 by 398 gives 400, and integer division drops any half.
		int imageX = (rect.width + rect.height) / 2;
		int imageY = (rect.width + rect.height) / 2;

		calibration.setImageLengthX(imageX);
		calibration.setImageLengthY(imageY);
		calibration.setActualLengthX(actualX);
		calibration.setActualLengthY(actualY);
		calibration.setLengthUnit(calibrationUnit);
		calibration.setCalibrated(true);

		// Each pass uses the previous result as the new pattern, putting in, in turn, the entry's
		// name, X proportion, unit, Y proportion and unit.
		HUtilities.Format fmt = new HUtilities.Format(HApplication.getInstance().getResourceString("HCalibrationModule.Dialog.CalibrationComplete"));
		String msg = fmt.format(calibration.toString());
		fmt = new HUtilities.Format(msg);
		msg = fmt.format(calibration.getProportionX());
		fmt = new HUtilities.Format(msg);
		msg = fmt.format(calibration.getLengthUnit());
		fmt = new HUtilities.Format(msg);
		msg = fmt.format(calibration.getProportionY());
		fmt = new HUtilities.Format(msg);
		msg = fmt.format(calibration.getLengthUnit());
		HUtilities.showInformation(msg);

		panelCanvas.repaint();

		// Other entries get copies but are not marked calibrated, so each later calibration
		// overwrites them again, while entries calibrated directly are skipped.
		if (calibration.getLensMultiple() > 0) {
			ArrayList<HCalibration> v = HApplication.getInstance().getCalibration();
			for (HCalibration c : v) {
				// The plain calibration names no objective (lens multiple 0), so it has no ratio.
				if (c == calibration || c.isCalibrated() || c.getLensMultiple() <= 0) {
					continue;
				}

				// A pixel at a higher magnification covers less: calibrating 10 X at 25 um/pixel
				// gives 40 X 25 * 10 / 40 = 6.25 um/pixel, so the actual length is scaled by this
				// lens over the other lens.
				double m = (double)calibration.getLensMultiple() / (double)c.getLensMultiple();

				c.setImageLengthX(calibration.getImageLengthX());
				c.setImageLengthY(calibration.getImageLengthY());
				c.setActualLengthX(calibration.getActualLengthX() * m);
				c.setActualLengthY(calibration.getActualLengthY() * m);
				c.setLengthUnit(calibration.getLengthUnit());
			}
		}
	}

	private void loadCalibrationImage() {
		// Only the first chosen file is used; a null or empty result does nothing.
		File[] files = HPlatformFactory.getInstance().showFileOpenChooser(false);

		if (files != null && files.length > 0) {
			String file = files[0].getAbsolutePath();
			String ext = HUtilities.getFileExtension(file);

			try {
				HDocument doc = null;
				// A file with the mjb extension (compared case-sensitively) is read as a
				// gzip-compressed serialized HDocument, checked by HDocument.FILE_FILTER; any
				// other file is handed to the HDocument constructor.
				if (ext.equals("mjb")) {
					try (FileInputStream fin = new FileInputStream(file)) {
						ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(fin));
						in.setObjectInputFilter(HDocument.FILE_FILTER);
						doc = (HDocument)in.readObject();
						in.close();
					}
				}
				else {
					doc = new HDocument(file);
				}

				// The whole document is drawn at its own size into an image made by panelCanvas.
				// createImage needs panelCanvas to be displayable, which holds while the window is
				// open. The canvas's preferred size is then set to match so the scroll pane can
				// scroll it.
				Dimension d = doc.getSize();
				doc.setViewSize(d, false);
				calibrationImage = panelCanvas.createImage(d.width, d.height);
				doc.drawOn(calibrationImage.getGraphics(), d.width, d.height, new Rectangle(d));
				doc = null;
				panelCanvas.setPreferredSize(d);
				panelCanvas.setSize(d);
				scrollPaneCanvas.revalidate();
			}
			catch (Exception e) {
				calibrationImage = null;
				HUtilities.showError(HApplication.getInstance().getResourceString(e instanceof FileNotFoundException
					? "HApplication.Exception.FileNotFound" : "HApplication.Exception.IllegalFileFormat") + "：" + file);
			}
			finally {
				panelCanvas.repaint();
			}
		}
	}

	private void showCalibrationDialog() {
		// An open window is just shown again with its state kept; only a fresh build resets the
		// picture, entry and lengths.
		if (dialogCalibration != null) {
			dialogCalibration.setVisible(true);
			return;
		}

		calibrationImage = null;
		calibration = null;
		calibrationActualY = null;
		calibrationActualX = null;

		dialogCalibration = new JFrame(HApplication.getInstance().getResourceString("HCalibrationModule.Dialog.Title"));

		Insets insets = new Insets(2, 2, 2, 2);
		GridBagConstraints c = null;
		JTabbedPane pane = new JTabbedPane();

		pane.add(createCircleCalibrationPanel(),
			HApplication.getInstance().getResourceString("HCalibrationModule.Dialog.Tab.Circle"));

		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weighty = 100;
		c.weightx = 100;
		c.fill = GridBagConstraints.BOTH;
		c.insets = insets;
		panel.add(pane, c);

		JButton btnCalibrate = new JButton(HApplication.getInstance().getResourceString("HCalibrationModule.Dialog.Calibrate"));
		btnCalibrate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				doCalibration();
			}
		});

		JButton btnClose = new JButton(HApplication.getInstance().getResourceString("HCalibrationModule.Dialog.Close"));
		// Closing disposes the window and drops it, so the next open rebuilds it and resets the
		// chosen values; the canvas and scroll pane fields are reused across builds.
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dialogCalibration.dispose();
				dialogCalibration = null;
			}
		});

		JPanel panelButton = new JPanel();
		panelButton.add(btnCalibrate);
		panelButton.add(btnClose);

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.insets = insets;
		c.anchor = GridBagConstraints.EAST;
		panel.add(panelButton, c);

		dialogCalibration.getContentPane().add(panel, BorderLayout.CENTER);
		dialogCalibration.pack();
		HUtilities.locateWindowAtCenter(dialogCalibration);
		dialogCalibration.setVisible(true);
	}

	private static HCalibrationModule instance = null;
	private JFrame dialogCalibration = null;

	/**
	 * State shared by the window's listeners and doCalibration: the combo boxes fill the last four
	 * fields and loadCalibrationImage fills the picture.
	 */
	private Image calibrationImage = null;
	private HCalibration calibration = null;
	private String calibrationActualX = null;
	private String calibrationActualY = null;
	private String calibrationUnit = null;

	/**
	 * Paints the loaded picture unscaled at the top-left corner, or just the background when none
	 * is loaded.
	 */
	private JPanel panelCanvas = new JPanel() {
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (calibrationImage != null) {
				g.drawImage(calibrationImage, 0, 0, this);
			}
		}
	};
	private JScrollPane scrollPaneCanvas = new JScrollPane(panelCanvas);
}
