/*
 * Opens the Image Combination dialog from the Image menu, loads two images of one row and two
 * pixels through its file chooser, and checks each of the nine methods' results pixel by pixel.
 * The last result is then exported as a new document window. The dialog is modal, so the menu item
 * is clicked with invokeLater and the dialog is captured from a helper thread; the chooser, and
 * the error that the unreadable third file brings up, are answered in the same way. The finally
 * block closes the dialog even when an assertion fails, so that later tests are not held up by it.
 */
package cn.com.lanreno.module.amalgamation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cn.com.lanreno.ProgramFixture;
import cn.com.lanreno.framework.HApplication;
import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HDocumentWindow;
import cn.com.lanreno.processor.HProcessor;
import foreign.ForeignObject;

/** Image > Image Combination...: two images added through the chooser, the nine operators, Export. */
public class HAmalgamationModuleTest {

	/**
	 * 128 per channel; both images start with this pixel, so each method is also checked on two
	 * equal inputs.
	 */
	private static final int GREY = 0x808080;

	@TempDir
	Path dir;

	@AfterEach
	public void closeDocuments() {
		ProgramFixture.closeAllDocuments();
	}

	/**
	 * One row with a pixel per value; a scansize of rgb.length copies the array left to right.
	 */
	private static BufferedImage image(int... rgb) {
		BufferedImage img = new BufferedImage(rgb.length, 1, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, rgb.length, 1, rgb, 0, rgb.length);
		return img;
	}

	/**
	 * Masks off the alpha byte, so the arrays compare with the 24-bit expected values.
	 */
	private static int[] rgb(java.awt.Image image) {
		int[] p = HProcessor.grabPixels(image);
		for (int i = 0; i < p.length; i++) {
			p[i] &= 0xffffff;
		}
		return p;
	}

	private static AbstractButton button(JDialog d, String text) {
		return ProgramFixture.find(d, AbstractButton.class, b -> text.equals(b.getText()));
	}

	@Test
	public void combinesTwoImagesWithEachOperatorAndExportsTheResult() throws Exception {
		File one = dir.resolve("one.bmp").toFile();
		ImageIO.write(image(GREY, 0xc83c0f), "bmp", one);
		File two = dir.resolve("two.mjb").toFile();
		HDocument doc = new HDocument("two", 2, 1);
		doc.setOriginalImage(image(GREY, 0x6496f0));
		doc.saveTo(two.getPath());
		File foreign = ForeignObject.mjb(dir.resolve("foreign.mjb").toFile());

		// A one-slot array lets the helper thread hand the dialog to the test.
		JDialog[] dialog = new JDialog[1];
		Thread shown = ProgramFixture.onNextDialog(d -> dialog[0] = d);
		// invokeLater is used because a click that opens a modal dialog does not return until the
		// dialog closes; shown.join() waits until the dialog has been captured.
		SwingUtilities.invokeLater(ProgramFixture.menuItem("Image", "Image Combination...")::doClick);
		shown.join();
		try {
			// The handler selects all three files and approves them, then arms the OK answer for
			// the error dialog that the foreign file brings up.
			Thread chooser = ProgramFixture.onNextDialog(d -> {
				JFileChooser fc = ProgramFixture.find(d, JFileChooser.class, c -> true);
				fc.setSelectedFiles(new File[] {one, two, foreign});
				fc.approveSelection();
				ProgramFixture.answerNextDialog("OK");
			});
			ProgramFixture.click(button(dialog[0], "Add Image..."));
			chooser.join();
			// foreign.mjb holds an object of another program, which is not read (an error is shown)
			assertEquals(2, ProgramFixture.find(dialog[0], JList.class, l -> true).getModel().getSize());
			assertEquals(0, ForeignObject.read);

			JComboBox<?> method = ProgramFixture.find(dialog[0], JComboBox.class, c -> true);
			// Listed in the combo box's order; the loop selects each by index and checks that the
			// shown name matches.
			String[] names = {"Proportionment", "Add", "Subtract", "Multiply", "And", "Or", "Difference", "Darkest", "Lightest"};
			// mid-grey with mid-grey, then (200,60,15) with (100,150,240); Subtract and Difference
			// add 50 to a step over 30, Proportionment takes half of each
			int[][] expected = {
				{GREY, 0x96697f}, {0xffffff, 0xffd2ff}, {0, 0x960000}, {0x404040, 0x4e230e}, {GREY, 0x401400},
				{GREY, 0xecbeff}, {0, 0x968cff}, {GREY, 0x643c0f}, {GREY, 0xc896f0}};
			List<String> shownNames = new ArrayList<>();
			// The result preview is the label placed directly in a scroll pane's viewport.
			JLabel result = ProgramFixture.find(dialog[0], JLabel.class, l -> l.getParent() instanceof JViewport);
			// For the second pixel, Add gives 200+100, 60+150, 15+240 = 300, 210, 255, clipped to
			// 0xffd2ff; Multiply expects a*b/255 rounded down, 78, 35, 14 = 0x4e230e; And and Or
			// act bit by bit, 200&100 = 64 and 200|100 = 236.
			for (int i = 0; i < names.length; i++) {
				int index = i;
				// Selecting and clicking Combine run in one task on the event thread, and the icon
				// is read after that task has returned.
				ProgramFixture.onEdt(() -> {
					method.setSelectedIndex(index);
					shownNames.add(method.getSelectedItem().toString());
					button(dialog[0], "Combine").doClick();
				});
				assertArrayEquals(expected[i], rgb(((ImageIcon) result.getIcon()).getImage()), names[i]);
			}
			assertEquals(List.of(names), shownNames);

			List<HDocumentWindow> windows = HApplication.getInstance().getHDocumentWindowList();
			int before = windows.size();
			ProgramFixture.click(button(dialog[0], "Export"));
			// Export adds one document window holding the last result, Lightest, so its pixels
			// must equal expected[8].
			assertEquals(before + 1, windows.size());
			assertArrayEquals(expected[8], rgb(windows.get(before).getHDocument().getOriginalImage()));
		} finally {
			// Closing in finally releases the modal dialog even when an assertion above fails.
			ProgramFixture.click(button(dialog[0], "Close"));
		}
	}
}
