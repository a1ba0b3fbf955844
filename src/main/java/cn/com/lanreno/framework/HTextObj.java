/*
 * An abstract drawable object that paints one line of text inside a rectangle of its document,
 * with an optional filled background and border and an optional underline, and offers a Swing
 * dialog for editing its look. Setting the text measures it with a graphics context and grows the
 * object's position rectangle, converted from image pixels to annotation units, so the text fits.
 * Drawing maps the rectangle's corners to canvas coordinates, fills the background, then clips and
 * aligns the text before adding the border and the selection handles. The style fields are
 * transient and are written by hand after default serialization, in a fixed order that reading
 * must mirror. The property dialog previews choices in a text field and copies them back only when
 * OK is pressed.
 */
package cn.com.lanreno.framework;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * 文字图形对象抽象类
 */
public abstract class HTextObj extends HDrawObj implements Serializable {

	/**
	 * 文字左对齐
	 */
	protected final static int TEXT_ALIGN_LEFT = 0;

	/**
	 * 文字居中对齐
	 */
	protected final static int TEXT_ALIGN_CENTER = 1;

	/**
	 * 文字右对齐
	 */
	protected final static int TEXT_ALIGN_RIGHT = 2;

	/**
	 * Must stay unchanged for streams written with this value to keep deserializing into this
	 * class.
	 */
	private static final long serialVersionUID = 1973121418L;

	/**
	 * 背景色
	 */
	protected transient Color backgroundColor;

	/**
	 * 是否绘制背景的标志
	 */
	protected transient boolean drawBackground;

	/**
	 * 是否显示下划线的标志
	 */
	protected transient boolean drawUnderline;

	/**
	 * 字体
	 */
	protected transient Font font;

	/**
	 * 对齐方式
	 */
	protected transient int align;

	/**
	 * 文字
	 */
	protected transient String text;

	/**
	 * 是否可以修改文字内容的标志
	 *
	 * @return 是否可以修改文字内容
	 */
	protected boolean canChangeTextProperty()
	{
		// Subclasses can override this to return false, which makes the dialog's content field
		// read-only.
		return true;
	}

	/**
	 * 设置背景色
	 *
	 * @param bg 背景色
	 */
	public void setBackgroundColor(final Color bg)
	{
		backgroundColor = bg;
	}

	/**
	 * 设置是否绘制背景
	 *
	 * @param b 是否绘制背景的标志
	 */
	public void setDrawBackground(final boolean b)
	{
		drawBackground = b;
	}

	/**
	 * 设置是否绘制下划线
	 *
	 * @param b 是否绘制下划线
	 */
	public void setDrawUnderline(final boolean b)
	{
		drawUnderline = b;
	}

	/**
	 * 设置字体
	 *
	 * @param f 字体
	 */
	public void setFont(final Font f)
	{
		font = f;
	}

	/**
	 * 设置文字
	 *
	 * @param t 文字
	 */
	public void setText(final String t)
	{
		// With no document window there is no graphics context, so the text is stored without
		// resizing the object.
		Graphics g = null;
		if (document.getHDocumentWindow() != null) {
			g = document.getHDocumentWindow().getGraphicsContext();
		}
		setText(t, g);
	}

	/**
	 * 设置文字
	 *
	 * @param t 文字
	 * @param g 图形上下文
	 */
	public void setText(final String t, final Graphics g)
	{
		// The text is always stored, but the rectangle is resized only when text, document and
		// graphics context are all present.
		text = t;
		if ((text != null) && (document != null) && (g != null)) {
			final FontMetrics fm = g.getFontMetrics(font);
			final Point textSize = HObjectPool.getPoint();
			final HPlatformFactory.HPoint annotationSize = HObjectPool.getHPoint();
			// Adds 4 pixels of width and 2 of height as padding; for example, a string 60 pixels
			// wide with ascent 12 and descent 3 needs 64 by 17 image pixels.
			textSize.x = fm.stringWidth(text) + 4;
			textSize.y = fm.getAscent() + fm.getDescent() + 2;
			// The measured size is in image pixels and is converted into annotation units before
			// it is compared with the position rectangle.
			HPlatformFactory.getInstance().transformImage2Annotation(document, textSize, annotationSize);
			// The rectangle only grows: each side becomes the larger of the needed size and its
			// current absolute value, so a negative width or height ends up positive.
			position.width = Math.max(annotationSize.x, Math.abs(position.width));
			position.height = Math.max(annotationSize.y, Math.abs(position.height));
			// The context passed in is disposed here, so callers must not draw with it after this
			// call.
			g.dispose();
			// Each point taken from the pool is handed back once the sizes have been applied.
			HObjectPool.releasePoint(textSize);
			HObjectPool.releaseHPoint(annotationSize);
		}
	}

	/**
	 * 设置对齐方式
	 *
	 * @param align 对齐方式
	 */
	public void setTextAlign(final int align)
	{
		this.align = align;
	}

	/**
	 * 公共构造函数
	 */
	public HTextObj(final HDocument doc)
	{
		super(doc);
		// Defaults are a white filled background with no underline, 13-point plain SansSerif, no
		// text and centred alignment.
		backgroundColor = new Color(255, 255, 255);
		drawBackground = true;
		drawUnderline = false;
		font = new Font("SansSerif", Font.PLAIN, 13);
		text = null;
		align = TEXT_ALIGN_CENTER;
	}

    /**
     * 克隆
     *
     * @return 克隆出来的对象
     */
    public Object clone()
    {
        // Gives the clone its own Color and Font built from the RGB values and from the name,
        // style and size, and a separate String when text is set.
        final HTextObj obj = (HTextObj) super.clone();
        obj.backgroundColor = new Color(backgroundColor.getRed(), backgroundColor.getGreen(), backgroundColor.getBlue());
        obj.font = new Font(font.getName(), font.getStyle(), font.getSize());
        obj.text = (text == null) ? null : new String(text);
        return obj;
    }

	/**
	 * 反序列化
	 *
	 * @param in 对象输入流
	 * @throws IOException            I/O错误
	 * @throws ClassNotFoundException 类未找到
	 */
	private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		// The transient fields are not covered by the default mechanism, so they are read here in
		// exactly the order writeObject writes them.
		in.defaultReadObject();
		backgroundColor = (Color) in.readObject();
		drawBackground = in.readBoolean();
		font = (Font) in.readObject();
		text = (String) in.readObject();
		align = in.readInt();
		// Written last, so a file saved before it was kept reads as no underline.
		try {
			drawUnderline = in.readBoolean();
		} catch (EOFException e) {
			drawUnderline = false;
		}
	}

	/**
	 * 序列化
	 *
	 * @param out 对象输出流
	 * @throws IOException I/O错误
	 */
	private void writeObject(final ObjectOutputStream out) throws IOException
	{
		// Default serialization skips these transient fields, so each is written explicitly; any
		// change to this order must also be made in readObject.
		out.defaultWriteObject();
		out.writeObject(backgroundColor);
		out.writeBoolean(drawBackground);
		out.writeObject(font);
		out.writeObject(text);
		out.writeInt(align);
		out.writeBoolean(drawUnderline);
	}

	/**
	 * 绘制图形对象
	 *
	 * @param g      图形上下文
	 * @param width  绘制宽度
	 * @param height 绘制高度
	 */
	public void drawOn(final Graphics g, final int width, final int height)
	{
		final HPlatformFactory.HPoint annotationPos = HObjectPool.getHPoint();
		final Point topLeft = HObjectPool.getPoint();
		final Point bottomRight = HObjectPool.getPoint();
		int x = 0;
		int y = 0;
		int w = 0;
		int h = 0;

		// Both corners of the rectangle are converted separately because the rectangle may have
		// negative width or height.
		annotationPos.x = position.x;
		annotationPos.y = position.y;
		HPlatformFactory.getInstance().transformAnnotation2Canvas(document, width, height, annotationPos, topLeft);
		annotationPos.x = position.x + position.width;
		annotationPos.y = position.y + position.height;
		HPlatformFactory.getInstance().transformAnnotation2Canvas(document, width, height, annotationPos, bottomRight);
		// Taking the minimum and the absolute difference gives a normal box with non-negative size
		// whichever corner lies up or to the left.
		x = Math.min(topLeft.x, bottomRight.x);
		y = Math.min(topLeft.y, bottomRight.y);
		w = Math.abs(bottomRight.x - topLeft.x);
		h = Math.abs(topLeft.y - bottomRight.y);

		// The background is filled before the text so the text draws over it.
		if (drawBackground) {
			g.setColor(backgroundColor);
			g.fill3DRect(x, y, w, h, true);
		}

		if ((text != null) && (font != null)) {
			g.setColor(color);

			// The previous clip is saved so that limiting the text to the box does not affect
			// later drawing on the same context.
			final Rectangle oldClip = g.getClipBounds();
			g.setClip(x, y, w, h);
			if (font != null) {
				g.setFont(font);
			}
			final FontMetrics fm = g.getFontMetrics();
			int cx = 0;
			int cy = 0;
			final int cw = fm.stringWidth(text);
			// An alignment value outside the three constants leaves cx at 0.
			switch (align) {
			case TEXT_ALIGN_LEFT :
				cx = x;
				break;

			case TEXT_ALIGN_CENTER :
				// Centres the text in the box; with x=10, w=100 and text 40 wide, cx = 10 + 30 =
				// 40. When the text is wider than the box, cx stays at x so the start of the text
				// remains visible.
				cx = Math.max(x, x + (w - cw) / 2);
				break;

			case TEXT_ALIGN_RIGHT :
				// Text wider than the box starts left of x and its left part is cut off by the
				// clip.
				cx = x + w - cw;
				break;
			}
			// Places the baseline so the text is vertically centred; with y=20, h=30, ascent 12
			// and descent 3, cy = 20 + 12 + 7 = 39. A box shorter than the text puts the baseline
			// at y + ascent.
			cy = y + fm.getAscent() + Math.max((h - fm.getAscent() - fm.getDescent()) / 2, 0);
			g.drawString(text, cx, cy);
			if (drawUnderline) {
				// The underline runs along the baseline across the measured text width.
				g.drawLine(cx, cy, cx + cw, cy);
			}
			// If there was no earlier clip, the clip is cleared instead of being set to a
			// rectangle.
			if (oldClip != null) {
				g.setClip(oldClip.x, oldClip.y, oldClip.width, oldClip.height);
			} else {
				g.setClip(null);
			}
		}

		// The border is drawn only with the background and after the text, so the text never
		// covers it.
		if (drawBackground) {
			g.drawRect(x, y, w, h);
		}

		// Handles are drawn last so they sit on top of the text and the background.
		if (isSelected()) {
			drawHandleOn(g, width, height);
		}

		// The three pooled points are handed back in every drawing pass.
		HObjectPool.releaseHPoint(annotationPos);
		HObjectPool.releasePoint(topLeft);
		HObjectPool.releasePoint(bottomRight);
	}

	/**
	 * 显示属性对话框，设置属性
	 */
	public void setProperty()
	{
		// The grid has colour and handle settings in columns 0 and 1, font and alignment settings
		// in columns 2 and 3, and full-width rows 5 to 7 for the background switch, the content
		// field and the default-property box.
		final JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = null;
		JLabel label = null;
		final Insets insets = new Insets(5, 5, 5, 5);

		// 颜色
		label = new JLabel(HApplication.getInstance().getResourceString("HTextObj.Dialog.Property.ForeColor"));
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.EAST;
		c.insets = insets;
		panel.add(label, c);

		final JPanel panelColor = new JPanel();
		panelColor.setPreferredSize(new Dimension(25, 25));
		panelColor.setBorder(BorderFactory.createRaisedBevelBorder());
		panelColor.setBackground(color);
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = insets;
		panel.add(panelColor, c);

		// 背景色
		label = new JLabel(HApplication.getInstance().getResourceString("HTextObj.Dialog.Property.BackgroundColor"));
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.EAST;
		c.insets = insets;
		panel.add(label, c);

		final JPanel panelBackgroundColor = new JPanel();
		panelBackgroundColor.setPreferredSize(new Dimension(25, 25));
		panelBackgroundColor.setBorder(BorderFactory.createRaisedBevelBorder());
		panelBackgroundColor.setBackground(backgroundColor);
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = insets;
		panel.add(panelBackgroundColor, c);

		// 控制点颜色
		label = new JLabel(HApplication.getInstance().getResourceString("HDrawObj.Dialog.Property.HandleColor"));
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.EAST;
		c.insets = insets;
		panel.add(label, c);

		final JPanel panelHandleColor = new JPanel();
		panelHandleColor.setPreferredSize(new Dimension(25, 25));
		panelHandleColor.setBorder(BorderFactory.createRaisedBevelBorder());
		panelHandleColor.setBackground(handleColor);
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 2;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = insets;
		panel.add(panelHandleColor, c);

		// 控制点大小
		label = new JLabel(HApplication.getInstance().getResourceString("HDrawObj.Dialog.Property.HandleSize"));
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 3;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.EAST;
		c.insets = insets;
		panel.add(label, c);
		final String[] handleSizes = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
		final JComboBox cmbSize = new JComboBox(handleSizes);
		// Item index i stands for handle size i+1, so handleSize must be between 1 and 10 for this
		// selection to succeed.
		cmbSize.setSelectedIndex(handleSize - 1);
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 3;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 100;
		c.weightx = 100;
		c.insets = insets;
		panel.add(cmbSize, c);

		// 控制点形状
		label = new JLabel(HApplication.getInstance().getResourceString("HDrawObj.Dialog.Property.HandleShape"));
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 4;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.EAST;
		c.insets = insets;
		panel.add(label, c);
		final Object[] shape = {HApplication.getInstance().getResourceString("HDrawObj.Dialog.Property.Square"),
				HApplication.getInstance().getResourceString("HDrawObj.Dialog.Property.Circle")};
		final JComboBox cmbShape = new JComboBox(shape);
		// Index 0 is the square and 1 the circle, following the order of the shape array.
		cmbShape.setSelectedIndex(handleShape);
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 4;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 100;
		c.weightx = 100;
		c.insets = insets;
		panel.add(cmbShape, c);

		// 字体
		label = new JLabel(HApplication.getInstance().getResourceString("HTextObj.Dialog.Property.Font"));
		c = new GridBagConstraints();
		c.gridx = 2;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.EAST;
		c.insets = insets;
		panel.add(label, c);
		c = new GridBagConstraints();
		c.gridx = 3;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = insets;
		c.weighty = 100;
		c.weightx = 100;
		c.fill = GridBagConstraints.BOTH;

		final JComboBox cmbFont = new JComboBox();
		cmbFont.setEditable(false);
		final String[] fonts = HPlatformFactory.getInstance().getAvailableFontFamilyNames();
		for (int i = 0; i < fonts.length; i++) {
			cmbFont.addItem(fonts[i]);
		}
		// If the current font name is not among the available families, the selection does not
		// change.
		cmbFont.setSelectedItem(font.getName());

		panel.add(cmbFont, c);

		// 字体大小
		c = new GridBagConstraints();
		c.gridx = 2;
		c.gridy = 1;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.insets = insets;
		c.anchor = GridBagConstraints.EAST;
		label = new JLabel(HApplication.getInstance().getResourceString("HTextObj.Dialog.Property.FontSize"));
		panel.add(label, c);
		c = new GridBagConstraints();
		c.gridx = 3;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = insets;
		c.weighty = 100;
		c.weightx = 100;
		c.fill = GridBagConstraints.BOTH;

		final JTextField txtSize = new JTextField();
		txtSize.setText(new Integer(font.getSize()).toString());
		panel.add(txtSize, c);

		c = new GridBagConstraints();
		c.gridx = 3;
		c.gridy = 2;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.insets = insets;
		c.anchor = GridBagConstraints.WEST;

		// 粗体
		final JCheckBox checkBold = new JCheckBox(HApplication.getInstance().getResourceString("HTextObj.Dialog.Property.Bold"));
		if (font.isBold()) {
			checkBold.setSelected(true);
		} else {
			checkBold.setSelected(false);
		}
		panel.add(checkBold, c);

		c = new GridBagConstraints();
		c.gridx = 3;
		c.gridy = 3;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.insets = insets;
		c.anchor = GridBagConstraints.WEST;

		// 斜体
		final JCheckBox checkItalic = new JCheckBox(HApplication.getInstance().getResourceString("HTextObj.Dialog.Property.Italic"));
		if (font.isItalic()) {
			checkItalic.setSelected(true);
		} else {
			checkItalic.setSelected(false);
		}
		panel.add(checkItalic, c);

		// 对齐方式
		label = new JLabel(HApplication.getInstance().getResourceString("HTextObj.Dialog.Property.Align"));
		c = new GridBagConstraints();
		c.gridx = 2;
		c.gridy = 4;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.EAST;
		c.insets = insets;
		panel.add(label, c);

		c = new GridBagConstraints();
		c.gridx = 3;
		c.gridy = 4;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = insets;
		c.weighty = 100;
		c.weightx = 100;
		c.fill = GridBagConstraints.BOTH;
		final String[] alignMode = {HApplication.getInstance().getResourceString("HTextObj.Dialog.Property.Align.Left"),
				HApplication.getInstance().getResourceString("HTextObj.Dialog.Property.Align.Center"),
				HApplication.getInstance().getResourceString("HTextObj.Dialog.Property.Align.Right")};
		final JComboBox cmbAlign = new JComboBox(alignMode);
		cmbAlign.setEditable(false);
		// The combo lists left, centre and right in that order, so its index equals the TEXT_ALIGN
		// constants 0, 1 and 2.
		cmbAlign.setSelectedIndex(align);
		panel.add(cmbAlign, c);

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 5;
		c.gridwidth = 4;
		c.gridheight = 1;
		c.insets = insets;
		c.weighty = 100;
		c.weightx = 100;
		c.fill = GridBagConstraints.BOTH;
		final JCheckBox checkBG = new JCheckBox(HApplication.getInstance().getResourceString("HTextObj.Dialog.Property.DrawBackground"),
				drawBackground);
		panel.add(checkBG, c);

		// txtContent
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 6;
		c.gridwidth = 4;
		c.gridheight = 1;
		c.insets = insets;
		c.weighty = 100;
		c.weightx = 100;
		c.fill = GridBagConstraints.BOTH;
		final JTextField txtContent = new JTextField(text);
		// The content field is made read-only when canChangeTextProperty returns false.
		txtContent.setEditable(canChangeTextProperty());
		panel.add(txtContent, c);

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 7;
		c.gridwidth = 4;
		c.gridheight = 1;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 100;
		c.weightx = 100;
		c.insets = insets;
		// When this box is ticked on OK, the chosen settings are also saved as defaults.
		panel.add(checkAsDefault, c);

		// 改变文本属性
		final ActionListener changeProperty = new ActionListener() {

			public void actionPerformed(final ActionEvent evt)
			{
				try {
					// Builds the font style from flags where bold is 1 and italic is 2; with both
					// boxes ticked, style is 3, meaning bold italic.
					int style = Font.PLAIN;
					if (checkBold.isSelected()) {
						++style;
					}
					if (checkItalic.isSelected()) {
						style += 2;
					}

					// A size that does not parse throws, the catch below ignores it, and the
					// preview keeps its previous font.
					final Font f = new Font(cmbFont.getSelectedItem().toString(), style, Integer.parseInt(txtSize.getText()));
					txtContent.setFont(f);
					txtContent.setForeground(panelColor.getBackground());
					switch (cmbAlign.getSelectedIndex()) {
					case HTextObj.TEXT_ALIGN_LEFT :
						txtContent.setHorizontalAlignment(SwingConstants.LEFT);
						break;

					case HTextObj.TEXT_ALIGN_CENTER :
						txtContent.setHorizontalAlignment(SwingConstants.CENTER);
						break;

					case HTextObj.TEXT_ALIGN_RIGHT :
						txtContent.setHorizontalAlignment(SwingConstants.RIGHT);
						break;
					}
					// When the background is off, the preview takes the frame's background so it
					// looks unfilled.
					if (checkBG.isSelected()) {
						txtContent.setBackground(panelBackgroundColor.getBackground());
					} else {
						txtContent.setBackground(document.getHDocumentWindow().getJFrame().getBackground());
					}
				} catch (Exception e) {
				}
			}
		};
		// Run once before any listener fires so the preview starts out matching the object's
		// current settings.
		changeProperty.actionPerformed(null);

		panelColor.addMouseListener(new MouseAdapter() {

			public void mouseClicked(final MouseEvent evt)
			{
				// Only a double-click opens the chooser; cancelling it returns null and the colour
				// is left as it was.
				if (evt.getClickCount() == 2) {
					final Color c = JColorChooser.showDialog(null, HApplication.getInstance().getResourceString("HTextObj.Dialog.Property.ForeColor"), panelColor
							.getBackground());
					if (c != null) {
						panelColor.setBackground(c);
						changeProperty.actionPerformed(null);
					}
				}
			}
		});

		panelBackgroundColor.addMouseListener(new MouseAdapter() {

			public void mouseClicked(final MouseEvent evt)
			{
				if (evt.getClickCount() == 2) {
					final Color c = JColorChooser.showDialog(null, HApplication.getInstance()
							.getResourceString("HTextObj.Dialog.Property.BackgroundColor"), panelBackgroundColor.getBackground());
					if (c != null) {
						panelBackgroundColor.setBackground(c);
						changeProperty.actionPerformed(null);
					}
				}
			}
		});

		panelHandleColor.addMouseListener(new MouseAdapter() {

			public void mouseClicked(final MouseEvent evt)
			{
				if (evt.getClickCount() == 2) {
					final Color c = JColorChooser.showDialog(null, HApplication.getInstance().getResourceString("HDrawObj.Dialog.Property.HandleColor"),
							panelHandleColor.getBackground());
					// The handle colour does not appear in the preview, so this listener does not
					// refresh it.
					if (c != null) {
						panelHandleColor.setBackground(c);
					}
				}
			}
		});

		// Each control below re-runs the preview whenever its value changes.
		cmbSize.addActionListener(new ActionListener() {

			public void actionPerformed(final ActionEvent evt)
			{
				changeProperty.actionPerformed(null);
			}
		});

		cmbShape.addActionListener(new ActionListener() {

			public void actionPerformed(final ActionEvent evt)
			{
				changeProperty.actionPerformed(null);
			}
		});

		cmbFont.addActionListener(new ActionListener() {

			public void actionPerformed(final ActionEvent evt)
			{
				changeProperty.actionPerformed(null);
			}
		});

		txtSize.getDocument().addDocumentListener(new DocumentListener() {

			private void updateFontSize(final Document d)
			{
				try {
					// Reads the whole field and refreshes only for sizes 1 to 99; an empty or
					// non-numeric field is ignored.
					final int i = Integer.parseInt(d.getText(0, d.getLength()));
					if ((i > 0) && (i < 100)) {
						changeProperty.actionPerformed(null);
					}
				} catch (Exception e) {
				}
			}

			public void insertUpdate(final DocumentEvent evt)
			{
				updateFontSize(evt.getDocument());
			}

			public void removeUpdate(final DocumentEvent evt)
			{
				updateFontSize(evt.getDocument());
			}

			// Left empty because attribute changes do not alter the digits in the size field.
			public void changedUpdate(final DocumentEvent evt)
			{
			}
		});

		checkBold.addItemListener(new ItemListener() {

			public void itemStateChanged(final ItemEvent evt)
			{
				changeProperty.actionPerformed(null);
			}
		});

		checkItalic.addItemListener(new ItemListener() {

			public void itemStateChanged(final ItemEvent evt)
			{
				changeProperty.actionPerformed(null);
			}
		});

		cmbAlign.addActionListener(new ActionListener() {

			public void actionPerformed(final ActionEvent evt)
			{
				changeProperty.actionPerformed(null);
			}
		});

		checkBG.addItemListener(new ItemListener() {

			public void itemStateChanged(final ItemEvent evt)
			{
				changeProperty.actionPerformed(null);
			}
		});

		// The dialog blocks until closed; only OK copies the edited values back, and cancelling
		// leaves the object unchanged.
		final int ret = JOptionPane.showOptionDialog(null, panel, HApplication.getInstance().getResourceString("HDrawObj.Dialog.Property.Title"),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
		if (ret == JOptionPane.OK_OPTION) {
			color = panelColor.getBackground();
			handleColor = panelHandleColor.getBackground();
			// Turns the zero-based combo index back into a handle size from 1 to 10.
			handleSize = cmbSize.getSelectedIndex() + 1;
			handleShape = cmbShape.getSelectedIndex();
			backgroundColor = panelBackgroundColor.getBackground();
            // The font is taken from the preview field, so it is the last font the preview
            // accepted, not a fresh parse of the size field.
            font = txtContent.getFont();
			align = cmbAlign.getSelectedIndex();
			drawBackground = checkBG.isSelected();
			// Called after the new font is assigned, so the rectangle is resized to fit the text
			// in that font before the document is updated.
			setText(txtContent.getText());
			document.update();
			if (checkAsDefault.isSelected()) {
				putDefaultProperty();
			}
		}
	}
}
