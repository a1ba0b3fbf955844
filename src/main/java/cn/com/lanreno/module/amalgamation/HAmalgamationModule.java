/*
 * Adds an image-menu entry that opens a modal dialog for combining several images into one. The
 * user fills a list with images loaded from files and picks a blend method from a combo box built
 * from the amalgamator array. Amalgamate layers the listed images in list order with that method
 * and shows the result in a scrollable label, and Open copies that result into a new document
 * window. The list model, combo box and result label are fields shared by the panel builder and
 * the button listeners, and they are cleared or rebuilt each time the dialog opens.
 */
package cn.com.lanreno.module.amalgamation;

import cn.com.lanreno.framework.HApplication;
import cn.com.lanreno.framework.HCommand;
import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HDocumentWindow;
import cn.com.lanreno.framework.HModule;
import cn.com.lanreno.framework.HPlatformFactory;
import cn.com.lanreno.framework.HUtilities;
import cn.com.lanreno.framework.HWindow;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.util.zip.GZIPInputStream;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;

public class HAmalgamationModule implements HModule
{
	public static HAmalgamationModule getInstance()
	{
		// Creates the single module instance on the first call and returns that same instance
		// afterwards.
		if ( instance == null ) instance = new HAmalgamationModule();
		return instance;
	}

	private HAmalgamationModule()
	{
	}

	public JMenuItem[] createMenuItem(int group)
	{
		JMenuItem[] ret = null;
		// Only the image group gets an entry; every other group yields null rather than an empty
		// array.
		if ( group == HApplication.IMAGE_GROUP ) {
			ret = new JMenuItem[1];
			ret[0] = new JMenuItem(
				HApplication.getInstance().getResourceString("HAmalgamationModule.MenuItem.Amalgamation"),
				HApplication.getInstance().getResourceString("HAmalgamationModule.MenuItemMnemonic.Amalgamation").charAt(0)
			);
			ret[0].addActionListener(new ActionListener() 
				{
					public void actionPerformed(ActionEvent evt)
					{
						showAmalgamationDialog();
					}
				}
			);
		} else {
			ret = null;
		}
		return ret;
	}

	public JButton[] createToolButton(int group)
	{
		return null;
	}

	public JToggleButton[] createPaletteButton(int group)
	{
		return null;
	}

	public HWindow[] registerWindow()
	{
		return null;
	}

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

	/**
	 * Lays out the dialog body on a grid: the source list and its Add/Remove buttons fill the left
	 * column across four rows, and the right side holds the result view, the method combo box and
	 * a card panel of per-method settings.
	 */
	private JPanel createAmalgamationPanel()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = null;
		Insets insets = new Insets(2, 2, 2, 2);
		JPanel left = new JPanel(new GridBagLayout());
		left.setPreferredSize(new Dimension(360, 530));
		// add source images list
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 100;
		c.weightx = 100;
		// The model is a shared field, so clearing it here makes each newly opened dialog start
		// with no source images.
		modelSourceImage.removeAllElements();
		JList list = new JList( modelSourceImage );
		list.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		left.add(new JScrollPane(list), c);
		// add button
		JPanel panelButton = new JPanel();
		JButton btnAdd = new JButton(HApplication.getInstance().getResourceString("HAmalgamationModule.Dialog.Add"));
		btnAdd.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent evt)
				{
					loadSourceImage();
				}
			}
		);
		JButton btnRemove = new JButton(HApplication.getInstance().getResourceString("HAmalgamationModule.Dialog.Remove"));
		btnRemove.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent evt)
				{
					// Remove acts only on the selected entry, so a click with nothing selected
					// does nothing.
					if ( list.getSelectedValue() != null ) {
						modelSourceImage.removeElement( list.getSelectedValue() );
					}
				}
			}
		);
		panelButton.add(btnAdd);
		panelButton.add(btnRemove);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.EAST;
		left.add(panelButton, c);
		// add sources list panel to main panel
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 4;
		c.insets = insets;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 100;
		c.weightx = 100;
		panel.add(left, c);
		// add amalgamated
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.insets = insets;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 100;
		c.weightx = 100;
		lblCombinedImage = new JLabel();
		scrollCombinedImage = new JScrollPane(lblCombinedImage);
		panel.add(scrollCombinedImage, c);
		// add method
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 2;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = insets;
		panel.add(new JLabel(HApplication.getInstance().getResourceString("HAmalgamationModule.Dialog.Method")), c);
		c = new GridBagConstraints();
		c.gridx = 2;
		c.gridy = 2;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = insets;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 100;
		// Each amalgamator returns a localized name from toString, which the combo box displays.
		// Selecting index 0 keeps the combo box in step with the card panel, which shows its first
		// added card at first.
		cmbMethod = new JComboBox(amalgamator);
		cmbMethod.setEditable(false);
		cmbMethod.setSelectedIndex(0);
		panel.add(cmbMethod, c);
		// add method parameter panel
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 3;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.insets = insets;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 100;
		CardLayout card = new CardLayout(2, 2);
		JPanel panelTip = new JPanel(card);
		JPanel p = null;
		// Each card is named by its index in the amalgamator array, e.g. "0" for the first, so the
		// combo box's selected index picks the matching settings card.
		for ( int i=0; i<amalgamator.length; i++ ) {
			p = amalgamator[i].createParameterPanel();
			panelTip.add(new Integer(i).toString(), p);
		}
		panelTip.setBorder(BorderFactory.createEtchedBorder());
		panel.add(panelTip, c);
		// add action listener
		cmbMethod.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent evt)
				{
					int i = cmbMethod.getSelectedIndex();
					// getSelectedIndex returns -1 when nothing is selected, so the card is
					// switched only for a real choice.
					if ( i >= 0 ) {
						card.show(panelTip, new Integer(i).toString());
					}
				}
			}
		);
		return panel;
	}

	private void loadSourceImage()
	{
		File[] files = HPlatformFactory.getInstance().showFileOpenChooser(true);
		if ( files != null && files.length > 0 ) {
			// Each chosen file is tried in turn; a failure on one file is reported and the loop
			// goes on to the next.
			for ( int i=0; i<files.length; i++ ) {
				String file = files[i].getAbsolutePath();
				String ext = HUtilities.getFileExtension(file);
				try {
					HDocument doc = null;
					// This comparison is case-sensitive, so only a lowercase mjb extension is read
					// as a gzip-compressed serialized HDocument; any other file goes to the
					// HDocument constructor.
					if ( ext.equals("mjb") ) {
						try (FileInputStream fin = new FileInputStream(file)) {
							ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(fin));
							// The filter is set before readObject so that it applies to the whole
							// deserialization.
							in.setObjectInputFilter(HDocument.FILE_FILTER);
							doc = (HDocument)in.readObject();
							in.close();
						}
					} else {
						doc = new HDocument(file);
					}
					// Only the document's original image is kept, wrapped in an ImageIcon; the
					// Amalgamate action casts each list entry back to ImageIcon.
					modelSourceImage.addElement(new ImageIcon(doc.getOriginalImage()));
				} catch (Exception e) {
					// A missing file gets the not-found message, and any other exception,
					// including a failed cast, gets the illegal-format message; the file path
					// follows either message.
					HUtilities.showError(HApplication.getInstance().getResourceString(e instanceof FileNotFoundException
						? "HApplication.Exception.FileNotFound" : "HApplication.Exception.IllegalFileFormat") + "：" + file);
				}
			}
		}
	}

	private void showAmalgamationDialog()
	{
		// A new dialog and panel are built on every menu click; with a null owner, Swing gives the
		// dialog its shared hidden frame.
		final JDialog dialog = new JDialog((Frame)null, HApplication.getInstance().getResourceString("HAmalgamationModule.Dialog.Title"));
		Insets insets = new Insets(2, 2, 2, 2);
		GridBagConstraints c = null;
		// add main panel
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
		panel.add(createAmalgamationPanel(), c);
		// add button panel
		JButton btnAmalgamate = new JButton(HApplication.getInstance().getResourceString("HAmalgamationModule.Dialog.Amalgamate"));
		btnAmalgamate.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent evt)
				{
					int n = modelSourceImage.getSize();
					// amalgamateImages returns null for fewer than two images, so the click is
					// ignored in that case.
					if ( n < 2 ) return;
					HAmalgamator am = (HAmalgamator)cmbMethod.getSelectedItem();
					if ( am == null ) return;
					dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// List order is layering order: the first entry becomes the background and
					// each later entry is blended onto the running result.
					Image[] image = new Image[n];
					for ( int i=0; i<n; i++ ) {
						image[i] = ((ImageIcon)modelSourceImage.getElementAt(i)).getImage(); 
					}
					Image result = am.amalgamateImages(image);
					lblCombinedImage.setIcon(new ImageIcon(result));
					// The preferred size is set to the result's size so the scroll pane can scroll
					// over an image larger than its view; revalidate then lays it out again.
					lblCombinedImage.setPreferredSize(new Dimension(result.getWidth(null), result.getHeight(null)));
					scrollCombinedImage.revalidate();
					dialog.setCursor(null);
				}
			}
		);
		JButton btnOpen = new JButton(HApplication.getInstance().getResourceString("HAmalgamationModule.Dialog.Open"));
		btnOpen.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					// When the application refuses another document window, the click does
					// nothing.
					if ( !HApplication.getInstance().canAddHDocumentWindow(false) ) return;
					ImageIcon img = (ImageIcon)lblCombinedImage.getIcon();
					if ( img != null ) {
						// The new window takes the result's size and the current default document
						// name; createNextDefaultDocumentName is then called so the next document
						// gets another name.
						HDocumentWindow win = new HDocumentWindow(HApplication.getInstance().getDefaultDocumentName(), img.getIconWidth(), img.getIconHeight());
						HApplication.getInstance().createNextDefaultDocumentName();
						HApplication.getInstance().addHDocumentWindow(win);
						win.getHDocument().setOriginalImage(img.getImage());
						win.getHDocument().addCommandToHistroy(new HCommand(){});
						dialog.requestFocus();
					}
				}
			}
		);
		JButton btnClose = new JButton(HApplication.getInstance().getResourceString("HAmalgamationModule.Dialog.Close"));
		btnClose.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent evt)
				{
					dialog.dispose();
				}
			}
		);
		JPanel panelButton = new JPanel();
		panelButton.add(btnAmalgamate);
		panelButton.add(btnOpen);
		panelButton.add(btnClose);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.insets = insets;
		c.anchor = GridBagConstraints.EAST;
		panel.add(panelButton, c);
		// add to dialog
		dialog.getContentPane().add(panel, BorderLayout.CENTER);
		// Because the dialog is modal, setVisible blocks the menu action until the dialog is
		// closed.
		dialog.setModal(true);
		dialog.pack();
		HUtilities.locateWindowAtCenter(dialog);
		dialog.setVisible(true);
	}

	/**
	 * Each entry is a shared singleton, and the array order sets both the combo box order and the
	 * card names.
	 */
	private HAmalgamator[] amalgamator = new HAmalgamator[]{
			HProportionmentAmalgamator.getInstance(), HAddAmalgamator.getInstance(), HSubtractAmalgamator.getInstance(), 
			HMultiplyAmalgamator.getInstance(), HAndAmalgamator.getInstance(), HOrAmalgamator.getInstance(), 
			HDifferenceAmalgamator.getInstance(), HDarkestAmalgamator.getInstance(), HLightestAmalgamator.getInstance()
	};

	/**
	 * Holds ImageIcon entries: loadSourceImage fills it, each panel build empties it, and the
	 * Amalgamate action reads it.
	 */
	private DefaultListModel modelSourceImage = new DefaultListModel();
	/**
	 * These three stay null until the first panel is built; the dialog's button listeners read
	 * them.
	 */
	private JComboBox cmbMethod = null;
	private JLabel lblCombinedImage = null;
	private JScrollPane scrollCombinedImage = null;
	private static HAmalgamationModule instance = null;
}
