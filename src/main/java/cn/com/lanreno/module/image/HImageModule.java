/*
 * Adds the Image menu's adjust, property and rotate entries to the application and carries out
 * each one on the active document. The menu listeners built in createMenuItem call private action
 * methods. The actions with a parameter first open a dialog whose sliders run the same processor
 * or filter on a small scaled copy and show the result as a live preview. Every action except the
 * property dialog then builds a command from an inner HCommand subclass, runs execute on the
 * document, calls doc.update and adds the command to the document history. Each command undoes
 * either by restoring a backup taken in its constructor or by applying an inverse operation.
 */
package cn.com.lanreno.module.image;

import cn.com.lanreno.framework.HApplication;
import cn.com.lanreno.framework.HCalibration;
import cn.com.lanreno.framework.HCommand;
import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HDocumentWindow;
import cn.com.lanreno.framework.HModule;
import cn.com.lanreno.framework.HUtilities;
import cn.com.lanreno.framework.HWindow;
import cn.com.lanreno.processor.HBrightContrastProcessor;
import cn.com.lanreno.processor.HFlipProcessor;
import cn.com.lanreno.processor.HGrayFilter;
import cn.com.lanreno.processor.HHSIFilter;
import cn.com.lanreno.processor.HMirrorProcessor;
import cn.com.lanreno.processor.HMosaicProcessor;
import cn.com.lanreno.processor.HNegativeFilter;
import cn.com.lanreno.processor.HRGBFilter;
import cn.com.lanreno.processor.HReliefProcessor;
import cn.com.lanreno.processor.HRotateProcessor;
import cn.com.lanreno.processor.HSharpProcessor;
import cn.com.lanreno.processor.HSmoothProcessor;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * Only one instance exists, because the constructor is private and getInstance is the only way to
 * get one. The static reference is the module's only state; the dialogs and commands keep their
 * values in locals and inner objects.
 */
public class HImageModule implements HModule
{
	/**
	 * Set by the first getInstance call and never cleared afterwards, including by release, which
	 * does nothing.
	 */
	private static HImageModule instance = null;
	
	public static HImageModule getInstance()
	{
		// Only the first call reaches the private constructor; every later call returns the object
		// stored here.
		if (instance == null)
		{
			instance = new HImageModule();
		}
		return instance;
	}
	
	/**
	 * default constructor
	 */
	private HImageModule()
	{
	}
	
	/* (non-Javadoc)
	 * @see cn.com.lanreno.framework.HModule#createMenuItem(int)
	 */
	public JMenuItem[] createMenuItem(int group)
	{
		// Only the Image menu group gets entries: the Adjust submenu, the Image Property item and the
		// Rotate submenu, in that order. Every other group gets null, meaning this module adds
		// nothing to it.
		JMenuItem[] ret = null;
		
		if (group == HApplication.IMAGE_GROUP)
		{
			// Indexes 0 and 2 hold JMenu objects, so items and separators can be added to them
			// below. Index 1 is a plain item that acts directly.
			ret = new JMenuItem[3];
			
			// adjust
			ret[0] = new JMenu(HApplication.getInstance().getResourceString("HImageModule.MenuItem.Adjust"));
			// The mnemonic is the first character of the resource string, so the string must not
			// be empty, or charAt(0) throws StringIndexOutOfBoundsException.
			ret[0].setMnemonic(HApplication.getInstance().getResourceString("HImageModule.MenuItemMnemonic.Adjust").charAt(0));
			
			ret[1] = new JMenuItem(HApplication.getInstance().getResourceString("HImageModule.MenuItem.ImageProperty"));
			ret[1].setMnemonic(HApplication.getInstance().getResourceString("HImageModule.MenuItemMnemonic.ImageProperty").charAt(0));
			// Image Property has no submenu; its listener opens the size and calibration dialog
			// for the active document.
			ret[1].addActionListener(new ActionListener(){

				/* (non-Javadoc)
				 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
				 */
				public void actionPerformed(ActionEvent evt)
				{
					setDocumentProperty();
				}
			});
			
			// rotate
			ret[2] = new JMenu(HApplication.getInstance().getResourceString("HImageModule.MenuItem.Rotate"));
			ret[2].setMnemonic(HApplication.getInstance().getResourceString("HImageModule.MenuItemMnemonic.Rotate").charAt(0));

			// The Adjust items are built here even though the Rotate menu already exists. The same
			// local variable is reused for each item, and each item is attached to its parent
			// right after its listener is set.
			JMenuItem menu = new JMenuItem(HApplication.getInstance().getResourceString("HImageModule.MenuItem.Adjust.Gray"));
			menu.addActionListener(new ActionListener()
						{
							/* (non-Javadoc)
							 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
							 */
							public void actionPerformed(ActionEvent evt)
							{
								grayImage();
							}
						});
			// The static type is JMenuItem, so this call resolves to Container.add(Component).
			// JMenu overrides that method, so at run time the item goes into the submenu.
			// addSeparator has no such inherited form, which is why the separator calls cast to
			// JMenu.
			ret[0].add(menu);

			menu = new JMenuItem(HApplication.getInstance().getResourceString("HImageModule.MenuItem.Adjust.Invert"));
			menu.addActionListener(new ActionListener()
						{
							/* (non-Javadoc)
							 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
							 */
							public void actionPerformed(ActionEvent evt)
							{
								invertImage();
							}
						});
			// The separators split the Adjust submenu into three groups: gray and invert, then the
			// three colour dialogs, then sharp, relief, smooth and mosaic.
			ret[0].add(menu);
			((JMenu)ret[0]).addSeparator();
						
			menu = new JMenuItem(HApplication.getInstance().getResourceString("HImageModule.MenuItem.Adjust.Balance"));
			menu.addActionListener(new ActionListener()
						{
							/* (non-Javadoc)
							 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
							 */
							public void actionPerformed(ActionEvent evt)
							{
								balanceColor();
							}
						});
			ret[0].add(menu);

			menu = new JMenuItem(HApplication.getInstance().getResourceString("HImageModule.MenuItem.Adjust.Bright"));
			menu.addActionListener(new ActionListener()
						{
							/* (non-Javadoc)
							 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
							 */
							public void actionPerformed(ActionEvent evt)
							{
								adjustBrightContrast();
							}
						});
			ret[0].add(menu);
			
			menu = new JMenuItem(HApplication.getInstance().getResourceString("HImageModule.MenuItem.Adjust.Hue"));
			menu.addActionListener(new ActionListener()
						{
							/* (non-Javadoc)
							 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
							 */
							public void actionPerformed(ActionEvent evt)
							{
								adjustHueSaturation();
							}
						});
			ret[0].add(menu);
			((JMenu)ret[0]).addSeparator();
						
			menu = new JMenuItem(HApplication.getInstance().getResourceString("HImageModule.MenuItem.Adjust.Sharp"));
			menu.addActionListener(new ActionListener()
						{
							/* (non-Javadoc)
							 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
							 */
							public void actionPerformed(ActionEvent evt)
							{
								sharpImage();
							}
						});
			ret[0].add(menu);
			
			menu = new JMenuItem(HApplication.getInstance().getResourceString("HImageModule.MenuItem.Adjust.Relief"));
			menu.addActionListener(new ActionListener()
						{
							/* (non-Javadoc)
							 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
							 */
							public void actionPerformed(ActionEvent evt)
							{
								reliefImage();
							}
						});
			ret[0].add(menu);
												
			menu = new JMenuItem(HApplication.getInstance().getResourceString("HImageModule.MenuItem.Adjust.Smooth"));
			menu.addActionListener(new ActionListener()
						{
							/* (non-Javadoc)
							 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
							 */
							public void actionPerformed(ActionEvent evt)
							{
								smoothImage();
							}
						});
			ret[0].add(menu);
			
			menu = new JMenuItem(HApplication.getInstance().getResourceString("HImageModule.MenuItem.Adjust.Mosaic"));
			menu.addActionListener(new ActionListener()
						{
							/* (non-Javadoc)
							 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
							 */
							public void actionPerformed(ActionEvent evt)
							{
								mosaicImage();
							}
						});
			ret[0].add(menu);
			
			// rotate
			menu = new JMenuItem(HApplication.getInstance().getResourceString("HImageModule.MenuItem.Rotate.90"));
			// Rotate 90 runs HRotateImage90Command, which turns the image by -90 and undoes by
			// turning it +90.
			menu.addActionListener(new ActionListener()
						{
							public void actionPerformed(ActionEvent evt)
							{
								rotateImage90();
							}
						});
			ret[2].add(menu);
										
			menu = new JMenuItem(HApplication.getInstance().getResourceString("HImageModule.MenuItem.Rotate.Flip"));
			menu.addActionListener(new ActionListener()
						{
							public void actionPerformed(ActionEvent evt)
							{
								flipImage();
							}
						});
			ret[2].add(menu);
			
			menu = new JMenuItem(HApplication.getInstance().getResourceString("HImageModule.MenuItem.Rotate.Mirror"));
			menu.addActionListener(new ActionListener()
						{
							public void actionPerformed(ActionEvent evt)
							{
								mirrorImage();
							}
						});
			ret[2].add(menu);
		}
		else
		{
			ret = null;
		}
		
		// Callers get either the three-element array or null.
		return ret;
	}
	
	/* (non-Javadoc)
	 * @see cn.com.lanreno.framework.HModule#createToolButton(int)
	 */
	public JButton[] createToolButton(int group)
	{
		// Returns null for every group: this module adds only menu entries, no tool buttons.
		return null;
	}

	/* (non-Javadoc)
	 * @see cn.com.lanreno.framework.HModule#createPaletteButton(int)
	 */
	public JToggleButton[] createPaletteButton(int group)
	{
		// Returns null for every group, so no palette buttons come from this module.
		return null;
	}
		
	/* (non-Javadoc)
	 * @see cn.com.lanreno.framework.HModule#registerWindow()
	 */
	public HWindow[] registerWindow()
	{
		// No windows are registered; the dialogs opened here are built on demand and discarded.
		return null;
	}
	
	/* (non-Javadoc)
	 * @see cn.com.lanreno.framework.HModule#canRelease()
	 */
	public boolean canRelease()
	{
		// Always reports that it can be released. The module holds only the singleton reference,
		// so release and update below have nothing to do.
		return true;
	}
	
	/* (non-Javadoc)
	 * @see cn.com.lanreno.framework.HModule#release()
	 */
	public void release()
	{
	}
	
	/* (non-Javadoc)
	 * @see cn.com.lanreno.framework.HModule#update()
	 */
	public void update()
	{
	}
		
	/**
	 * Get the preview image's size for dialog
	 * @param doc The HDocument
	 * @return the preview size, constrained to 128x128
	 */
	private Dimension getPreviewImageSize(HDocument doc)
	{
		// Passes the document's full size and a 128x128 bound to
		// HUtilities.getConstraintImageSize. Every preview dialog in this class scales its source
		// copy to the result.
		return HUtilities.getConstraintImageSize(doc.getSize(), new Dimension(128, 128));
	}
	
	/**
	 * adjust image's bright and contrast
	 */
	private void adjustBrightContrast()
	{
		// With no active document window the action does nothing. Every action in this class
		// starts with the same check.
		HDocumentWindow win = HApplication.getInstance().getActiveHDocumentWindow();
		if (win == null)
		{
			return;
		}
		final HDocument doc = win.getHDocument();
		Dimension s = getPreviewImageSize(doc);
		// The preview source is scaled once with SCALE_FAST and handed to
		// HUtilities.waitForImage2. Slider moves only ever reprocess this small copy, never the
		// document's image.
		final Image  smallImage = HUtilities.waitForImage2(doc.getOriginalImage().getScaledInstance(s.width, s.height, Image.SCALE_FAST));
		
		// Each row holds the label at column 0, the slider spanning columns 1 and 2, and the
		// read-only value field at column 3, all with 5-pixel insets.
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = null;
		Insets insets = new Insets(5,5,5,5);
		
		// bright
		JLabel label = null;
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = insets;
		label = new JLabel(HApplication.getInstance().getResourceString("HImageModule.Dialog.Bright.Bright"));
		panel.add(label, c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.insets = insets;
		// Both sliders run from -100 to 100 and start at 0. A major tick every 20 gives 11 ticks.
		final JSlider sliderB = new JSlider(-100, 100, 0);
		sliderB.setMajorTickSpacing(20);
		sliderB.setPaintTicks(true);
		panel.add(sliderB, c);
		
		c = new GridBagConstraints();
		c.gridx = 3;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = insets;
		final JTextField textB = new JTextField("0", 4);
		// The field is disabled because it only echoes the slider value; nothing reads it back.
		textB.setEnabled(false);
		panel.add(textB, c);
		
		// contrast
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = insets;
		label = new JLabel(HApplication.getInstance().getResourceString("HImageModule.Dialog.Bright.Contrast"));
		panel.add(label, c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 1;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.insets = insets;
		final JSlider sliderC = new JSlider(-100, 100, 0);
		sliderC.setMajorTickSpacing(20);
		sliderC.setPaintTicks(true);
		panel.add(sliderC, c);
		
		c = new GridBagConstraints();
		c.gridx = 3;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = insets;
		final JTextField textC = new JTextField("0", 4);
		textC.setEnabled(false);
		panel.add(textC, c);
		
		// The dialog is created before the listener class so that the listener can capture it as a
		// final local.
		final HAdjustDialog dialog = new HAdjustDialog(panel);
		
		// The local class lets one listener instance serve both sliders, telling them apart by
		// event source.
		class HSliderChangeListener implements ChangeListener
		{
			/* (non-Javadoc)
			 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
			 */
			public void stateChanged(ChangeEvent evt)
			{
				int value = ((JSlider)evt.getSource()).getValue();
				String v = null;
				// Positive values get an explicit plus sign: 25 shows as +25, while 0 shows as 0
				// and -30 as -30.
				if (value > 0)
				{
					v = "+" + value;
				}
				else
				{
					v = "" + value;
				}
				// Any source other than sliderB is taken to be sliderC, since only those two
				// sliders get this listener.
				if (evt.getSource() == sliderB)
				{
					textB.setText(v);
				}
				else
				{
					textC.setText(v);
				}
				// The preview always uses both current slider values, not just the one that moved.
				// It starts from smallImage each time, so repeated moves never stack effects.
				dialog.setImage(HBrightContrastProcessor.process(smallImage, sliderB.getValue(), sliderC.getValue()));
			}
		}
		
		HSliderChangeListener listener = new HSliderChangeListener();
		sliderB.addChangeListener(listener);
		sliderC.addChangeListener(listener);
		// Until a slider moves, the dialog shows the unprocessed copy.
		dialog.setImage(smallImage);
		
		// The slider values are read only after the dialog closes with OK. Any other result
		// discards them and leaves the document unchanged.
		if (dialog.run() == JOptionPane.OK_OPTION)
		{
			// Constructing the command backs up the current image, so it must happen before
			// execute changes it. Then doc.update is called and the command is stored in the
			// history.
			HAdjustBCCommand cmd = new HAdjustBCCommand(doc, sliderB.getValue(), sliderC.getValue());
			cmd.execute(doc);
			doc.update();
			doc.addCommandToHistroy(cmd);
		}
	}
	
	/**
	 * An undoable brightness and contrast change. Its two factors are fixed at construction, so
	 * every execute applies the same adjustment.
	 */
	private class HAdjustBCCommand extends HCommand
	{
		private int factorB = 0;
		private int factorC = 0;
		
		/**
		 * default constructor
		 * @param doc
		 */
		public HAdjustBCCommand(HDocument doc, int b, int c)
		{
			factorB = b;
			factorC = c;
			
			// The backup happens at construction, before any execute, so unexecute returns the
			// image to its state when OK was pressed.
			backupDocumentImage(doc);
		}
		
		/* (non-Javadoc)
		 * @see cn.com.lanreno.framework.HCommand#execute(cn.com.lanreno.framework.HDocument)
		 */
		public void execute(HDocument doc)
		{
			// The view size is read before the image is replaced and set again afterwards with the
			// flag true, so the document keeps the view size it had.
			Dimension d = doc.getViewSize();
			doc.setOriginalImage(HBrightContrastProcessor.process(doc.getOriginalImage(), factorB, factorC));
			doc.setViewSize(d, true);
		}

		/* (non-Javadoc)
		 * @see cn.com.lanreno.framework.HCommand#unexecute(cn.com.lanreno.framework.HDocument)
		 */
		public void unexecute(HDocument doc)
		{
			// Undo restores the backup rather than applying an opposite adjustment.
			restoreDocumentImage(doc);
		}
	}
	
	/**
	 * adjust active document's hue & saturation
	 */
	private void adjustHueSaturation()
	{
		HDocumentWindow win = HApplication.getInstance().getActiveHDocumentWindow();
		if (win == null)
		{
			return;
		}
		final HDocument doc = win.getHDocument();
		Dimension s = getPreviewImageSize(doc);
		// Like the brightness dialog, this scales a small preview copy once and reuses it for
		// every slider move.
		final Image  smallImage = HUtilities.waitForImage2(doc.getOriginalImage().getScaledInstance(s.width, s.height, Image.SCALE_FAST));
		
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = null;
		Insets insets = new Insets(5,5,5,5);
		
		// hue
		JLabel label = null;
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = insets;
		label = new JLabel(HApplication.getInstance().getResourceString("HImageModule.Dialog.Hue.Hue"));
		panel.add(label, c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.insets = insets;
		// Hue spans -180 to 180, with 19 ticks at steps of 20. Saturation and intensity below span
		// -100 to 100. All three start at 0.
		final JSlider sliderH = new JSlider(-180, 180, 0);
		sliderH.setMajorTickSpacing(20);
		sliderH.setPaintTicks(true);
		panel.add(sliderH, c);

		c = new GridBagConstraints();
		c.gridx = 3;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = insets;
		final JTextField textH = new JTextField("0", 4);
		textH.setEnabled(false);
		panel.add(textH, c);

		// saturation
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = insets;
		label = new JLabel(HApplication.getInstance().getResourceString("HImageModule.Dialog.Hue.Saturation"));
		panel.add(label, c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 1;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.insets = insets;
		final JSlider sliderS = new JSlider(-100, 100, 0);
		sliderS.setMajorTickSpacing(20);
		sliderS.setPaintTicks(true);
		panel.add(sliderS, c);

		c = new GridBagConstraints();
		c.gridx = 3;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = insets;
		final JTextField textS = new JTextField("0", 4);
		textS.setEnabled(false);
		panel.add(textS, c);
		
		// intensity
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = insets;
		label = new JLabel(HApplication.getInstance().getResourceString("HImageModule.Dialog.Hue.Intensity"));
		panel.add(label, c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 2;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.insets = insets;
		final JSlider sliderI = new JSlider(-100, 100, 0);
		sliderI.setMajorTickSpacing(20);
		sliderI.setPaintTicks(true);
		panel.add(sliderI, c);

		c = new GridBagConstraints();
		c.gridx = 3;
		c.gridy = 2;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = insets;
		final JTextField textI = new JTextField("0", 4);
		textI.setEnabled(false);
		panel.add(textI, c);

		final HAdjustDialog dialog = new HAdjustDialog(panel);
		
		// The same echo-and-preview listener as in the brightness dialog, extended to three
		// sliders. The final branch covers sliderI.
		class HSliderChangeListener implements ChangeListener
		{
			/* (non-Javadoc)
			 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
			 */
			public void stateChanged(ChangeEvent evt)
			{
				int value = ((JSlider)evt.getSource()).getValue();
				String v = null;
				if (value > 0)
				{
					v = "+" + value;
				}
				else
				{
					v = "" + value;
				}
				if (evt.getSource() == sliderH)
				{
					textH.setText(v);
				}
				else if (evt.getSource() == sliderS)
				{
					textS.setText(v);
				}
				else
				{
					textI.setText(v);
				}
				// A new HHSIFilter with all three current values is put between smallImage's
				// producer and Toolkit.createImage. This yields a fresh Image and leaves
				// smallImage itself as it was.
				ImageFilter filter = new HHSIFilter(sliderH.getValue(), sliderS.getValue(), sliderI.getValue());
				Image img = Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(smallImage.getSource(), filter));
				dialog.setImage(img);
			}
		}
		
		HSliderChangeListener listener = new HSliderChangeListener();
		sliderH.addChangeListener(listener);
		sliderS.addChangeListener(listener);
		sliderI.addChangeListener(listener);
		dialog.setImage(smallImage);
		
		if (dialog.run() == JOptionPane.OK_OPTION)
		{
			// The three values are taken in hue, saturation, intensity order, matching the
			// filter's constructor as used in the preview.
			HAdjustHSICommand cmd = new HAdjustHSICommand(doc, sliderH.getValue(), sliderS.getValue(), sliderI.getValue());
			cmd.execute(doc);
			doc.update();
			doc.addCommandToHistroy(cmd);
		}
	}
	
	/**
	 * An undoable hue, saturation and intensity change that stores its three slider values.
	 */
	private class HAdjustHSICommand extends HCommand
	{
		private int factorH = 0;
		private int factorS = 0;
		private int factorI = 0;
		
		/**
		 * default constructor
		 * @param doc
		 */
		public HAdjustHSICommand(HDocument doc, int h, int s, int i)
		{
			factorH = h;
			factorS = s;
			factorI = i;
			
			// Backs up the image before any execute, so undo can return to it.
			backupDocumentImage(doc);
		}
		
		/* (non-Javadoc)
		 * @see cn.com.lanreno.framework.HCommand#execute(cn.com.lanreno.framework.HDocument)
		 */
		public void execute(HDocument doc)
		{
			Dimension d = doc.getViewSize();
			// Uses the same filter path as the preview, but is fed from the full original image's
			// source.
			ImageFilter filter = new HHSIFilter(factorH, factorS, factorI);
			Image img = Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(doc.getOriginalImage().getSource(), filter));
			doc.setOriginalImage(img);
			doc.setViewSize(d, true);
		}

		/* (non-Javadoc)
		 * @see cn.com.lanreno.framework.HCommand#unexecute(cn.com.lanreno.framework.HDocument)
		 */
		public void unexecute(HDocument doc)
		{
			// Undo restores the backup taken at construction.
			restoreDocumentImage(doc);
		}
	}
		
	/**
	 * balance the active document's color
	 */
	private void balanceColor()
	{
		HDocumentWindow win = HApplication.getInstance().getActiveHDocumentWindow();
		if (win == null)
		{
			return;
		}
		final HDocument doc = win.getHDocument();
		Dimension s = getPreviewImageSize(doc);
		// A preview copy is scaled once here, as in the other colour dialogs.
		final Image  smallImage = HUtilities.waitForImage2(doc.getOriginalImage().getScaledInstance(s.width, s.height, Image.SCALE_FAST));
		
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = null;
		Insets insets = new Insets(5,5,5,5);

		// R
		JLabel label = null;
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = insets;
		label = new JLabel(HApplication.getInstance().getResourceString("HImageModule.Dialog.Balance.R"));
		panel.add(label, c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.insets = insets;
		// The R, G and B sliders each span -100 to 100 and start at 0. Their values go to
		// HRGBFilter in that order.
		final JSlider sliderR = new JSlider(-100, 100, 0);
		sliderR.setMajorTickSpacing(20);
		sliderR.setPaintTicks(true);
		panel.add(sliderR, c);

		c = new GridBagConstraints();
		c.gridx = 3;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = insets;
		final JTextField textR = new JTextField("0", 4);
		textR.setEnabled(false);
		panel.add(textR, c);

		// G
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = insets;
		label = new JLabel(HApplication.getInstance().getResourceString("HImageModule.Dialog.Balance.G"));
		panel.add(label, c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 1;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.insets = insets;
		final JSlider sliderG = new JSlider(-100, 100, 0);
		sliderG.setMajorTickSpacing(20);
		sliderG.setPaintTicks(true);
		panel.add(sliderG, c);

		c = new GridBagConstraints();
		c.gridx = 3;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = insets;
		final JTextField textG = new JTextField("0", 4);
		textG.setEnabled(false);
		panel.add(textG, c);
		
		// B
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = insets;
		label = new JLabel(HApplication.getInstance().getResourceString("HImageModule.Dialog.Balance.B"));
		panel.add(label, c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 2;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.insets = insets;
		final JSlider sliderB = new JSlider(-100, 100, 0);
		sliderB.setMajorTickSpacing(20);
		sliderB.setPaintTicks(true);
		panel.add(sliderB, c);

		c = new GridBagConstraints();
		c.gridx = 3;
		c.gridy = 2;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = insets;
		final JTextField textB = new JTextField("0", 4);
		textB.setEnabled(false);
		panel.add(textB, c);

		final HAdjustDialog dialog = new HAdjustDialog(panel);
		
		// Updates the field matching the moved slider. Any source other than sliderR or sliderG is
		// taken to be sliderB.
		class HSliderChangeListener implements ChangeListener
		{
			/* (non-Javadoc)
			 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
			 */
			public void stateChanged(ChangeEvent evt)
			{
				int value = ((JSlider)evt.getSource()).getValue();
				String v = null;
				if (value > 0)
				{
					v = "+" + value;
				}
				else
				{
					v = "" + value;
				}
				if (evt.getSource() == sliderR)
				{
					textR.setText(v);
				}
				else if (evt.getSource() == sliderG)
				{
					textG.setText(v);
				}
				else
				{
					textB.setText(v);
				}
				// Each move builds a new HRGBFilter from all three current values and filters the
				// untouched smallImage.
				ImageFilter filter = new HRGBFilter(sliderR.getValue(), sliderG.getValue(), sliderB.getValue());
				Image img = Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(smallImage.getSource(), filter));
				dialog.setImage(img);
			}
		}
		
		HSliderChangeListener listener = new HSliderChangeListener();
		sliderR.addChangeListener(listener);
		sliderG.addChangeListener(listener);
		sliderB.addChangeListener(listener);
		dialog.setImage(smallImage);
		
		if (dialog.run() == JOptionPane.OK_OPTION)
		{
			// Taking the backup in the constructor before execute keeps the image from before the
			// balance for undo.
			HBalanceColorCommand cmd = new HBalanceColorCommand(doc, sliderR.getValue(), sliderG.getValue(), sliderB.getValue());
			cmd.execute(doc);
			doc.update();
			doc.addCommandToHistroy(cmd);
		}
	}
	
	/**
	 * An undoable colour balance that holds the three channel offsets chosen in the dialog.
	 */
	private class HBalanceColorCommand extends HCommand
	{
		private int factorR = 0;
		private int factorG = 0;
		private int factorB = 0;
		
		/**
		 * default constructor
		 * @param doc
		 */
		public HBalanceColorCommand(HDocument doc, int r, int g, int b)
		{
			factorR = r;
			factorG = g;
			factorB = b;
			
			backupDocumentImage(doc);
		}
		
		/* (non-Javadoc)
		 * @see cn.com.lanreno.framework.HCommand#execute(cn.com.lanreno.framework.HDocument)
		 */
		public void execute(HDocument doc)
		{
			Dimension d = doc.getViewSize();
			// Runs the same filter chain as the preview on the full original image.
			ImageFilter filter = new HRGBFilter(factorR, factorG, factorB);
			Image img = Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(doc.getOriginalImage().getSource(), filter));
			doc.setOriginalImage(img);
			doc.setViewSize(d, true);
		}

		/* (non-Javadoc)
		 * @see cn.com.lanreno.framework.HCommand#unexecute(cn.com.lanreno.framework.HDocument)
		 */
		public void unexecute(HDocument doc)
		{
			restoreDocumentImage(doc);
		}
	}
			
	/**
	 * Flip takes no parameter, so it has no dialog and the command runs at once.
	 */
	private void flipImage()
	{
		HDocumentWindow win = HApplication.getInstance().getActiveHDocumentWindow();
		if (win == null)
		{
			return;
		}
		HDocument doc = win.getHDocument();
		// No backup is taken: undo relies on a second flip giving back the original image.
		HFlipImageCommand cmd = new HFlipImageCommand();
		cmd.execute(doc);
		doc.update();
		doc.addCommandToHistroy(cmd);		
	}
	
	/**
	 * Command to flip the image
	 */
	private class HFlipImageCommand extends HCommand
	{
		/**
		 * default constructor
		 */
		public HFlipImageCommand()
		{
		}
		
		/* (non-Javadoc)
		 * @see cn.com.lanreno.framework.HCommand#execute(cn.com.lanreno.framework.HDocument)
		 */
		public void execute(HDocument doc)
		{
			Dimension d = doc.getViewSize();
			doc.setOriginalImage(HFlipProcessor.process(doc.getOriginalImage()));
			doc.setViewSize(d, true);
		}

		/* (non-Javadoc)
		 * @see cn.com.lanreno.framework.HCommand#unexecute(cn.com.lanreno.framework.HDocument)
		 */
		public void unexecute(HDocument doc)
		{
			// Undo calls execute again, relying on flipping twice to restore the original
			// orientation.
			execute(doc);
		}
	}
	
	private void grayImage()
	{
		HDocumentWindow win = HApplication.getInstance().getActiveHDocumentWindow();
		if (win == null)
		{
			return;
		}
		HDocument doc = win.getHDocument();
		// Unlike flip, gray is undone from a backup, so the document is passed to the constructor.
		HGrayImageCommand cmd = new HGrayImageCommand(doc);
		cmd.execute(doc);
		doc.update();
		doc.addCommandToHistroy(cmd);
	}
	
	private class HGrayImageCommand extends HCommand
	{
		/**
		 * default constructor
		 */
		public HGrayImageCommand(HDocument doc)
		{
			// The colour data before the gray filter is kept here, since the gray filter is undone
			// from this backup rather than by running a filter again.
			backupDocumentImage(doc);
		}
		
		/* (non-Javadoc)
		 * @see cn.com.lanreno.framework.HCommand#execute(cn.com.lanreno.framework.HDocument)
		 */
		public void execute(HDocument doc)
		{
			Dimension d = doc.getViewSize();
			ImageFilter filter = new HGrayFilter();
			Image img = Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(doc.getOriginalImage().getSource(), filter));
			doc.setOriginalImage(img);
			doc.setViewSize(d, true);
		}

		/* (non-Javadoc)
		 * @see cn.com.lanreno.framework.HCommand#unexecute(cn.com.lanreno.framework.HDocument)
		 */
		public void unexecute(HDocument doc)
		{
			restoreDocumentImage(doc);
		}
	}
	
	private void invertImage()
	{
		HDocumentWindow win = HApplication.getInstance().getActiveHDocumentWindow();
		if (win == null)
		{
			return;
		}
		HDocument doc = win.getHDocument();
		// No backup is taken: undo runs HNegativeFilter a second time.
		HInvertImageCommand cmd = new HInvertImageCommand();
		cmd.execute(doc);
		doc.update();
		doc.addCommandToHistroy(cmd);
	}
	
	private class HInvertImageCommand extends HCommand
	{
		/**
		 * default constructor
		 */
		public HInvertImageCommand()
		{		
		}
		
		/* (non-Javadoc)
		 * @see cn.com.lanreno.framework.HCommand#execute(cn.com.lanreno.framework.HDocument)
		 */
		public void execute(HDocument doc)
		{
			Dimension d = doc.getViewSize();
			ImageFilter filter = new HNegativeFilter();
			Image img = Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(doc.getOriginalImage().getSource(), filter));
			doc.setOriginalImage(img);
			doc.setViewSize(d, true);
		}

		/* (non-Javadoc)
		 * @see cn.com.lanreno.framework.HCommand#unexecute(cn.com.lanreno.framework.HDocument)
		 */
		public void unexecute(HDocument doc)
		{
			// Undo repeats the negative filter, relying on a double inversion to return the
			// original colours.
			execute(doc);
		}
	}
	
	private void mosaicImage()
	{
		HDocumentWindow win = HApplication.getInstance().getActiveHDocumentWindow();
		if (win == null)
		{
			return;
		}
		final HDocument doc = win.getHDocument();
		Dimension s = getPreviewImageSize(doc);
		final Image  smallImage = HUtilities.waitForImage2(doc.getOriginalImage().getScaledInstance(s.width, s.height, Image.SCALE_FAST));
		
		// The panel uses its default flow layout, so the label, slider and value field sit in one
		// row.
		JPanel panel = new JPanel();
		
		panel.add(new JLabel(HApplication.getInstance().getResourceString("HImageModule.Dialog.Mosaic.Label")));
		
		// The block size ranges from 0 to 16 and starts at 0. With a major tick spacing of 10,
		// ticks appear at 0 and 10.
		final JSlider slider = new JSlider(0, 16, 0);
		slider.setMajorTickSpacing(10);
		slider.setPaintTicks(true);
		panel.add(slider);

		final JTextField text = new JTextField("0", 5);
		text.setEnabled(false);
		panel.add(text);
		
		final HAdjustDialog dialog = new HAdjustDialog(panel);
		
		slider.addChangeListener(new ChangeListener()
					{
						public void stateChanged(ChangeEvent evt)
						{
							// Shows the plain number, with no sign or percent sign.
							text.setText(new Integer(slider.getValue()).toString());
							// Each move reprocesses the small copy with the current block size.
							dialog.setImage(HMosaicProcessor.process(smallImage, slider.getValue()));
						}
					});
		
		dialog.setImage(smallImage);
		if (dialog.run() == JOptionPane.OK_OPTION)
		{
			// The chosen block size is fixed in the command; the backup is taken before execute.
			HMosaicImageCommand cmd = new HMosaicImageCommand(doc, slider.getValue());
			cmd.execute(doc);
			doc.update();
			doc.addCommandToHistroy(cmd);
		}
	}
	
	private class HMosaicImageCommand extends HCommand
	{
		/**
		 * The initial 7 is always replaced by the constructor's argument.
		 */
		private int blockSize = 7;
		
		/**
		 * default constructor
		 */
		public HMosaicImageCommand(HDocument doc, int block)
		{
			// The backup comes first; the order relative to storing blockSize does not matter,
			// since neither step reads the other.
			backupDocumentImage(doc);
			blockSize = block;
		}
		
		/* (non-Javadoc)
		 * @see cn.com.lanreno.framework.HCommand#execute(cn.com.lanreno.framework.HDocument)
		 */
		public void execute(HDocument doc)
		{
			Dimension d = doc.getViewSize();
			doc.setOriginalImage(HMosaicProcessor.process(doc.getOriginalImage(), blockSize));
			doc.setViewSize(d, true);
		}

		/* (non-Javadoc)
		 * @see cn.com.lanreno.framework.HCommand#unexecute(cn.com.lanreno.framework.HDocument)
		 */
		public void unexecute(HDocument doc)
		{
			restoreDocumentImage(doc);
		}
	}
		
	private void mirrorImage()
	{
		HDocumentWindow win = HApplication.getInstance().getActiveHDocumentWindow();
		if (win == null)
		{
			return;
		}
		HDocument doc = win.getHDocument();
		// No backup is taken: undo mirrors the image again.
		HMirrorImageCommand cmd = new HMirrorImageCommand();
		cmd.execute(doc);
		doc.update();
		doc.addCommandToHistroy(cmd);
	}
	
	/**
	 * Command to mirror the image
	 */
	private class HMirrorImageCommand extends HCommand
	{		
		/**
		 * default constructor
		 */
		public HMirrorImageCommand()
		{
		}
		
		/* (non-Javadoc)
		 * @see cn.com.lanreno.framework.HCommand#execute(cn.com.lanreno.framework.HDocument)
		 */
		public void execute(HDocument doc)
		{
			Dimension d = doc.getViewSize();
			doc.setOriginalImage(HMirrorProcessor.process(doc.getOriginalImage()));
			doc.setViewSize(d, true);
		}

		/* (non-Javadoc)
		 * @see cn.com.lanreno.framework.HCommand#unexecute(cn.com.lanreno.framework.HDocument)
		 */
		public void unexecute(HDocument doc)
		{
			// Undo repeats the mirror, relying on two mirrors restoring the original.
			execute(doc);
		}
	}
		
	private void reliefImage()
	{
		HDocumentWindow win = HApplication.getInstance().getActiveHDocumentWindow();
		if (win == null)
		{
			return;
		}
		final HDocument doc = win.getHDocument();
		Dimension s = getPreviewImageSize(doc);
		final Image  smallImage = HUtilities.waitForImage2(doc.getOriginalImage().getScaledInstance(s.width, s.height, Image.SCALE_FAST));
		
		JPanel panel = new JPanel();
		
		panel.add(new JLabel(HApplication.getInstance().getResourceString("HImageModule.Dialog.Relief.Label")));
		
		// The strength runs from 0 to 500 and is shown as a percentage, so 250 displays as 250%.
		// Ticks come every 100.
		final JSlider slider = new JSlider(0, 500, 0);
		slider.setMajorTickSpacing(100);
		slider.setPaintTicks(true);
		panel.add(slider);

		final JTextField text = new JTextField("0%", 5);
		text.setEnabled(false);
		panel.add(text);
		
		final HAdjustDialog dialog = new HAdjustDialog(panel);
		
		slider.addChangeListener(new ChangeListener()
					{
						public void stateChanged(ChangeEvent evt)
						{
							text.setText(slider.getValue() + "%");
							// Each move reprocesses the small copy with the current strength.
							dialog.setImage(HReliefProcessor.process(smallImage, slider.getValue()));
						}
					});
		
		dialog.setImage(smallImage);
		if (dialog.run() == JOptionPane.OK_OPTION)
		{
			// The command receives the strength as an int; the percent sign exists only in the
			// text field.
			HReliefImageCommand cmd = new HReliefImageCommand(doc, slider.getValue());
			cmd.execute(doc);
			doc.update();
			doc.addCommandToHistroy(cmd);
		}
	}
	
	private class HReliefImageCommand extends HCommand
	{
		private int factor = 0;
		
		/**
		 * default constructor
		 */
		public HReliefImageCommand(HDocument doc, int f)
		{
			// The factor is stored before the backup; neither step depends on the other.
			factor = f;
			backupDocumentImage(doc);
		}
		
		/* (non-Javadoc)
		 * @see cn.com.lanreno.framework.HCommand#execute(cn.com.lanreno.framework.HDocument)
		 */
		public void execute(HDocument doc)
		{
			Dimension d = doc.getViewSize();
			doc.setOriginalImage(HReliefProcessor.process(doc.getOriginalImage(), factor));
			doc.setViewSize(d, true);
		}

		/* (non-Javadoc)
		 * @see cn.com.lanreno.framework.HCommand#unexecute(cn.com.lanreno.framework.HDocument)
		 */
		public void unexecute(HDocument doc)
		{
			restoreDocumentImage(doc);
		}
	}
		
	/**
	 * set the active document's size, calibration and decimal digits
	 */
	private void setDocumentProperty()
	{
		// This action edits the document directly and adds nothing to the command history.
		HDocumentWindow win = HApplication.getInstance().getActiveHDocumentWindow();
		HDocument doc = null;
		
		if (win != null)
		{
			doc = win.getHDocument();
		}
		else
		{
			return;
		}
		
		// The starting size is read once. The aspect-ratio listener and the "did the size change"
		// test on OK both use these values.
		final int docWidth = doc.getSize().width;
		final int docHeight = doc.getSize().height;
				
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createTitledBorder(HApplication.getInstance().getResourceString("HImageModule.Dialog.Property.Size")));
		panel.setLayout(new GridBagLayout());
				
		GridBagConstraints constraints = null;
		JLabel label = null;
		Insets insets = new Insets(5, 5, 5, 5);
		final JTextField textWidth = new JTextField(new Integer(docWidth).toString());
		final JTextField textHeight = new JTextField(new Integer(docHeight).toString());
		// The aspect-ratio lock starts switched on.
		final JCheckBox checkConstraint = new JCheckBox(HApplication.getInstance().getResourceString("HImageModule.Dialog.Property.Constraint"), true);
		
		// width
		constraints = new GridBagConstraints();
		constraints.gridy = 0;
		constraints.gridx = 0;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.insets = insets;

		label = new JLabel(HApplication.getInstance().getResourceString("HImageModule.Dialog.Property.Width"));
		panel.add(label, constraints);
		
		constraints = new GridBagConstraints();
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.gridwidth = 2;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weighty = 100.0;
		constraints.weightx = 100.0;
		constraints.insets = insets;
		
		// One listener class serves both size fields. Each field gets its own instance, and
		// updateSize tells them apart by comparing documents.
		class HResizeImageListener implements DocumentListener
		{
			/**
			 * update the size
			 * @param d
			 */
			private void updateSize(Document d)
			{
				// With the checkbox cleared, the two fields change independently.
				if (checkConstraint.isSelected())
				{
					try
					{
						// Parses the whole field. Empty or partial text such as "-" throws, is
						// caught below, and leaves the other field unchanged.
						int i = Integer.parseInt(d.getText(0, d.getLength()));
						// Writing the other field fires that field's own listener, which runs
						// updateSize for it. Exceptions there are caught in the same way.
						if (d == textWidth.getDocument())
						{
							// Keeps the ratio with integer arithmetic. For 800x600 and a typed
							// width of 401, the height is 401*600/800 = 240600/800 = 300,
							// truncated. The product is an int, so very large entries can overflow
							// before the division.
							textHeight.setText(new Integer(i * docHeight / docWidth).toString());
						}
						else
						{
							// The mirror case: for 800x600 and a typed height of 450, the width is
							// 450*800/600 = 600.
							textWidth.setText(new Integer(i * docWidth / docHeight).toString());
						}
					}
					catch (Exception e)
					{
					}
				}
			}
			
			/* (non-Javadoc)
			 * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
			 */
			public void insertUpdate(DocumentEvent evt)
			{
				// Both inserts and removals recompute, so typing a digit and deleting one each
				// update the partner field.
				updateSize(evt.getDocument());
			}
			
			/* (non-Javadoc)
			 * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
			 */
			public void removeUpdate(DocumentEvent evt)
			{
				updateSize(evt.getDocument());
			}
			
			/* (non-Javadoc)
			 * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
			 */
			public void changedUpdate(DocumentEvent evt)
			{
			}
		}
		
		// The listener is added after the field already holds the starting width, so the initial
		// text does not trigger a recompute.
		textWidth.getDocument().addDocumentListener(new HResizeImageListener());
		panel.add(textWidth, constraints);
				
		// height
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.insets = insets;

		label = new JLabel(HApplication.getInstance().getResourceString("HImageModule.Dialog.Property.Height"));
		panel.add(label, constraints);
		
		constraints = new GridBagConstraints();
		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.gridwidth = 2;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weighty = 100.0;
		constraints.weightx = 100.0;
		constraints.insets = insets;
		// A separate listener instance for the height field; the document comparison in updateSize
		// sends its changes to the width.
		textHeight.getDocument().addDocumentListener(new HResizeImageListener());
		panel.add(textHeight, constraints);

		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.gridwidth = 3;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weighty = 100.0;
		constraints.weightx = 100.0;
		constraints.insets = insets;
		panel.add(checkConstraint, constraints);
		
		// document properties
		JPanel panelCalibration = new JPanel();
		panelCalibration.setBorder(BorderFactory.createTitledBorder(HApplication.getInstance().getResourceString("HImageModule.Dialog.Property.Calibration")));
		panelCalibration.setLayout(new GridBagLayout());
				
		// calibration
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.insets = insets;
		constraints.anchor = GridBagConstraints.EAST;

		label = new JLabel(HApplication.getInstance().getResourceString("HImageModule.Dialog.Property.CalibrationValue"));
		panelCalibration.add(label, constraints);
		
		constraints = new GridBagConstraints();
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weighty = 100.0;
		constraints.weightx = 100.0;
		constraints.insets = insets;
		// The box lists the application's calibration objects, and the document's calibration is
		// matched to one of them by label.
		JComboBox cmbCalibration = new JComboBox(HApplication.getInstance().getCalibration().toArray());
		String s = doc.getHCalibration().getLabel();
		// There is no break, so if labels repeat, the last match wins. With no match, the box
		// keeps its default first item.
		for (HCalibration c : HApplication.getInstance().getCalibration())
		{
			if (s.equals(c.getLabel()))
			{
				cmbCalibration.setSelectedItem(c);
			}
		}
		panelCalibration.add(cmbCalibration, constraints);

		// length unit
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.insets = insets;
		constraints.anchor = GridBagConstraints.EAST;

		label = new JLabel(HApplication.getInstance().getResourceString("HImageModule.Dialog.Property.Unit"));
		panelCalibration.add(label, constraints);

		constraints = new GridBagConstraints();
		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weighty = 100.0;
		constraints.weightx = 100.0;
		constraints.insets = insets;
		// The units come from HCalibration.LENGTH_UNIT. The loop selects the document's unit by
		// equals and stops at the first match; with none, index 0 stays selected.
		JComboBox cmbUnit = new JComboBox(HCalibration.LENGTH_UNIT);
		for (int i = 0; i < HCalibration.LENGTH_UNIT.length; i++)
		{
			if (HCalibration.LENGTH_UNIT[i].equals(doc.getHCalibration().getLengthUnit()))
			{
				cmbUnit.setSelectedIndex(i);
				break;
			}
		}
		cmbUnit.setEditable(false);
		// Choosing another calibration shows its unit, which the user may still change.
		cmbCalibration.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// On a non-editable box, setSelectedItem ignores values not in the list. So a
				// calibration whose unit is not in LENGTH_UNIT leaves the current unit selected.
				cmbUnit.setSelectedItem(((HCalibration)cmbCalibration.getSelectedItem()).getLengthUnit());
			}
		});
		panelCalibration.add(cmbUnit, constraints);

		// decimal digits
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.insets = insets;
		constraints.anchor = GridBagConstraints.EAST;

		label = new JLabel(HApplication.getInstance().getResourceString("HImageModule.Dialog.Property.DecimalDigits"));
		panelCalibration.add(label, constraints);

		constraints = new GridBagConstraints();
		constraints.gridx = 1;
		constraints.gridy = 2;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weighty = 100.0;
		constraints.weightx = 100.0;
		constraints.insets = insets;
		// Offers 0 to 9 as strings. The document's count is selected by its string form, and a
		// value outside 0 to 9 leaves "0" selected.
		String[] digits = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9",};
		JComboBox cmbDigits = new JComboBox(digits);
		cmbDigits.setSelectedItem(new Integer(doc.getDecimalDigits()).toString());
		panelCalibration.add(cmbDigits, constraints);
		
		// The outer panel stacks the calibration group above the size group, both stretching to
		// fill.
		JPanel p = new JPanel();
		p.setLayout(new GridBagLayout());
		
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.weighty = 100.0;
		constraints.weightx = 100.0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = insets;
		p.add(panelCalibration, constraints);
		
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridheight = 1;
		constraints.gridwidth= 1;
		constraints.weighty = 100.0;
		constraints.weightx = 100.0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = insets;
		p.add(panel, constraints);
		
		// input dialog
		boolean done = false;
		// done turns false only on invalid input. Cancel or closing the dialog ends the loop with
		// nothing changed, while an invalid OK reopens the dialog with the fields as the user left
		// them.
		int ret = JOptionPane.CANCEL_OPTION;
		while (!done)
		{
			done = true;
			// A parentless question dialog with the default OK and Cancel buttons. Closing the
			// window returns a value other than OK, so the loop ends with nothing changed.
			ret = JOptionPane.showOptionDialog(null, p, HApplication.getInstance().getResourceString("HImageModule.Dialog.Property.Title"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
			
			if (ret == JOptionPane.OK_OPTION)
			{
				try
				{
					// Text is trimmed before parsing, so " 640 " is accepted. Either parse can
					// throw NumberFormatException.
					int w = Integer.parseInt(textWidth.getText().trim());
					int h = Integer.parseInt(textHeight.getText().trim());
					if (w > 0 && h > 0)
					{
						// resize
						if (w != docWidth || h != docHeight)
						{
							Image img = doc.getOriginalImage();
							// Scales with SCALE_FAST to exactly w by h. The aspect checkbox only
							// affects how the fields fill in, not this step.
							img = img.getScaledInstance(w, h, Image.SCALE_FAST);
							HUtilities.waitForImage(img);
							doc.setOriginalImage(img);
						}
						// set calibrated object property
						HCalibration c = (HCalibration)cmbCalibration.getSelectedItem();
						HCalibration docCalibration = doc.getHCalibration();
						docCalibration.setLabel(c.getLabel());
						docCalibration.setImageLengthX(c.getImageLengthX());
						docCalibration.setImageLengthY(c.getImageLengthY());
						docCalibration.setActualLengthX(c.getActualLengthX());
						docCalibration.setActualLengthY(c.getActualLengthY());
						docCalibration.setLengthUnit(c.getLengthUnit());
						docCalibration.setCalibrated(c.isCalibrated());

						// The unit conversion runs after the copy, so it starts from the chosen
						// calibration's unit and moves to the unit picked in the unit box.
						if (!docCalibration.getLengthUnit().equals(cmbUnit.getSelectedItem()))
						{
							docCalibration.changeLengthUnit(cmbUnit.getSelectedItem().toString());
						}
						
						// This parse cannot fail on the listed items, since the box holds only the
						// strings "0" to "9".
						doc.setDecimalDigits(Integer.parseInt(cmbDigits.getSelectedItem().toString()));
					}
					else
					{
						// Non-positive sizes such as 0 or -5 go to the same catch as unparsable
						// text, so both show one error message.
						throw new NumberFormatException();
					}
				}
				catch (NumberFormatException exp)
				{
					// The message comes from the application's resources; it does not say which
					// field was rejected.
					HUtilities.showError(HApplication.getInstance().getResourceString("HApplication.Exception.NumberIsInvalid"));
					done = false;
				}
			}
		}
	}
	
	private void rotateImage90()
	{
		HDocumentWindow win = HApplication.getInstance().getActiveHDocumentWindow();
		if (win == null)
		{
			return;
		}
		HDocument doc = win.getHDocument();
		// No backup is taken: undo turns the image the other way.
		HRotateImage90Command cmd = new HRotateImage90Command();
		cmd.execute(doc);
		doc.update();
		doc.addCommandToHistroy(cmd);
	}
	
	/**
	 * Command to rotate the image
	 */
	private class HRotateImage90Command extends HCommand
	{		
		/**
		 * default constructor
		 */
		public HRotateImage90Command()
		{
		}
		
		/* (non-Javadoc)
		 * @see cn.com.lanreno.framework.HCommand#execute(cn.com.lanreno.framework.HDocument)
		 */
		public void execute(HDocument doc)
		{
			Dimension d = doc.getViewSize();
			// Rotates by -90 and swaps the stored view width and height, so a 400x300 view becomes
			// 300x400.
			doc.setOriginalImage(HRotateProcessor.process(doc.getOriginalImage(), -90));
			doc.setViewSize(new Dimension(d.height, d.width), true);
		}

		/* (non-Javadoc)
		 * @see cn.com.lanreno.framework.HCommand#unexecute(cn.com.lanreno.framework.HDocument)
		 */
		public void unexecute(HDocument doc)
		{
			Dimension d = doc.getViewSize();
			// Undo turns by +90 and swaps the view size back, from 300x400 to 400x300.
			doc.setOriginalImage(HRotateProcessor.process(doc.getOriginalImage(), 90));
			doc.setViewSize(new Dimension(d.height, d.width), true);
		}
	}
		
	private void sharpImage()
	{
		HDocumentWindow win = HApplication.getInstance().getActiveHDocumentWindow();
		if (win == null)
		{
			return;
		}
		final HDocument doc = win.getHDocument();
		Dimension s = getPreviewImageSize(doc);
		// A small copy for previews, scaled once, as in the other slider dialogs.
		final Image  smallImage = HUtilities.waitForImage2(doc.getOriginalImage().getScaledInstance(s.width, s.height, Image.SCALE_FAST));
		
		JPanel panel = new JPanel();
		
		panel.add(new JLabel(HApplication.getInstance().getResourceString("HImageModule.Dialog.Sharp.Label")));
		
		// Runs from 0 to 500 percent, the same scale and ticks as the relief dialog.
		final JSlider slider = new JSlider(0, 500, 0);
		slider.setMajorTickSpacing(100);
		slider.setPaintTicks(true);
		panel.add(slider);

		final JTextField text = new JTextField("0%", 5);
		text.setEnabled(false);
		panel.add(text);
		
		final HAdjustDialog dialog = new HAdjustDialog(panel);
		
		slider.addChangeListener(new ChangeListener()
					{
						public void stateChanged(ChangeEvent evt)
						{
							text.setText(slider.getValue() + "%");
							// Each move reprocesses the small copy with the current percentage.
							dialog.setImage(HSharpProcessor.process(smallImage, slider.getValue()));
						}
					});
		
		dialog.setImage(smallImage);
		if (dialog.run() == JOptionPane.OK_OPTION)
		{
			// The command stores the slider's final value and backs up the image before execute
			// runs.
			HSharpImageCommand cmd = new HSharpImageCommand(doc, slider.getValue());
			cmd.execute(doc);
			doc.update();
			doc.addCommandToHistroy(cmd);
		}
	}
	
	private class HSharpImageCommand extends HCommand
	{
		private int factor = 0;
		
		/**
		 * default constructor
		 */
		public HSharpImageCommand(HDocument doc, int f)
		{
			// The factor is fixed here, so every execute sharpens by the same amount.
			factor = f;
			backupDocumentImage(doc);
		}
		
		/* (non-Javadoc)
		 * @see cn.com.lanreno.framework.HCommand#execute(cn.com.lanreno.framework.HDocument)
		 */
		public void execute(HDocument doc)
		{
			Dimension d = doc.getViewSize();
			doc.setOriginalImage(HSharpProcessor.process(doc.getOriginalImage(), factor));
			doc.setViewSize(d, true);
		}

		/* (non-Javadoc)
		 * @see cn.com.lanreno.framework.HCommand#unexecute(cn.com.lanreno.framework.HDocument)
		 */
		public void unexecute(HDocument doc)
		{
			restoreDocumentImage(doc);
		}
	}
		
	/**
	 * Smoothing takes no parameter, so there is no dialog or preview.
	 */
	private void smoothImage()
	{
		HDocumentWindow win = HApplication.getInstance().getActiveHDocumentWindow();
		if (win == null)
		{
			return;
		}
		HDocument doc = win.getHDocument();
		// The document is passed in so the constructor can back up its image before smoothing.
		HSmoothImageCommand cmd = new HSmoothImageCommand(doc);
		cmd.execute(doc);
		doc.update();
		doc.addCommandToHistroy(cmd);
	}
	
	private class HSmoothImageCommand extends HCommand
	{		
		/**
		 * default constructor
		 */
		public HSmoothImageCommand(HDocument doc)
		{
			backupDocumentImage(doc);
		}
		
		/* (non-Javadoc)
		 * @see cn.com.lanreno.framework.HCommand#execute(cn.com.lanreno.framework.HDocument)
		 */
		public void execute(HDocument doc)
		{
			Dimension d = doc.getViewSize();
			// The view size is read before and set again after replacing the image, as in the
			// other commands.
			doc.setOriginalImage(HSmoothProcessor.process(doc.getOriginalImage()));
			doc.setViewSize(d, true);
		}

		/* (non-Javadoc)
		 * @see cn.com.lanreno.framework.HCommand#unexecute(cn.com.lanreno.framework.HDocument)
		 */
		public void unexecute(HDocument doc)
		{
			restoreDocumentImage(doc);
		}
	}
		
}
