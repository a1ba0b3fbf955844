package cn.com.lanreno.module.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Font;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import cn.com.lanreno.ProgramFixture;
import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HDocumentWindow;
import cn.com.lanreno.framework.HDrawObj;
import cn.com.lanreno.framework.HPreference;
import cn.com.lanreno.framework.HTextObj;
import cn.com.lanreno.framework.Ui;

/**
 * Job 12: Edit > Object Properties (or a double-click): colour, handles, line width, and As
 * Default for the objects made later.
 */
public class ObjectPropertiesTest {

	/** A drawn rectangle whose settings the test can read. */
	static class Probe extends HDrawObj {
		Probe(HDocument doc) {
			super(doc);
		}

		String settings() {
			return color.getRGB() + " " + handleColor.getRGB() + " " + handleSize + " " + handleShape + " " + lineWidth;
		}
	}

	/** A text object (the kind that labels and text annotations are) whose font the test can read. */
	static class TextProbe extends HTextObj {
		TextProbe(HDocument doc) {
			super(doc);
		}

		Font font() {
			return font;
		}
	}

	private static final String[] KEYS = { "Color", "HandleColor", "HandleSize", "HandleShape", "LineWidth" };
	private final Object[] saved = new Object[KEYS.length];

	@BeforeEach
	public void keepDefaults() {
		ProgramFixture.start();
		for (int i = 0; i < KEYS.length; i++) {
			saved[i] = HPreference.getInstance().get("HDrawObj.Default." + KEYS[i]);
		}
	}

	@AfterEach
	public void restoreDefaults() {
		// The built-in values, so that the objects of later tests look as they would.
		Object[] builtIn = { new Color(0, 0, 255), new Color(255, 0, 0), 3, 1, 1 };
		for (int i = 0; i < KEYS.length; i++) {
			HPreference.getInstance().put("HDrawObj.Default." + KEYS[i], saved[i] != null ? saved[i] : builtIn[i]);
		}
		ProgramFixture.closeAllDocuments();
	}

	private static Probe probe(HDocument doc) {
		return Ui.onEdt(() -> {
			Probe p = new Probe(doc);
			p.moveTo(new cn.com.lanreno.framework.HPlatformFactory.HRectangle(10, 10, 20, 20));
			doc.addHDrawObj(p);
			doc.setSelectedHDrawObj(p, false);
			return p;
		});
	}

	/** Picks handle size, shape and line width, the colour panel's colour and As Default. */
	private static java.util.function.Consumer<JDialog> choose(int size, int shape, int width, Color color,
			boolean asDefault, String button) {
		return d -> {
			List<JComboBox> boxes = Ui.findAll(d, JComboBox.class);
			boxes.get(0).setSelectedIndex(size - 1);
			boxes.get(1).setSelectedIndex(shape);
			boxes.get(2).setSelectedIndex(width - 1);
			// The colour panel (a double-click on it opens the colour chooser).
			Ui.findAll(d, JPanel.class).stream().filter(p -> p.getPreferredSize().equals(new java.awt.Dimension(25, 25)))
					.findFirst().get().setBackground(color);
			JCheckBox box = Ui.find(d, JCheckBox.class, b -> true);
			if (box.isSelected() != asDefault) {
				box.doClick();
			}
			Ui.button(d, button).doClick();
		};
	}

	@Test
	public void okChangesTheObjectCancelLeavesItAndAsDefaultServesNewObjects() {
		HDocumentWindow win = Ui.newDocument("Props", 60, 50);
		HDocument doc = win.getHDocument();
		Probe p = probe(doc);
		String before = p.settings();

		Ui.script(choose(5, 0, 4, Color.GREEN, false, "Cancel")).click(ProgramFixture.menuItem("Edit", "Object Properties"));
		assertEquals(before, p.settings());

		Ui.script(choose(5, 0, 4, Color.GREEN, false, "OK")).click(ProgramFixture.menuItem("Edit", "Object Properties"));
		assertEquals(Color.GREEN.getRGB() + " " + Color.RED.getRGB() + " 5 0 4", p.settings());
		assertEquals(before, new Probe(doc).settings(), "not a default");

		// A double-click with the select tool opens it too; As Default keeps the choice.
		cn.com.lanreno.framework.HDrawTool tool = Ui.selectTool();
		Ui.script(choose(7, 1, 2, Color.ORANGE, true, "OK"))
				.run(() -> tool.onLButtonDblClick(doc, java.awt.event.InputEvent.BUTTON1_MASK));
		String chosen = Color.ORANGE.getRGB() + " " + Color.RED.getRGB() + " 7 1 2";
		assertEquals(chosen, p.settings());
		assertEquals(chosen, new Probe(doc).settings());
	}

	@Test
	public void aTextObjectAlsoTakesAFont() {
		HDocumentWindow win = Ui.newDocument("Text", 120, 60);
		HDocument doc = win.getHDocument();
		TextProbe t = Ui.onEdt(() -> {
			TextProbe p = new TextProbe(doc);
			p.translateTo(new cn.com.lanreno.framework.HPlatformFactory.HPoint(10, 10));
			p.setText("Cell");
			doc.addHDrawObj(p);
			doc.setSelectedHDrawObj(p, false);
			return p;
		});
		assertEquals(new Font("SansSerif", Font.PLAIN, 13), t.font());
		Ui.script(d -> {
			Ui.find(d, javax.swing.JTextField.class, f -> "13".equals(f.getText())).setText("20");
			Ui.find(d, JCheckBox.class, b -> "Bold Style".equals(b.getText())).doClick();
			JCheckBox asDefault = Ui.find(d, JCheckBox.class, b -> "As Default".equals(b.getText()));
			if (asDefault.isSelected()) {
				asDefault.doClick();
			}
			Ui.button(d, "OK").doClick();
		}).click(ProgramFixture.menuItem("Edit", "Object Properties"));
		assertEquals(new Font("SansSerif", Font.BOLD, 20), t.font());
	}
}
