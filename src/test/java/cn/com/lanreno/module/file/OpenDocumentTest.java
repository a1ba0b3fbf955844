/*
 * Opens files through File > Open..., whose chooser the tests fill in, and checks the documents
 * made from .bmp, .jpg and .mjb files, the refusals for other files, and the chooser's preview
 * accessory. Windows opened by a click are found by diffing the application's window list before
 * and after, which keeps the list's order. Test files live in a JUnit temp folder; .mjb files come
 * from the program's own save, and one is written by ForeignObject to hold another program's
 * object. The preview check box state is kept in HPreference under one key, which cleanup sets
 * back to false.
 */
package cn.com.lanreno.module.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cn.com.lanreno.ProgramFixture;
import cn.com.lanreno.framework.HApplication;
import cn.com.lanreno.framework.HChooserPreviewer;
import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HDocumentWindow;
import cn.com.lanreno.framework.HDrawObj;
import cn.com.lanreno.framework.HPreference;
import cn.com.lanreno.framework.Ui;
import foreign.ForeignObject;

/**
 * Job 3: File > Open... reads .bmp, .jpg and .mjb, several at once; the chooser previews the
 * selected file; another extension, or none, shows the program's own error message.
 */
public class OpenDocumentTest {

	@TempDir
	Path dir;

	@AfterEach
	public void closeAll() {
		ProgramFixture.closeAllDocuments();
		// Resetting the preference keeps a ticked box from carrying into the next test.
		HPreference.getInstance().put("HChooserPreviewer.DoPreview", Boolean.FALSE);
	}

	/** A .mjb with one drawn rectangle, saved by the program itself. */
	private File savedMjb(String name) throws Exception {
		// The document is 40 by 30 with a rectangle at (5,6) sized 20 by 10; the open test checks
		// these same numbers after reading the file back.
		HDocumentWindow w = Ui.newDocument("Saved", 40, 30);
		HDocument doc = w.getHDocument();
		Ui.rectangle(doc, 5, 6, 20, 10);
		File f = dir.resolve(name).toFile();
		// saveTo runs on the event thread; the lambda returns null only so it fits a
		// value-returning call.
		Ui.onEdt(() -> {
			doc.saveTo(f.getAbsolutePath());
			return null;
		});
		ProgramFixture.onEdt(w::release);
		return f;
	}

	private static List<HDocumentWindow> openWith(File... files) {
		// A copy of the list is taken before the click, since the live list changes as the Open
		// adds windows; removeAll then leaves only the new ones.
		List<HDocumentWindow> before = new ArrayList<>(HApplication.getInstance().getHDocumentWindowList());
		Ui.Script s = Ui.script(d -> choose(d, files)).click(ProgramFixture.menuItem("File", "Open..."));
		List<HDocumentWindow> opened = new ArrayList<>(HApplication.getInstance().getHDocumentWindowList());
		opened.removeAll(before);
		return opened;
	}

	private static void choose(JDialog d, File... files) {
		JFileChooser chooser = Ui.find(d, JFileChooser.class, c -> true);
		// The folder comes from the first file, so at least one file must be given and all should
		// share that folder.
		chooser.setCurrentDirectory(files[0].getParentFile());
		chooser.setSelectedFiles(files);
		chooser.approveSelection();
	}

	@Test
	public void opensBmpJpgAndMjbAtOnce() throws Exception {
		File bmp = Ui.picture(dir.resolve("a.bmp").toFile(), 40, 20);
		File jpg = Ui.picture(dir.resolve("b.jpg").toFile(), 48, 24);
		File mjb = savedMjb("c.mjb");
		List<HDocumentWindow> opened = openWith(bmp, jpg, mjb);
		// One window per chosen file; the index checks below rely on them appearing in the order
		// the files were selected.
		assertEquals(3, opened.size());

		HDocument a = opened.get(0).getHDocument();
		assertEquals("a.bmp", a.getShortName());
		assertEquals(bmp.getAbsolutePath(), a.getFullName());
		assertEquals(new Dimension(40, 20), a.getSize());
		// The .bmp keeps the exact colours, so red and green are compared exactly.
		assertEquals(Color.RED, Ui.pixel(a, 2, 2));
		assertEquals(Color.GREEN, Ui.pixel(a, 38, 2));

		HDocument b = opened.get(1).getHDocument();
		assertEquals(new Dimension(48, 24), b.getSize());
		// JPEG is lossy, so the red is only checked within a tolerance of 40.
		assertTrue(Ui.near(Color.RED, Ui.pixel(b, 4, 4), 40), Ui.pixel(b, 4, 4).toString());

		HDocument c = opened.get(2).getHDocument();
		assertEquals("c.mjb", c.getShortName());
		assertEquals(new Dimension(40, 30), c.getSize());
		assertEquals(1, c.getHDrawObjList().size());
		// The single object keeps the saved rectangle and points back to the document that read
		// it.
		HDrawObj o = c.getHDrawObjList().get(0);
		assertEquals(new java.awt.Rectangle(5, 6, 20, 10), o.getPosition());
		assertEquals(c, o.getHDocument());
		assertEquals("c.mjb", opened.get(2).getTitle());
		// The folder chosen is the next chooser's start.
		assertEquals(dir.toFile().getCanonicalFile(), HApplication.getInstance().getLastAccessDirectory().getCanonicalFile());
	}

	@Test
	public void anotherExtensionOrNoneShowsTheProgramsErrorMessage() throws Exception {
		File txt = dir.resolve("notes.txt").toFile();
		Files.writeString(txt.toPath(), "not an image");
		File bare = dir.resolve("plate").toFile();
		// plate gets the bytes of a valid .bmp, so its refusal comes from the missing extension
		// and not from its content; the call also leaves x.bmp in the folder, used below as the
		// good file.
		Files.write(bare.toPath(), Files.readAllBytes(Ui.picture(dir.resolve("x.bmp").toFile(), 8, 8).toPath()));
		File bmp = dir.resolve("x.bmp").toFile();
		// A .mjb that holds an object of another program is refused before that object is made.
		File foreign = ForeignObject.mjb(dir.resolve("foreign.mjb").toFile());

		List<HDocumentWindow> before = new ArrayList<>(HApplication.getInstance().getHDocumentWindowList());
		// The four files are chosen at once; each of the three refusals shows a message answered
		// with OK, and the good .bmp comes last.
		Ui.Script s = Ui.script(d -> choose(d, txt, bare, foreign, bmp), Ui.press("OK"), Ui.press("OK"), Ui.press("OK")).click(ProgramFixture.menuItem("File", "Open..."));
		assertEquals(List.of("Illegal file format：notes.txt", "Illegal file format：plate", "Illegal file format：foreign.mjb"), s.messages());
		assertEquals(0, ForeignObject.read);
		List<HDocumentWindow> opened = new ArrayList<>(HApplication.getInstance().getHDocumentWindowList());
		opened.removeAll(before);
		// The files after a bad one are still opened.
		assertEquals(1, opened.size());
		assertEquals("x.bmp", opened.get(0).getHDocument().getShortName());
	}

	/** The preview panel's picture, painted off screen. */
	private static BufferedImage paintPreview(HChooserPreviewer previewer) {
		// The previewer's first child is taken as the picture panel; it must already have a
		// non-zero size, because BufferedImage refuses a zero width or height.
		JPanel picture = (JPanel) previewer.getComponent(0);
		BufferedImage img = new BufferedImage(picture.getWidth(), picture.getHeight(), BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		picture.paint(g);
		g.dispose();
		return img;
	}

	@Test
	public void theChooserPreviewsTheSelectedFileAndKeepsTheCheckBox() throws Exception {
		File bmp = Ui.picture(dir.resolve("red.bmp").toFile(), 40, 20);
		File mjb = savedMjb("drawn.mjb");
		File foreign = ForeignObject.mjb(dir.resolve("foreign.mjb").toFile());
		// The preference starts false so the box begins unticked, whatever an earlier run stored.
		HPreference.getInstance().put("HChooserPreviewer.DoPreview", Boolean.FALSE);
		// Arrays carry values out of the dialog lambdas: slot 0 for the first chooser, slot 1 for
		// the later reading.
		int[] redAt = new int[2];
		boolean[] boxAtStart = new boolean[2];
		Ui.script(d -> {
			JFileChooser chooser = Ui.find(d, JFileChooser.class, c -> true);
			HChooserPreviewer previewer = (HChooserPreviewer) chooser.getAccessory();
			assertNotNull(previewer, "the chooser has no previewer");
			JCheckBox box = Ui.find(previewer, JCheckBox.class, b -> true);
			assertEquals("Image Preview", box.getText());
			boxAtStart[0] = box.isSelected();
			chooser.setCurrentDirectory(dir.toFile());
			chooser.setSelectedFile(bmp);
			// The pixel at (10,10) is read while the box is still off, for the comparison after
			// the dialog closes.
			redAt[0] = paintPreview(previewer).getRGB(10, 10);
			box.doClick();
			// Ticking the box turns previewing on, so each selection after it repaints the
			// preview.
			chooser.setSelectedFile(mjb);
			BufferedImage drawn = paintPreview(previewer);
			// The .mjb preview shows its white image (its drawn rectangle is blue).
			assertEquals(Color.WHITE.getRGB(), drawn.getRGB(60, 50));
			chooser.setSelectedFile(bmp);
			redAt[1] = paintPreview(previewer).getRGB(10, 10);
			// Selecting the foreign .mjb must not read its object; the final assert on
			// ForeignObject.read checks that.
			chooser.setSelectedFile(foreign);
			Ui.button(d, "Cancel").doClick();
		}).click(ProgramFixture.menuItem("File", "Open..."));
		Ui.script(d -> {
			JFileChooser chooser = Ui.find(d, JFileChooser.class, c -> true);
			// The second chooser is opened only to read the box state, then cancelled.
			boxAtStart[1] = Ui.find((HChooserPreviewer) chooser.getAccessory(), JCheckBox.class, b -> true).isSelected();
			chooser.cancelSelection();
		}).click(ProgramFixture.menuItem("File", "Open..."));
		assertFalse(boxAtStart[0]);
		// getRGB includes alpha, so masking with 0xffffff compares only red, green and blue.
		assertTrue((redAt[0] & 0xffffff) != 0xff0000, "previewed with the box off");
		assertEquals(0xff0000, redAt[1] & 0xffffff, "with the box ticked the selected file is shown");
		assertEquals(Boolean.TRUE, HPreference.getInstance().get("HChooserPreviewer.DoPreview"));
		assertTrue(boxAtStart[1], "the next chooser keeps the box ticked");
		assertEquals(0, ForeignObject.read, "a .mjb of another program's object is not read");
	}
}
