/*
 * Exercises the Annotation window's Text and Icon tabs and the colour dropper tool against new
 * documents. Tabs are found by title in the frame titled Annotation; settings are changed on the
 * event thread, colour choosers are answered from a helper thread, and each click on Add to the
 * image must add exactly one object to the document. The text test compares the sample field and
 * the added box with the chosen font's metrics, then counts red and blue pixels of a snapshot
 * inside that box. The dropper test reads back the colour and the point it reports on the Paint
 * tab.
 */
package cn.com.lanreno.module.annotation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.DefaultButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import cn.com.lanreno.ProgramFixture;
import cn.com.lanreno.framework.HApplication;
import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HDrawObj;
import cn.com.lanreno.framework.HPlatformFactory.HPoint;
import cn.com.lanreno.framework.HPlatformFactory.HRectangle;

/** Jobs 26 and 27: the Annotation window's Text and Icon tabs, and the colour dropper. */
public class AnnotationWindowTest {

	@AfterEach
	public void closeDocuments() {
		ProgramFixture.closeAllDocuments();
	}

	@Test
	public void textTabAddsTextInTheChosenStyle() {
		HDocument doc = ProgramFixture.newDocument("Text", 400, 200).getHDocument();
		Container text = tab("Text");
		// The settings are changed on the event thread, which Swing components require.
		ProgramFixture.onEdt(() -> {
			ProgramFixture.find(text, JComboBox.class, c -> true).setSelectedItem("Serif");
			ProgramFixture.find(text, JSpinner.class, s -> true).setValue(30);
			check(text, "Bold", true);
			check(text, "Italic", true);
			check(text, "Background", true);
			ProgramFixture.find(text, JTextArea.class, a -> true).setText("Lanreno");
		});
		choose(text, "Select the font color", Color.RED);
		choose(text, "Select the background color", Color.BLUE);
		Font font = new Font("Serif", Font.BOLD | Font.ITALIC, 30);
		// Matching the exact class skips subclasses such as the spinner's formatted editor field,
		// leaving the sample field.
		JTextField sample = ProgramFixture.find(text, JTextField.class, f -> f.getClass() == JTextField.class);
		assertEquals(font, sample.getFont());
		assertEquals(Color.RED, sample.getForeground());
		assertEquals(Color.BLUE, sample.getBackground());

		HTextAnnotationObj obj = (HTextAnnotationObj) add(doc, text);
		// The box is sized by the chosen font, and the text is drawn red on blue.
		FontMetrics fm = doc.getHDocumentWindow().getGraphicsContext().getFontMetrics(font);
		HRectangle box = obj.getPosition();
		assertEquals(fm.stringWidth("Lanreno") + 4, box.width);
		assertEquals(fm.getAscent() + fm.getDescent() + 2, box.height);
		BufferedImage shot = doc.snapshoot();
		// Over 50 red pixels shows the text was drawn; over half the box in blue shows the
		// background filled the area around the glyphs.
		assertTrue(count(shot, box, Color.RED) > 50);
		assertTrue(count(shot, box, Color.BLUE) > box.width * box.height / 2);

		// Without the background, none is drawn.
		ProgramFixture.onEdt(() -> check(text, "Background", false));
		// Unticking Background must take the blue away from the sample too.
		assertFalse(sample.getBackground().equals(Color.BLUE));
		// The first object is removed so that the second box counts only its own pixels.
		doc.removeHDrawObj(obj);
		HRectangle bare = add(doc, text).getPosition();
		shot = doc.snapshoot();
		assertTrue(count(shot, bare, Color.RED) > 50);
		assertEquals(0, count(shot, bare, Color.BLUE));
	}

	@Test
	public void iconTabAddsTheSelectedIconUndoably() {
		HDocument doc = ProgramFixture.newDocument("Icon", 300, 200).getHDocument();
		Container icons = tab("Icon");
		JList<?> list = ProgramFixture.find(icons, JList.class, l -> true);
		// The icon list is expected to hold exactly 134 icons; index 4 is selected before Add.
		assertEquals(134, list.getModel().getSize());
		ProgramFixture.onEdt(() -> list.setSelectedIndex(4));
		ImageIcon icon = (ImageIcon) list.getSelectedValue();
		HDrawObj obj = add(doc, icons);
		assertTrue(obj instanceof HIconAnnotationObj);
		assertEquals(icon.getIconWidth(), obj.getPosition().width);
		assertEquals(icon.getIconHeight(), obj.getPosition().height);
		// Undo from the Edit menu must take the added object away again, so adding it must have
		// been recorded as an undoable step.
		ProgramFixture.click(ProgramFixture.menuItem("Edit", "Undo"));
		assertFalse(doc.getHDrawObjList().contains(obj));
	}

	@Test
	public void dropperFillsThePaintTab() {
		HDocument doc = ProgramFixture.newDocument("Dropper", 100, 100).getHDocument();
		// The block covers x 50 to 99 and y 20 to 99 in (12, 150, 230), the rest is black, so (61,
		// 37) falls inside the block.
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(12, 150, 230));
		g.fillRect(50, 20, 50, 80);
		g.dispose();
		ProgramFixture.onEdt(() -> doc.setOriginalImage(image));
		JFrame main = ProgramFixture.start().getMainWindow();
		JToggleButton dropper = ProgramFixture.find(main.getContentPane(), JToggleButton.class,
				b -> "Color dropper".equals(b.getToolTipText()));
		ProgramFixture.onEdt(() -> {
			// With the group's selection cleared, the dropper is unselected before doClick, so the
			// click turns it on whichever tool was chosen before.
			ButtonGroup group = ((DefaultButtonModel) dropper.getModel()).getGroup();
			if (group != null) {
				group.clearSelection();
			}
			dropper.doClick();
			// The move is sent straight to the active tool, which must now be the dropper.
			HApplication.getInstance().getActiveHDrawTool().onMouseMove(doc, 0, new HPoint(61, 37));
		});
		Container paint = tab("Paint");
		// The Paint tab shows each channel and each coordinate as a label that follows its
		// caption.
		assertEquals("12", valueAfter(paint, "Red:"));
		assertEquals("150", valueAfter(paint, "Green:"));
		assertEquals("230", valueAfter(paint, "Blue:"));
		assertEquals("61", valueAfter(paint, "X"));
		assertEquals("37", valueAfter(paint, "Y"));
	}

	/** The Annotation window's tab with that title. */
	private static Container tab(String title) {
		ProgramFixture.start();
		for (Window w : Window.getWindows()) {
			if (w instanceof Frame && "Annotation".equals(((Frame) w).getTitle())) {
				JTabbedPane tabs = ProgramFixture.find((JFrame) w, JTabbedPane.class, t -> true);
				// indexOfTab returns -1 for an unknown title, and getComponentAt then throws.
				return (Container) tabs.getComponentAt(tabs.indexOfTab(title));
			}
		}
		throw new AssertionError("no Annotation window");
	}

	private static void check(Container panel, String text, boolean selected) {
		JCheckBox box = ProgramFixture.find(panel, JCheckBox.class, b -> text.equals(b.getText()));
		// Clicks only when the state differs, since doClick toggles the box; unlike setSelected,
		// doClick also fires action listeners as a user's click would.
		if (box.isSelected() != selected) {
			box.doClick();
		}
	}

	/** Clicks the colour button with that tip and picks the colour in the chooser it opens. */
	private static void choose(Container panel, String tip, Color color) {
		AbstractButton button = ProgramFixture.find(panel, AbstractButton.class, b -> tip.equals(b.getToolTipText()));
		assertNotNull(button, tip);
		Thread chooser = ProgramFixture.onNextDialog(d -> {
			// The chooser's title must equal the button's tip, which ties the dialog to the button
			// that opened it.
			assertEquals(tip, d.getTitle());
			ProgramFixture.find(d, JColorChooser.class, c -> true).setColor(color);
			ProgramFixture.find(d, AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
		});
		ProgramFixture.click(button);
		try {
			chooser.join();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		// The button shows the picked colour as its background.
		assertEquals(color, button.getBackground());
	}

	/** Clicks the tab's Add button and returns the object it added. */
	private static HDrawObj add(HDocument doc, Container panel) {
		int before = doc.getHDrawObjList().size();
		ProgramFixture.click(ProgramFixture.find(panel, AbstractButton.class, b -> "Add to the image".equals(b.getText())));
		assertEquals(before + 1, doc.getHDrawObjList().size());
		// The new object is read at the old size's index, so it must have been appended at the end
		// of the list.
		return doc.getHDrawObjList().get(before);
	}

	private static int count(BufferedImage image, HRectangle box, Color color) {
		int n = 0;
		for (int y = box.y; y < box.y + box.height; y++) {
			for (int x = box.x; x < box.x + box.width; x++) {
				// Only an exact match of getRGB counts, alpha included, so blended edge pixels are
				// left out, hence the loose thresholds; a box that reaches past the image makes
				// getRGB throw.
				n += image.getRGB(x, y) == color.getRGB() ? 1 : 0;
			}
		}
		return n;
	}

	/** The text of the label that follows the one with that text, as the Paint tab lays them out. */
	private static String valueAfter(Container panel, String text) {
		Component[] c = panel.getComponents();
		// Only the panel's direct children are searched, and the following component must be a
		// JLabel or the cast fails.
		for (int i = 0; i + 1 < c.length; i++) {
			if (c[i] instanceof JLabel && text.equals(((JLabel) c[i]).getText())) {
				return ((JLabel) c[i + 1]).getText();
			}
		}
		throw new AssertionError("no label " + text);
	}
}
