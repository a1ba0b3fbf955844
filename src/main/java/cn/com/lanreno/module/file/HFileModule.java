/*
 * Supplies the File menu and toolbar for the application as a single shared module. Each menu item
 * and button gets its own small listener object, which calls one private operation. The document
 * operations go through HApplication: new documents come from a modal HNewDialog, files from the
 * platform chooser, and save or close act on whatever document window is active. The module adds
 * no palette buttons or windows, and its release and update hooks do nothing.
 */
package cn.com.lanreno.module.file;

import cn.com.lanreno.framework.HApplication;
import cn.com.lanreno.framework.HDocumentWindow;
import cn.com.lanreno.framework.HModule;
import cn.com.lanreno.framework.HPlatformFactory;
import cn.com.lanreno.framework.HUtilities;
import cn.com.lanreno.framework.HWindow;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InvalidClassException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

public class HFileModule implements HModule
{
	private static HModule instance = null;

	/**
	 * The single instance is created on the first call, and every call after that returns the same
	 * object.
	 */
	public static HModule getInstance()
	{
		if (instance == null)
			instance = new HFileModule();
		return instance;
	}

	private HFileModule()
	{}

	public JMenuItem[] createMenuItem(int group)
	{
		JMenuItem[] ret = null;

		// Only the File group gets items; any other group gets null.
		if (group == HApplication.FILE_GROUP)
		{
			// Seven slots are filled, with slot 2 left null between Open and Save. Each mnemonic
			// is the first character of a resource string, so an empty string there throws
			// StringIndexOutOfBoundsException. Accelerators combine a key with the platform's menu
			// shortcut modifier. Save As and Close All get no icon and no accelerator.
			ret = new JMenuItem[7];
			ret[0] = new JMenuItem(HApplication.getInstance().getResourceString("HFileModule.MenuItem.New"), HApplication.getInstance().getResourceString("HFileModule.MenuItemMnemonic.New").charAt(0));
			ret[0].setIcon(new ImageIcon(this.getClass().getResource("res/new.gif")));
			ret[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,
					Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			ret[0].addActionListener(new HActionNewListener());
			ret[1] = new JMenuItem(HApplication.getInstance().getResourceString("HFileModule.MenuItem.Open"), HApplication.getInstance().getResourceString("HFileModule.MenuItemMnemonic.Open").charAt(0));
			ret[1].setIcon(new ImageIcon(this.getClass().getResource("res/open.gif")));
			ret[1].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Toolkit
					.getDefaultToolkit().getMenuShortcutKeyMask()));
			ret[1].addActionListener(new HActionOpenListener());
			ret[2] = null;
			ret[3] = new JMenuItem(HApplication.getInstance().getResourceString("HFileModule.MenuItem.Save"), HApplication.getInstance().getResourceString("HFileModule.MenuItemMnemonic.Save").charAt(0));
			ret[3].setIcon(new ImageIcon(this.getClass().getResource("res/save.gif")));
			ret[3].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
					Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			ret[3].addActionListener(new HActionSaveListener());
			ret[4] = new JMenuItem(HApplication.getInstance().getResourceString("HFileModule.MenuItem.SaveAs"), HApplication.getInstance().getResourceString("HFileModule.MenuItemMnemonic.SaveAs").charAt(0));
			ret[4].addActionListener(new HActionSaveAsListener());
			ret[5] = new JMenuItem(HApplication.getInstance().getResourceString("HFileModule.MenuItem.Close"), HApplication.getInstance().getResourceString("HFileModule.MenuItemMnemonic.Close").charAt(0));
			ret[5].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W,
					Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			ret[5].addActionListener(new HActionCloseListener());
			ret[6] = new JMenuItem(HApplication.getInstance().getResourceString("HFileModule.MenuItem.CloseAll"), HApplication.getInstance().getResourceString("HFileModule.MenuItemMnemonic.CloseAll").charAt(0));
			ret[6].addActionListener(new HActionCloseAllListener());
		}
		else
			ret = null;

		return ret;
	}

	public JButton[] createToolButton(int group)
	{
		JButton[] ret = null;

		if (group == HApplication.FILE_GROUP)
		{
			// The three buttons repeat the New, Open and Save actions, each with a listener
			// instance of its own. Any group other than FILE_GROUP gets null.
			ret = new JButton[3];
			ret[0] = new JButton(new ImageIcon(this.getClass()
					.getResource("res/new.gif")));
			ret[0].setToolTipText(HApplication.getInstance().getResourceString("HFileModule.ButtonTip.New"));
			ret[0].addActionListener(new HActionNewListener());
			ret[1] = new JButton(new ImageIcon(this.getClass()
					.getResource("res/open.gif")));
			ret[1].setToolTipText(HApplication.getInstance().getResourceString("HFileModule.ButtonTip.Open"));
			ret[1].addActionListener(new HActionOpenListener());
			ret[2] = new JButton(new ImageIcon(this.getClass()
					.getResource("res/save.gif")));
			ret[2].setToolTipText(HApplication.getInstance().getResourceString("HFileModule.ButtonTip.Save"));
			ret[2].addActionListener(new HActionSaveListener());
		}
		else
			ret = null;

		return ret;
	}

	/**
	 * This module adds no palette buttons, so it returns null.
	 */
	public JToggleButton[] createPaletteButton(int group)
	{
		return null;
	}

	/**
	 * This module registers no windows.
	 */
	public HWindow[] registerWindow()
	{
		return null;
	}

	/**
	 * Always reports that it can be released, because release holds nothing to free.
	 */
	public boolean canRelease()
	{
		return true;
	}

	public void release()
	{
	}

	public void update()
	{
	}

	private void newDocument()
	{
		// The capacity check comes first, so the dialog never opens when no window can be added.
		if (!HApplication.getInstance().canAddHDocumentWindow(false))
			return;
		HNewDialog dialog = new HNewDialog();
		if (dialog.run() == JOptionPane.OK_OPTION)
		{
			HApplication.getInstance().addHDocumentWindow(
					new HDocumentWindow(dialog.getDocumentName(), dialog
							.getDocumentWidth(), dialog.getDocumentHeight()));
			// The default name moves on only after a document is actually created, so a cancelled
			// dialog keeps the same suggestion.
			HApplication.getInstance().createNextDefaultDocumentName();
		}
	}  
	private void openDocument()
	{
		if (!HApplication.getInstance().canAddHDocumentWindow(false))
			return;
		// The capacity check above runs once, before the whole batch, not once for each file.
		File[] files = HPlatformFactory.getInstance().showFileOpenChooser(true);
		if ((files != null) && (files.length > 0))
		{
			for (int i = 0; i < files.length; i++)
			{
				// Each file is opened separately, so a failure shows an error for that file and
				// the loop goes on with the rest.
				try
				{
					HApplication.getInstance().addHDocumentWindow(
							new HDocumentWindow(files[i].getAbsolutePath()));
				}
				catch (FileNotFoundException e)
				{
					// FileNotFoundException and InvalidClassException both extend IOException, so
					// they must be caught before the general IOException handler, or that handler
					// would swallow them. The illegal-format message shows only the file name,
					// while the other two messages show the full path.
					HUtilities.showError(HApplication.getInstance().getResourceString("HApplication.Exception.FileNotFound") + "："+files[i].getAbsolutePath());  
				}
				catch (InvalidClassException e)
				{
					HUtilities.showError(HApplication.getInstance().getResourceString("HApplication.Exception.IllegalFileFormat") + "："+files[i].getName());
				}
				catch (IOException e)
				{
					HUtilities.showError(HApplication.getInstance().getResourceString("HApplication.Exception.DiskReadWriteError") + "："+files[i].getAbsolutePath());
				}
			}
		}
	}
   
	private void saveDocument()
	{
		// The save, save-as and close operations do nothing when no document window is active.
		HDocumentWindow win = HApplication.getInstance()
				.getActiveHDocumentWindow();
		if (win != null)
			win.saveHDocument();
	}

	private void saveAsDocument()
	{
		HDocumentWindow win = HApplication.getInstance()
				.getActiveHDocumentWindow();
		if (win != null)
			win.saveAsHDocument();
	}

	private void closeDocument()
	{
		HDocumentWindow win = HApplication.getInstance()
				.getActiveHDocumentWindow();
		if (win != null)
			win.release();
	}

	private void closeAllDocument()
	{
		HDocumentWindow win = HApplication.getInstance()
				.getActiveHDocumentWindow();
		// Windows are released one at a time, each time taking whichever window is active next.
		// The loop stops when none is left or when a release returns false.
		while (win != null)
		{
			if (!win.release())
				break;
			win = HApplication.getInstance().getActiveHDocumentWindow();
		}
	}

	private JMenu menuRecent = null;
	private class HActionNewListener implements ActionListener
	{
		public void actionPerformed(ActionEvent evt)
		{
			newDocument();
		}
	}
	private class HActionOpenListener implements ActionListener
	{

		public void actionPerformed(ActionEvent evt)
		{
			openDocument();
		}
	}
	private class HActionSaveListener implements ActionListener
	{
		public void actionPerformed(ActionEvent evt)
		{
			saveDocument();
		}
	}
	private class HActionSaveAsListener implements ActionListener
	{
		public void actionPerformed(ActionEvent evt)
		{
			saveAsDocument();
		}
	}

	private class HActionCloseListener implements ActionListener
	{
		public void actionPerformed(ActionEvent evt)
		{
			closeDocument();
		}
	}
	private class HActionCloseAllListener implements ActionListener
	{
		public void actionPerformed(ActionEvent evt)
		{
			closeAllDocument();
		}
	}
    
	/**
	 * Holds the name and size for a new document. The size starts at 640x480 and the name at the
	 * application's default. The getters return these starting values unless run ended with OK.
	 */
	private class HNewDialog
	{
		private String docName = null;
		private int docWidth = 640;
		private int docHeight = 480;

		public HNewDialog()
		{
			docName = HApplication.getInstance().getDefaultDocumentName();
		}

		public String getDocumentName()
		{
			return docName;
		}

		public int getDocumentWidth()
		{
			return docWidth;
		}

		public int getDocumentHeight()
		{
			return docHeight;
		}

		/**
		 * Builds the form once and shows it again after each invalid entry, so what the user typed
		 * survives each retry. Rows 0, 2 and 3 hold name, width and height.
		 */
		public int run()
		{
			JPanel panel = new JPanel();
			panel.setBorder(BorderFactory.createTitledBorder(HApplication.getInstance().getResourceString("HFileModule.Dialog.New.Frame")));
			panel.setLayout(new GridBagLayout());

			GridBagConstraints constraints = null;
			JLabel label = null;
			Insets insets = new Insets(5, 5, 5, 5);

			constraints = new GridBagConstraints();
			constraints.gridy = 0;
			constraints.gridx = 0;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			constraints.insets = insets;
			constraints.anchor = GridBagConstraints.EAST;
			label = new JLabel(HApplication.getInstance().getResourceString("HFileModule.Dialog.New.Name"));
			panel.add(label, constraints);

			constraints = new GridBagConstraints();
			constraints.gridx = 1;
			constraints.gridy = 0;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			constraints.fill = GridBagConstraints.BOTH;
			constraints.weighty = 100;
			constraints.weightx = 100;
			constraints.insets = insets;
			JTextField textName = new JTextField(docName);
			panel.add(textName, constraints);

			constraints = new GridBagConstraints();
			constraints.gridx = 0;
			constraints.gridy = 2;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			constraints.insets = insets;
			constraints.anchor = GridBagConstraints.EAST;
			label = new JLabel(HApplication.getInstance().getResourceString("HFileModule.Dialog.New.Width"));
			panel.add(label, constraints);

			constraints = new GridBagConstraints();
			constraints.gridx = 1;
			constraints.gridy = 2;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			constraints.fill = GridBagConstraints.BOTH;
			constraints.weighty = 100;
			constraints.weightx = 100;
			constraints.insets = insets;
			JTextField textWidth = new JTextField(new Integer(docWidth)
					.toString(), 4);
			panel.add(textWidth, constraints);

			constraints = new GridBagConstraints();
			constraints.gridx = 0;
			constraints.gridy = 3;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			constraints.insets = insets;
			constraints.anchor = GridBagConstraints.EAST;
			label = new JLabel(HApplication.getInstance().getResourceString("HFileModule.Dialog.New.Height"));
			panel.add(label, constraints);

			constraints = new GridBagConstraints();
			constraints.gridx = 1;
			constraints.gridy = 3;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			constraints.fill = GridBagConstraints.BOTH;
			constraints.weighty = 100;
			constraints.weightx = 100;
			constraints.insets = insets;
			JTextField textHeight = new JTextField(new Integer(docHeight)
					.toString(), 4);
			panel.add(textHeight, constraints);

			boolean done = false;
			int result = JOptionPane.CANCEL_OPTION;
			// On OK, a blank name or a width or height that is not a positive integer shows an
			// error and sets done to false. The continue then goes to the next round of this while
			// loop rather than leaving the switch. Example: entering width 0 parses to 0, the
			// check throws NumberFormatException, and the dialog comes up again.
			while (!done)
			{
				done = true;
				result = JOptionPane.showOptionDialog(null, panel, HApplication.getInstance().getResourceString("HFileModule.Dialog.New.Title"), JOptionPane.OK_CANCEL_OPTION,  
						JOptionPane.QUESTION_MESSAGE, null, null, null);
				switch (result)
				{
				case JOptionPane.OK_OPTION:
					if (textName.getText().trim().length() == 0)
					{
						HUtilities.showError(HApplication.getInstance().getResourceString("HFileModule.Dialog.New.Err.NameIsNull"));
						done = false;
						continue;
					}
					// The name is stored before the numbers are checked. If the height fails,
					// docWidth may already hold the new value, but the dialog comes up again
					// anyway.
					docName = textName.getText().trim();
					try
					{
						docWidth = Integer.parseInt(textWidth.getText().trim());
						docHeight = Integer.parseInt(textHeight.getText()
								.trim());
						if ((docWidth <= 0) || (docHeight <= 0))
							throw new NumberFormatException();
					}
					catch (NumberFormatException e)
					{
						HUtilities.showError(HApplication.getInstance()
								.getResourceString(
										"HApplication.Exception.NumberIsInvalid"));
						done = false;
						continue;
					}
					break;
				// Cancel, closing the dialog and any other result all become CANCEL_OPTION, so the
				// caller only ever sees OK_OPTION or CANCEL_OPTION.
				default:
					result = JOptionPane.CANCEL_OPTION;
					break;
				}
			}
			return result;
		}
	}
}
