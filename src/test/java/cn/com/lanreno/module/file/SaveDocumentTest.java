/*
 * Saves documents through File > Save and Save As..., answering the file chooser with a handler
 * that selects a file in a temp folder, then reads the file back by opening a new window on its
 * path. An .mjb keeps drawn objects with their positions, while .bmp and .jpg carry only pixels,
 * with the objects drawn into the image. Other tests cover a missing folder and the overwrite
 * question for an existing file.
 */
package cn.com.lanreno.module.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cn.com.lanreno.ProgramFixture;
import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HDocumentWindow;
import cn.com.lanreno.framework.HDrawTool;
import cn.com.lanreno.framework.Ui;

/** Job 4: File > Save and Save As...: .mjb keeps the drawn objects, .jpg and .bmp hold them drawn in. */
public class SaveDocumentTest {

	@TempDir
	Path dir;

	@AfterEach
	public void closeAll() {
		ProgramFixture.closeAllDocuments();
	}

	/**
	 * Builds a chooser handler that points the chooser at the file's folder, selects the file and
	 * approves it, as if the name were typed and confirmed.
	 */
	private static java.util.function.Consumer<JDialog> saveAs(File f) {
		return d -> {
			JFileChooser chooser = Ui.find(d, JFileChooser.class, c -> true);
			chooser.setCurrentDirectory(f.getParentFile());
			chooser.setSelectedFile(f);
			chooser.approveSelection();
		};
	}

	private static HDocument open(File f) throws Exception {
		// The window is built from the path on the event thread and focused, so it becomes the
		// active window; a test that then uses the menu on its first document must focus that one
		// again.
		HDocumentWindow w = Ui.onEdt(() -> new HDocumentWindow(f.getAbsolutePath()));
		Ui.focus(w);
		return w.getHDocument();
	}

	@Test
	public void saveOfANewDocumentAsksForANameAndKeepsTheObjectsInMjb() throws Exception {
		HDocumentWindow w = Ui.newDocument("Drawn", 60, 40);
		HDocument doc = w.getHDocument();
		Ui.rectangle(doc, 5, 6, 20, 10);
		// A move with the select tool makes the document modified.
		HDrawTool tool = Ui.selectTool();
		// Dragging from (5,10) to (7,12) moves the rectangle by 2 each way, from (5,6) to (7,8).
		Ui.dragFromTo(tool, doc, 0, 5, 10, 7, 12);
		assertTrue(doc.isModified());

		// The name typed has no extension: the chooser's file type (.mjb) is added.
		Ui.Script s = Ui.script(saveAs(dir.resolve("plate").toFile())).click(ProgramFixture.menuItem("File", "Save"));
		File mjb = dir.resolve("plate.mjb").toFile();
		assertTrue(mjb.isFile());
		// The title and full name now follow the saved file, and saving clears the modified flag.
		assertEquals("plate.mjb", w.getTitle());
		assertEquals(mjb.getAbsolutePath(), doc.getFullName());
		assertFalse(doc.isModified());

		HDocument back = open(mjb);
		assertEquals(1, back.getHDrawObjList().size());
		// Reading back gives the moved position, so the .mjb stored the object as it was after the
		// drag.
		assertEquals(new Rectangle(7, 8, 20, 10), back.getHDrawObjList().get(0).getPosition());

		// Save again goes to the same file with no chooser.
		Ui.focus(w);
		// A second drag from (15,12) to (25,22) moves the object by 10 each way, to (17,18).
		Ui.dragFromTo(tool, doc, 0, 15, 12, 25, 22);
		ProgramFixture.click(ProgramFixture.menuItem("File", "Save"));
		assertFalse(doc.isModified());
		assertEquals(new Rectangle(17, 18, 20, 10), open(mjb).getHDrawObjList().get(0).getPosition());
	}

	@Test
	public void saveAsJpgAndBmpHoldTheImageWithTheObjectsDrawnIn() throws Exception {
		HDocumentWindow w = Ui.newDocument("Drawn", 60, 40);
		HDocument doc = w.getHDocument();
		Ui.rectangle(doc, 10, 10, 30, 20);
		File bmp = dir.resolve("drawn.bmp").toFile();
		File jpg = dir.resolve("drawn.jpg").toFile();
		// Save As runs twice on one document; the title follows the last file written.
		Ui.Script s = Ui.script(saveAs(bmp)).click(ProgramFixture.menuItem("File", "Save As..."));
		s = Ui.script(saveAs(jpg)).click(ProgramFixture.menuItem("File", "Save As..."));
		assertEquals("drawn.jpg", w.getTitle());

		HDocument b = open(bmp);
		// The .bmp has no objects: the rectangle at (10,10) sized 30 by 20 is now pixels, blue on
		// its left edge x=10 and right edge x=40 at y=20, white inside at x=25.
		assertEquals(0, b.getHDrawObjList().size());
		assertEquals(new java.awt.Dimension(60, 40), b.getSize());
		assertEquals(new Color(0, 0, 255), Ui.pixel(b, 10, 20));
		assertEquals(new Color(0, 0, 255), Ui.pixel(b, 40, 20));
		assertEquals(Color.WHITE, Ui.pixel(b, 25, 20));
		HDocument j = open(jpg);
		assertEquals(0, j.getHDrawObjList().size());
		Color edge = Ui.pixel(j, 10, 20);
		// JPEG blurs the edge, so it only needs blue to exceed red by more than 60.
		assertTrue(edge.getBlue() > edge.getRed() + 60, edge.toString());
		assertTrue(Ui.near(Color.WHITE, Ui.pixel(j, 25, 20), 40));
	}

	@Test
	public void saveAsBmpIntoAFolderThatIsGoneShowsTheErrorAndKeepsTheChanges() throws Exception {
		HDocumentWindow w = Ui.newDocument("Drawn", 30, 20);
		HDocument doc = w.getHDocument();
		Ui.rectangle(doc, 2, 2, 10, 10);
		Ui.dragFromTo(Ui.selectTool(), doc, 0, 5, 5, 7, 7);
		// The gone folder is never made, so writing the file fails.
		File bmp = dir.resolve("gone").resolve("drawn.bmp").toFile();
		Ui.Script s = Ui.script(saveAs(bmp), Ui.press("OK")).click(ProgramFixture.menuItem("File", "Save As..."));
		// The error names the full path, and the title and modified flag stay as they were, so the
		// changes are kept.
		assertEquals(List.of("Errors occurred while reading and writing disk：" + bmp.getAbsolutePath()), s.messages());
		assertEquals("Drawn", w.getTitle());
		assertTrue(doc.isModified());
	}

	@Test
	public void saveAsOverAnExistingFileAsksFirst() throws Exception {
		HDocumentWindow w = Ui.newDocument("Drawn", 30, 20);
		HDocument doc = w.getHDocument();
		File mjb = dir.resolve("kept.mjb").toFile();
		// An empty document is saved directly first, so the file exists and its length can be
		// compared later.
		Ui.onEdt(() -> {
			doc.saveTo(mjb.getAbsolutePath());
			return null;
		});
		long before = mjb.length();
		Ui.rectangle(doc, 2, 2, 10, 10);

		// No to the overwrite question leaves the file's length and its zero objects as before.
		Ui.Script s = Ui.script(saveAs(mjb), Ui.press("No")).click(ProgramFixture.menuItem("File", "Save As..."));
		assertEquals(List.of("kept.mjb The file already exists.  Are you sure you want to overwrite it?"), s.messages());
		assertEquals(before, mjb.length());
		assertEquals(0, open(mjb).getHDrawObjList().size());

		// Same refocus as above; Yes then overwrites, and the file holds the rectangle.
		Ui.focus(w);
		s = Ui.script(saveAs(mjb), Ui.press("Yes")).click(ProgramFixture.menuItem("File", "Save As..."));
		assertEquals(1, open(mjb).getHDrawObjList().size());
	}
}
