/*
 * Runs the Image menu's adjustments, rotations and Image Properties on tiny documents whose pixel
 * values are set directly, and checks the exact pixels afterwards. Each test builds the only open
 * document with a chosen image and an empty command history, clicks menu items, drives any modal
 * dialog with a handler started before the click, and then compares pixels with alpha masked off.
 * Most checks end with Edit > Undo, which must bring back the pixels from before the command.
 */
package cn.com.lanreno.module.image;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import cn.com.lanreno.ProgramFixture;
import cn.com.lanreno.framework.HCalibration;
import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.processor.HProcessor;

/** Image > Adjust, Rotate and Image Properties, run from the menu on a small document. */
public class HImageModuleTest {

	/**
	 * Six distinct colours, so each pixel can be followed through rotations, flips and resizing.
	 */
	private static final int A = 0x102030, B = 0x405060, C = 0x708090, D = 0xa0b0c0, E = 0xd0e0f0, F = 0xff0000;

	@AfterEach
	public void closeDocuments() {
		ProgramFixture.closeAllDocuments();
	}

	/** The only document, active, holding these pixels, with an empty history. */
	private static HDocument document(int w, int h, int... rgb) {
		// Closing first keeps this the only document, so menu commands act on it.
		ProgramFixture.closeAllDocuments();
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, w, h, rgb, 0, w);
		HDocument doc = ProgramFixture.newDocument("image", w, h).getHDocument();
		ProgramFixture.onEdt(() -> {
			doc.setOriginalImage(img);
			// The history is reset after the image is set, so the first Undo in a test undoes the
			// tested command and not the image setup.
			doc.resetCommandHistory();
		});
		return doc;
	}

	private static int[] rgb(java.awt.Image image) {
		// Pixels come back in row order, index y times width plus x; alpha is masked off so values
		// compare as plain 0xRRGGBB.
		int[] p = HProcessor.grabPixels(image);
		for (int i = 0; i < p.length; i++) {
			p[i] &= 0xffffff;
		}
		return p;
	}

	private static void menu(String... path) {
		ProgramFixture.click(ProgramFixture.menuItem(path));
	}

	private static void undo() {
		menu("Edit", "Undo");
	}

	/**
	 * Depth-first search in component order; a match is added before its children are searched, so
	 * the list follows the order of the component tree.
	 */
	private static <T> List<T> all(Container root, Class<T> type, List<T> found) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				all((Container) c, type, found);
			}
		}
		return found;
	}

	/** Runs the menu item while the action drives the modal dialog it opens. */
	private static void withDialog(Consumer<JDialog> action, String... path) throws InterruptedException {
		// The handler is started before the click because the modal dialog blocks; join waits for
		// it to finish, so the checks after see its effect.
		Thread t = ProgramFixture.onNextDialog(action);
		menu(path);
		t.join();
	}

	/**
	 * Opens Image > Adjust > item, moves its sliders to the values, presses the button and gives
	 * back the preview's pixels as they were just before.
	 */
	private static int[] adjust(String item, String button, int... values) throws InterruptedException {
		// A one-element array lets the handler return the preview pixels.
		int[][] preview = new int[1][];
		withDialog(d -> {
			List<JSlider> sliders = all(d, JSlider.class, new ArrayList<>());
			// Values go to the sliders in the order found; fewer values leave later sliders as
			// they are, and more values than sliders would throw.
			for (int i = 0; i < values.length; i++) {
				sliders.get(i).setValue(values[i]);
			}
			// The preview label is the one whose icon is 128 pixels wide; its pixels are read
			// before the button is pressed.
			JLabel label = ProgramFixture.find(d, JLabel.class, l -> l.getIcon() != null && l.getIcon().getIconWidth() == 128);
			preview[0] = rgb(((ImageIcon) label.getIcon()).getImage());
			ProgramFixture.find(d, AbstractButton.class, b -> button.equals(b.getText())).doClick();
		}, "Image", "Adjust", item);
		return preview[0];
	}

	/** OK applies the dialog's values to the whole image, its preview showed them, and Undo restores it. */
	private static void assertAdjust(HDocument doc, int[] after, String item, int... values) throws InterruptedException {
		int[] before = rgb(doc.getOriginalImage());
		int[] preview = adjust(item, "OK", values);
		// Only the preview's first pixel is compared with the expected first pixel; the whole
		// image is compared next.
		assertEquals(after[0], preview[0], item + " preview");
		assertArrayEquals(after, rgb(doc.getOriginalImage()), item);
		undo();
		assertArrayEquals(before, rgb(doc.getOriginalImage()), item + " undone");
	}

	@Test
	public void brightnessContrastRaisesAllChannelsAndCancelLeavesTheImage() throws InterruptedException {
		HDocument doc = document(2, 2, 0x6432c8, 0x6432c8, 0x6432c8, 0x6432c8);
		// Cancel with brightness 20 must leave every pixel and the modified flag untouched.
		adjust("Brightness/Contrast...", "Cancel", 20, 0);
		assertArrayEquals(new int[] {0x6432c8, 0x6432c8, 0x6432c8, 0x6432c8}, rgb(doc.getOriginalImage()));
		// With brightness 20 and contrast 0, (100,50,200) becomes (120,70,220), the 0x7846dc
		// expected next.
		assertFalse(doc.isModified());
		// brightness +20 adds 20 to each channel of a flat image
		assertAdjust(doc, new int[] {0x7846dc, 0x7846dc, 0x7846dc, 0x7846dc}, "Brightness/Contrast...", 20, 0);
	}

	@Test
	public void hueTurnsRedToGreenAndSaturationMakesGrey() throws InterruptedException {
		HDocument doc = document(1, 1, 0xc80000);
		// Hue +120 on red 200: green ends near 200 and red and blue near 0, each within 1.
		adjust("Hue/Saturation...", "OK", 120, 0, 0);
		int p = rgb(doc.getOriginalImage())[0];
		// p >> 16 gives red alone because alpha was masked off; the third argument is the allowed
		// error.
		assertEquals(0, p >> 16, 1);
		assertEquals(200, (p >> 8) & 0xff, 1);
		assertEquals(0, p & 0xff, 1);
		undo();
		assertEquals(0xc80000, rgb(doc.getOriginalImage())[0]);
		doc = document(1, 1, 0x5a3c1e);
		// Saturation -100 on (90,60,30) gives a grey of 60 in each channel, within 1; 60 is both
		// the mean and the midpoint of 90 and 30. Next, intensity +50 lifts grey 100 to 150,
		// 0x969696.
		adjust("Hue/Saturation...", "OK", 0, -100, 0);
		p = rgb(doc.getOriginalImage())[0];
		for (int shift = 0; shift < 24; shift += 8) {
			assertEquals(60, (p >> shift) & 0xff, 1);
		}
		// a grey has no hue, and intensity +50 lightens it all the same
		assertAdjust(document(1, 1, 0x646464), new int[] {0x969696}, "Hue/Saturation...", 0, 0, 50);
	}

	@Test
	public void colorBalanceScalesEachChannel() throws InterruptedException {
		HDocument doc = document(1, 1, 0x646464);
		// With 50, -50, 0, grey 100 goes to red 150, green 50 and blue 100, which is 0x963264.
		assertAdjust(doc, new int[] {0x963264}, "Color Balance", 50, -50, 0);
	}

	@Test
	public void mosaicAveragesBlocks() throws InterruptedException {
		// Block size 2 covers the top-left 2 by 2, indices 0, 1, 3 and 4 in a 3-wide image: 0, 40,
		// 80 and 120 average to 60, 0x3c.
		HDocument doc = document(3, 3, 0x000000, 0x282828, 0xffffff, 0x505050, 0x787878, 0xffffff, 0, 0, 0);
		int[] before = rgb(doc.getOriginalImage());
		adjust("Mosaic...", "OK", 2);
		int[] p = rgb(doc.getOriginalImage());
		assertArrayEquals(new int[] {0x3c3c3c, 0x3c3c3c, 0x3c3c3c, 0x3c3c3c}, new int[] {p[0], p[1], p[3], p[4]});
		undo();
		assertArrayEquals(before, rgb(doc.getOriginalImage()));
	}

	@Test
	public void reliefAddsTheStepToTheLowerRightNeighbour() throws InterruptedException {
		HDocument doc = document(2, 2, 0x646464, 0, 0, 0x323232);
		int[] before = rgb(doc.getOriginalImage());
		adjust("Relief...", "OK", 100);
		// Top-left 100 with 50 diagonally below becomes 150, that is 100 + (100 - 50); pixels with
		// no lower-right neighbour keep their values.
		assertArrayEquals(new int[] {0x969696, 0, 0, 0x323232}, rgb(doc.getOriginalImage()));
		undo();
		assertArrayEquals(before, rgb(doc.getOriginalImage()));
	}

	@Test
	public void sharpenStretchesTheCentreFromItsNeighbours() throws InterruptedException {
		int n = 0x5a5a5a;
		HDocument doc = document(3, 3, n, n, n, n, 0x646464, n, n, n, n);
		int[] before = rgb(doc.getOriginalImage());
		adjust("Sharpen...", "OK", 100);
		// The numbers fit adding each pixel's differences from its neighbours: centre 100 + 8 × 10
		// = 180, corner 90 + (90 - 100) = 80.
		int[] p = rgb(doc.getOriginalImage());
		assertEquals(0xb4b4b4, p[4]);
		assertEquals(0x505050, p[0]);
		undo();
		assertArrayEquals(before, rgb(doc.getOriginalImage()));
	}

	@Test
	public void grayscaleInvertAndSmoothAreUndoable() {
		HDocument doc = document(1, 1, 0x643296);
		menu("Image", "Adjust", "Grayscale");
		// (100,50,150) becomes 76 in each channel; invert then gives 255 minus each channel,
		// (155,205,105), 0x9bcd69.
		assertEquals(0x4c4c4c, rgb(doc.getOriginalImage())[0]);
		undo();
		assertEquals(0x643296, rgb(doc.getOriginalImage())[0]);
		menu("Image", "Adjust", "Invert");
		assertEquals(0x9bcd69, rgb(doc.getOriginalImage())[0]);
		undo();
		assertEquals(0x643296, rgb(doc.getOriginalImage())[0]);

		doc = document(3, 3, 0, 0, 0, 0, 0xffffff, 0, 0, 0, 0);
		menu("Image", "Adjust", "Smooth");
		int[] p = rgb(doc.getOriginalImage());
		// A lone white centre spreads to 63 there and 15 at a corner, which fits a 1-2-1 by 1-2-1
		// kernel over 16: 255 × 4 / 16 and 255 / 16, rounded down.
		assertEquals(0x3f3f3f, p[4]);
		assertEquals(0x0f0f0f, p[0]);
		undo();
		assertEquals(0xffffff, rgb(doc.getOriginalImage())[4]);
	}

	@Test
	public void rotateAndFlipsMoveThePixelsAndUndoGivesThemBack() {
		int[] start = {A, B, C, D, E, F};
		HDocument doc = document(3, 2, start);
		// The 3 by 2 image has rows A B C and D E F; clockwise it becomes 2 by 3 with rows D A, E
		// B and F C. Flip Y swaps the rows and Flip X reverses each row.
		menu("Image", "Rotate", "90 degrees(Clockwise)");
		assertEquals(new Dimension(2, 3), doc.getSize());
		// The view size follows the image size, and Undo puts it back.
		assertEquals(new Dimension(2, 3), doc.getViewSize());
		assertArrayEquals(new int[] {D, A, E, B, F, C}, rgb(doc.getOriginalImage()));
		undo();
		assertEquals(new Dimension(3, 2), doc.getViewSize());
		assertArrayEquals(start, rgb(doc.getOriginalImage()));

		menu("Image", "Rotate", "Flip Y");
		assertArrayEquals(new int[] {D, E, F, A, B, C}, rgb(doc.getOriginalImage()));
		undo();
		assertArrayEquals(start, rgb(doc.getOriginalImage()));

		menu("Image", "Rotate", "Flip X");
		assertArrayEquals(new int[] {C, B, A, F, E, D}, rgb(doc.getOriginalImage()));
		undo();
		assertArrayEquals(start, rgb(doc.getOriginalImage()));
	}

	@Test
	public void imagePropertiesResizeInProportionAndSetCalibrationUnitAndDigits() throws InterruptedException {
		HDocument doc = document(4, 2, A, B, C, D, E, F, A, B);
		String[] height = new String[1];
		withDialog(d -> {
			List<JTextField> fields = all(d, JTextField.class, new ArrayList<>());
			// The width and height fields are found by their current text, 4 and 2.
			JTextField w = fields.stream().filter(f -> f.getText().equals("4")).findFirst().get();
			JTextField h = fields.stream().filter(f -> f.getText().equals("2")).findFirst().get();
			w.setText("8");
			// The height read after setting width 8 is asserted to be 4, so the dialog keeps the
			// 2:1 proportion.
			height[0] = h.getText();
			// Combos in search order are taken as calibration, length unit and decimal digits.
			List<JComboBox> combos = all(d, JComboBox.class, new ArrayList<>());
			choose(combos.get(0), "40 X");
			combos.get(1).setSelectedItem(HCalibration.LENGTH_UNIT[HCalibration.LENGTH_UNIT_MM]);
			combos.get(2).setSelectedItem("3");
			ProgramFixture.find(d, AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
		}, "Image", "Image Properties...");
		assertEquals("4", height[0]);
		assertEquals(new Dimension(8, 4), doc.getSize());
		// Index 9 is (1,1) of the 8-wide image, which maps back to (0,0) of the original, A.
		assertEquals(A, rgb(doc.getOriginalImage())[9]);
		assertEquals(3, doc.getDecimalDigits());
		assertEquals(HCalibration.LENGTH_UNIT[HCalibration.LENGTH_UNIT_MM], doc.getLengthUnitText());
		// 40 pixels are 100 um there, so one pixel is 0.0025 mm
		assertEquals(0.0025, doc.getXProportion(), 1e-12);
	}

	private static void choose(JComboBox<?> calibration, String label) {
		// Selects every item whose label starts with the text, so the last match wins and no match
		// leaves the selection as it was; items must be HCalibration or the cast fails.
		for (int i = 0; i < calibration.getItemCount(); i++) {
			if (((HCalibration) calibration.getItemAt(i)).getLabel().startsWith(label)) {
				calibration.setSelectedIndex(i);
			}
		}
	}

	@Test
	public void imagePropertiesShowTheChosenCalibrationsUnit() throws InterruptedException {
		HDocument doc = document(2, 2, A, B, C, D);
		Object[] unit = new Object[1];
		withDialog(d -> {
			List<JComboBox> combos = all(d, JComboBox.class, new ArrayList<>());
			// Choosing the calibration sets the unit combo, read here before OK, to the um unit.
			choose(combos.get(0), "10 X");
			unit[0] = combos.get(1).getSelectedItem();
			ProgramFixture.find(d, AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
		}, "Image", "Image Properties...");
		String um = HCalibration.LENGTH_UNIT[HCalibration.LENGTH_UNIT_UM];
		assertEquals(um, unit[0]);
		assertEquals(um, doc.getLengthUnitText());
		// 10 pixels are 100 um
		assertEquals(10, doc.getXProportion(), 1e-12);
	}

	@Test
	public void imagePropertiesRefuseABadWidthAndAskAgain() throws InterruptedException {
		HDocument doc = document(2, 2, A, B, C, D);
		String[] error = new String[1];
		withDialog(d -> {
			// The first field reading 2 is set to 0, which the dialog must refuse.
			JTextField w = ProgramFixture.find(d, JTextField.class, f -> f.getText().equals("2"));
			w.setText("0");
			// The error handler is started before OK is clicked: it records the message, starts a
			// handler that cancels the dialog shown again, then dismisses the error.
			ProgramFixture.onNextDialog(e -> {
				error[0] = ProgramFixture.find(e, JOptionPane.class, o -> true).getMessage().toString();
				ProgramFixture.onNextDialog(again -> ProgramFixture.find(again, AbstractButton.class, b -> "Cancel".equals(b.getText())).doClick());
				ProgramFixture.find(e, AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
			});
			ProgramFixture.find(d, AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
		}, "Image", "Image Properties...");
		assertEquals("Invalid numeric format.", error[0]);
		// Cancelling the reopened dialog leaves the size at 2 by 2.
		assertEquals(new Dimension(2, 2), doc.getSize());
	}
}
