/*
 * Builds and runs the annotation frame, which has three tabs: text, icons and a colour readout for
 * the dropper. The text style lives in four fields: font, colour, background and a flag for
 * drawing the background. These are read from the preferences at construction, changed by the text
 * tab's controls, previewed in a sample field and copied into each new text object. The text and
 * icon tabs add objects to the active document and record an undo command for each one, while the
 * dropper tool sends sampled pixels in through setDropperValue. The style, the selected icon and
 * the frame position are written back to the preferences when the frame is closed or released.
 */
package cn.com.lanreno.module.annotation;

import cn.com.lanreno.framework.HApplication;
import cn.com.lanreno.framework.HCommand;
import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HDocumentWindow;
import cn.com.lanreno.framework.HPlatformFactory;
import cn.com.lanreno.framework.HPreference;
import cn.com.lanreno.framework.HUtilities;
import cn.com.lanreno.framework.HWindow;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 绘图，图示，图标，文本标注的窗口界面
 */
public class HAnnotationWindow implements HWindow {
	/**
	 * Current text style; all four fields are non-null after construction, because each missing
	 * preference falls back to a default, and updateTextSample reads all of them.
	 */
	private Font textFont = null;
	private Color textColor = null;
	private Color textBackground = null;
	private Boolean textDrawBackground = null;

	/**
	 * 初始化UI界面
	 */
	public HAnnotationWindow() {
		// Only a null preference triggers the fallback; a stored value of another type would fail
		// the cast.
		textFont = (Font) HPreference.getInstance().get(
				"HAnnotationModule.Text.Font");
		if (textFont == null)
			textFont = new Font("SansSerif", Font.PLAIN, 24);
		textColor = (Color) HPreference.getInstance().get(
				"HAnnotationModule.Text.Color");
		if (textColor == null)
			textColor = new Color(0, 0, 0);
		textBackground = (Color) HPreference.getInstance().get(
				"HAnnotationModule.Text.Background");
		if (textBackground == null)
			textBackground = new Color(255, 255, 255);
		textDrawBackground = (Boolean) HPreference.getInstance().get(
				"HAnnotationModule.Text.DrawBackground");
		if (textDrawBackground == null)
			textDrawBackground = new Boolean(true);

		// The frame must exist before updateTextSample runs at the end, because that method packs
		// the frame and reads its background.
		window = new JFrame(HApplication.getInstance().getResourceString(
				"HAnnotationModule.Window.Title"));
		window.setIconImage(new ImageIcon(getClass().getResource(
				"res/annotation.gif")).getImage());
		//设置窗口关闭时的操作
		window.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		// Closing hides the frame rather than disposing it, so the menu can show the same frame
		// again; settings are saved first, and the module is told so that its menu check box is
		// cleared.
		window.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				saveUISettings();
				window.setVisible(false);
				HAnnotationModule.getInstance().update();
			}
		});
		// With no saved position, the frame sits 400 pixels left of the screen's right edge and
		// 118 pixels down, e.g. x = 1520 on a screen 1920 pixels wide.
		Dimension ds = Toolkit.getDefaultToolkit().getScreenSize();
		Point p = (Point) HPreference.getInstance().get(
				"HAnnotationModule.Window.Location");
		if (p != null)
			window.setLocation(p);
		else
			window.setLocation(ds.width - 400, 118);

		// The component fields declared at the end of the class are initialised before this
		// constructor body runs, so the panel builders can lay them out and wire them.
		JTabbedPane palette = new JTabbedPane();
		palette.add(createTextPanel(), HApplication.getInstance()
				.getResourceString("HAnnotationModule.Window.Tab.Text"));
		palette.add(createIconPanel(), HApplication.getInstance()
				.getResourceString("HAnnotationModule.Window.Tab.Icon"));
		palette.add(createPaintPanel(), HApplication.getInstance()
				.getResourceString("HAnnotationModule.Window.Tab.Paint"));

		window.getContentPane().add(palette, "Center");

		// Applies the loaded style to the sample before the first pack, so the frame is sized for
		// it.
		updateTextSample();
		window.pack();
		window.setResizable(false);
		window.setVisible(true);
	}

	/**
	 * Reports the window as active whatever its visibility.
	 */
	public boolean isActivated() {
		return true;
	}

	public String getTitle() {
		return window.getTitle();
	}

	/**
	 * 获得图标，绘图，图标，文本标注显示窗口是不是可见
	 */
	public boolean isVisible() {
		return window.isVisible();
	}

	/**
	 * 设置图标，绘图，图标，文本标注显示窗口是不是可见
	 */
	public void setVisible(boolean v) {
		if (v)
			window.setVisible(true);
		else
			window.setVisible(false);
	}

	/**
	 * 保存当前文本的属性
	 */
	private void saveUISettings() {
		// Writes under the same keys that the constructor and createIconPanel read, so a new
		// window restores this state; getSelectedIndex gives -1 when no icon is selected.
		HPreference.getInstance().put("HAnnotationModule.Text.Font", textFont);
		HPreference.getInstance()
				.put("HAnnotationModule.Text.Color", textColor);
		HPreference.getInstance().put("HAnnotationModule.Text.Background",
				textBackground);
		HPreference.getInstance().put("HAnnotationModule.Text.DrawBackground",
				textDrawBackground);
		HPreference.getInstance().put("HAnnotationModule.Icon.SelectedIndex",
				new Integer(listIcon.getSelectedIndex()));
		HPreference.getInstance().put("HAnnotationModule.Window.Location",
				HPlatformFactory.getInstance().getWindowLocation(window));
	}

	/**
	 * 释放资源，关闭窗口
	 */
	public boolean release() {
		// Settings are saved only while the frame is visible, because closing already saved them
		// when it was hidden; the frame is then disposed and the reference dropped, so no method
		// that uses window can run after this.
		if (window.isVisible())
			saveUISettings();
		window.dispose();
		window = null;
		return true;
	}

	/**
	 * 设置当前dropper的参数
	 */
	protected void setDropperValue(Color color, int x, int y) {
		// Fills the paint tab's readout with the three 0 to 255 channel values as decimal text and
		// the sampled coordinates, and paints the swatch in the colour.
		paintDropperRed.setText(new Integer(color.getRed()).toString());
		paintDropperGreen.setText(new Integer(color.getGreen()).toString());
		paintDropperBlue.setText(new Integer(color.getBlue()).toString());
		paintDropperX.setText(new Integer(x).toString());
		paintDropperY.setText(new Integer(y).toString());
		paintDropperColor.setBackground(color);
	}

	/**
	 * 创建ICON面板
	 */
	private JPanel createIconPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		// Loads 134 icons; each file under res/icons/ is named by its 1-based number formatted
		// with the zero-padded pattern %03d, e.g. i = 0 asks for number 1.
		ImageIcon[] icons = new ImageIcon[134];
		HUtilities.Format f = new HUtilities.Format("%03d");
		for (int i = 0; i < 134; i++) {
			icons[i] = new ImageIcon(getClass().getResource(
					"res/icons/" + f.format(i + 1) + ".gif"));
		}
		listIcon.setListData(icons);
		listIcon.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Shows three rows; the scroll pane reaches the rest.
		listIcon.setVisibleRowCount(3);

		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weighty = 100;
		c.weightx = 100;
		c.fill = GridBagConstraints.BOTH;
		panel.add(new JScrollPane(listIcon), c);

		// Restores the last selection and scrolls to it; with no saved index the first icon is
		// selected, so Add has an icon to use from the start.
		Integer iconIndex = (Integer) HPreference.getInstance().get(
				"HAnnotationModule.Icon.SelectedIndex");
		if (iconIndex != null) {
			listIcon.setSelectedIndex(iconIndex.intValue());
			listIcon.ensureIndexIsVisible(iconIndex.intValue());
		} else
			listIcon.setSelectedIndex(0);

		// A double click adds the selected icon, the same as the Add button.
		listIcon.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				if (evt.getClickCount() == 2)
					addIconToHDocument();
			}
		});

		JButton btnAdd = new JButton(HApplication.getInstance()
				.getResourceString("HAnnotationModule.Window.Icon.Add"));
		btnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addIconToHDocument();
			}
		});
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		panel.add(btnAdd, c);
		return panel;
	}

	/**
	 * 创建取色面板
	 */
	private JPanel createPaintPanel() {
		// Lays out five label and value rows (red, green, blue, x, y) in columns 0 and 1. A swatch
		// spans rows 0 to 3 in column 2. A weighted empty filler below takes any extra space, so
		// the rows stay together at the top.
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints c = null;
		JLabel label = null;
		Insets insets = new Insets(2, 2, 2, 2);

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = insets;
		c.anchor = GridBagConstraints.EAST;
		label = new JLabel(HApplication.getInstance().getResourceString(
				"HAnnotationModule.Window.Paint.Red"));
		panel.add(label, c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = insets;
		panel.add(paintDropperRed, c);

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = insets;
		c.anchor = GridBagConstraints.EAST;
		label = new JLabel(HApplication.getInstance().getResourceString(
				"HAnnotationModule.Window.Paint.Green"));
		panel.add(label, c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = insets;
		panel.add(paintDropperGreen, c);

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = insets;
		c.anchor = GridBagConstraints.EAST;
		label = new JLabel(HApplication.getInstance().getResourceString(
				"HAnnotationModule.Window.Paint.Blue"));
		panel.add(label, c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 2;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = insets;
		panel.add(paintDropperBlue, c);

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 3;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = insets;
		c.anchor = GridBagConstraints.EAST;
		label = new JLabel(HApplication.getInstance().getResourceString(
				"HAnnotationModule.Window.Paint.X"));
		panel.add(label, c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 3;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = insets;
		panel.add(paintDropperX, c);

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 4;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = insets;
		c.anchor = GridBagConstraints.EAST;
		label = new JLabel(HApplication.getInstance().getResourceString(
				"HAnnotationModule.Window.Paint.Y"));
		panel.add(label, c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 4;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = insets;
		panel.add(paintDropperY, c);

		c = new GridBagConstraints();
		c.gridx = 2;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 4;
		// The swatch has a fixed 50 by 50 size, because it has no content to size it.
		paintDropperColor.setPreferredSize(new Dimension(50, 50));
		paintDropperColor.setBorder(BorderFactory.createRaisedBevelBorder());
		panel.add(paintDropperColor, c);
		// Shows black at 0, 0 until the dropper reports a real sample.
		setDropperValue(Color.black, 0, 0);

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 5;
		c.gridwidth = 3;
		c.gridheight = 3;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 100;
		c.weightx = 100;
		panel.add(new JPanel(), c);
		return panel;
	}

	/**
	 * 创建文本面板
	 */
	private JPanel createTextPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints constraints = null;

		Insets insets = new Insets(2, 2, 2, 2);

		// Rows 0 to 4 edit the text style; each control sets it and refreshes the sample.
		JComboBox<String> fontFamily = new JComboBox<String>(HPlatformFactory.getInstance().getAvailableFontFamilyNames());
		// The controls start from the loaded style, so the first change does not reset the other
		// parts of it.
		fontFamily.setSelectedItem(textFont.getFamily());
		// Allows sizes from 1 to 500 in steps of 1, starting at the loaded font size.
		JSpinner fontSize = new JSpinner(new SpinnerNumberModel(textFont.getSize(), 1, 500, 1));
		JCheckBox bold = new JCheckBox(text("Label.Bold"), textFont.isBold());
		JCheckBox italic = new JCheckBox(text("Label.Italic"), textFont.isItalic());
		JCheckBox drawBackground = new JCheckBox(text("Label.DrawBackground"), textDrawBackground);
		// Any change rebuilds the whole font from all the controls; the style flags are ORed
		// together, e.g. bold and italic give Font.BOLD | Font.ITALIC, and neither gives 0, a
		// plain font.
		ActionListener style = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				textFont = new Font((String) fontFamily.getSelectedItem(), (bold.isSelected() ? Font.BOLD : 0)
						| (italic.isSelected() ? Font.ITALIC : 0), (Integer) fontSize.getValue());
				textDrawBackground = drawBackground.isSelected();
				updateTextSample();
			}
		};
		fontFamily.addActionListener(style);
		// A JSpinner fires change events, not action events, so it forwards to the same listener;
		// that listener ignores its event argument, so null is passed.
		fontSize.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				style.actionPerformed(null);
			}
		});
		bold.addActionListener(style);
		italic.addActionListener(style);
		drawBackground.addActionListener(style);
		textColorButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// showDialog returns null when the dialog is cancelled, and that keeps the
				// previous colour.
				Color c = JColorChooser.showDialog(window, text("Color.Title"), textColor);
				textColor = c != null ? c : textColor;
				updateTextSample();
			}
		});
		textBackgroundButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color c = JColorChooser.showDialog(window, text("Background.Title"), textBackground);
				textBackground = c != null ? c : textBackground;
				updateTextSample();
			}
		});
		// The buttons have no label, so each gets a fixed 40 by 20 size; updateTextSample sets
		// their backgrounds to the two colours.
		textColorButton.setPreferredSize(new Dimension(40, 20));
		textColorButton.setToolTipText(text("Color.Title"));
		textBackgroundButton.setPreferredSize(new Dimension(40, 20));
		textBackgroundButton.setToolTipText(text("Background.Title"));
		int east = GridBagConstraints.EAST, west = GridBagConstraints.WEST, none = GridBagConstraints.NONE;
		// The GridBagConstraints arguments are gridx, gridy, gridwidth, gridheight, weightx,
		// weighty, anchor, fill, insets, ipadx and ipady; the sample in row 3 spans all four
		// columns.
		panel.add(new JLabel(text("Label.Font")), new GridBagConstraints(0, 0, 1, 1, 0, 0, east, none, insets, 0, 0));
		panel.add(fontFamily, new GridBagConstraints(1, 0, 3, 1, 0, 0, west, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		panel.add(new JLabel(text("Label.Size")), new GridBagConstraints(0, 1, 1, 1, 0, 0, east, none, insets, 0, 0));
		panel.add(fontSize, new GridBagConstraints(1, 1, 1, 1, 0, 0, west, none, insets, 0, 0));
		panel.add(bold, new GridBagConstraints(2, 1, 1, 1, 0, 0, west, none, insets, 0, 0));
		panel.add(italic, new GridBagConstraints(3, 1, 1, 1, 0, 0, west, none, insets, 0, 0));
		panel.add(new JLabel(text("Label.Color")), new GridBagConstraints(0, 2, 1, 1, 0, 0, east, none, insets, 0, 0));
		panel.add(textColorButton, new GridBagConstraints(1, 2, 1, 1, 0, 0, west, none, insets, 0, 0));
		panel.add(drawBackground, new GridBagConstraints(2, 2, 1, 1, 0, 0, west, none, insets, 0, 0));
		panel.add(textBackgroundButton, new GridBagConstraints(3, 2, 1, 1, 0, 0, west, none, insets, 0, 0));
		panel.add(textSample, new GridBagConstraints(0, 3, 4, 1, 0, 0, west, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		panel.add(new JLabel(text("Label.Text")), new GridBagConstraints(0, 4, 4, 1, 0, 0, west, none, insets, 0, 0));

		// The text area is the only weighted cell, so it takes all the extra space when the panel
		// grows.
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 5;
		constraints.gridwidth = 4;
		constraints.gridheight = 1;
		constraints.insets = insets;
		constraints.weighty = 100;
		constraints.weightx = 100;
		constraints.fill = GridBagConstraints.BOTH;
		panel.add(new JScrollPane(textContent), constraints);

		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 6;
		constraints.gridwidth = 2;
		constraints.gridheight = 1;
		constraints.insets = insets;
		constraints.anchor = GridBagConstraints.WEST;
		JButton btn = new JButton(HApplication.getInstance()
				.getResourceString("HAnnotationModule.Window.Text.Button.Add"));
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Empty text adds nothing, and non-empty text still needs an active document
				// window.
				if (textContent.getText().length() > 0) {
					HDocumentWindow win = HApplication.getInstance()
							.getActiveHDocumentWindow();
					if (win != null) {
						HDocument doc = win.getHDocument();
						HTextAnnotationObj obj = new HTextAnnotationObj(doc);
						// The style is set before the text, which sizes the box by the font.
						obj.setFont(textFont);
						obj.setColor(textColor);
						obj.setBackgroundColor(textBackground);
						obj.setDrawBackground(textDrawBackground);
						obj.setText(textContent.getText());
						// The object is added and the document updated, and then a command is
						// recorded so that undo removes the object and redo adds it again.
						doc.addHDrawObj(obj);
						doc.update();
						doc.addCommandToHistroy(new HAddTextAnnotationCommand(
								obj));
					}
				}
			}
		});
		panel.add(btn, constraints);

		return panel;
	}

	/**
	 * 把当前选中图标添加到HDocument
	 */
	private void addIconToHDocument() {
		// Does nothing without an active document window, a document in it and a selected icon;
		// otherwise the icon's image becomes a new object, recorded for undo in the same way as
		// text.
		HDocumentWindow win = HApplication.getInstance()
				.getActiveHDocumentWindow();
		if (win != null) {
			HDocument doc = win.getHDocument();
			ImageIcon icon = (ImageIcon) listIcon.getSelectedValue();
			if (doc != null && icon != null) {
				HIconAnnotationObj obj = new HIconAnnotationObj(doc);
				obj.setImage(icon.getImage());
				doc.addHDrawObj(obj);
				doc.update();
				doc.addCommandToHistroy(new HAddAnnotationCommand(obj));
			}
		}
	}

	/**
	 * 更新文本的显示样式
	 */
	private void updateTextSample() {
		// The sample reads the text area only when this method runs, which happens at construction
		// and on each style change.
		if (textContent.getText().length() > 0)
			textSample.setText(textContent.getText());
		else
			textSample.setText(HApplication.getInstance().getResourceString(
					"HAnnotationModule.Window.Text.DefaultSample"));
		textSample.setFont(textFont);
		textSample.setForeground(textColor);
		textColorButton.setBackground(textColor);
		textBackgroundButton.setBackground(textBackground);
		// With the background flag off, the sample takes the frame's own background colour.
		if (textDrawBackground)
			textSample.setBackground(textBackground);
		else
			textSample.setBackground(window.getBackground());
		// Repacks because a new font size changes the sample's preferred height.
		window.pack();
	}

	// Paint Panel
	private JFrame window = null;
	/**
	 * Dropper readout, filled by setDropperValue.
	 */
	private JLabel paintDropperRed = new JLabel();
	private JLabel paintDropperGreen = new JLabel();
	private JLabel paintDropperBlue = new JLabel();
	private JLabel paintDropperX = new JLabel();
	private JLabel paintDropperY = new JLabel();
	private JPanel paintDropperColor = new JPanel();

	// Text Panel
	private JTextArea textContent = new JTextArea();
	/**
	 * Preview of the current style, rewritten on every updateTextSample.
	 */
	private JTextField textSample = new JTextField();
	private JButton textColorButton = new JButton();
	private JButton textBackgroundButton = new JButton();

	/** A resource string under HAnnotationModule.Window.Text. */
	private static String text(String key) {
		// Prefixes the key so the text tab's resource names share one namespace, e.g. Label.Bold
		// looks up HAnnotationModule.Window.Text.Label.Bold.
		return HApplication.getInstance().getResourceString("HAnnotationModule.Window.Text." + key);
	}

	// Icon Panel
	private JList listIcon = new JList();

	/**
	 * 添加注解 Undo/Redo Command
	 */
	private class HAddAnnotationCommand extends HCommand {
		/**
		 * execute adds the object again on redo and unexecute removes it, each working on the
		 * document passed in.
		 */
		HAnnotationObj object = null;

		public HAddAnnotationCommand(HAnnotationObj obj) {
			object = obj;
		}

		public void execute(HDocument doc) {
			doc.addHDrawObj(object);
		}

		public void unexecute(HDocument doc) {
			doc.removeHDrawObj(object);
		}
	}

	private class HAddTextAnnotationCommand extends HCommand {
		/**
		 * The same add and remove behaviour, for a text object.
		 */
		HTextAnnotationObj object = null;

		public HAddTextAnnotationCommand(HTextAnnotationObj obj) {
			object = obj;
		}

		public void execute(HDocument doc) {
			doc.addHDrawObj(object);
		}

		public void unexecute(HDocument doc) {
			doc.removeHDrawObj(object);
		}
	}
}
