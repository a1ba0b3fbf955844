/*
 * Drives File > Close and File > Close All through the menu, answers each question they raise and
 * checks which windows stay in the application's window list. Each test starts the program with no
 * documents open and closes whatever is left afterwards, so the list holds only what the test
 * made. A document counts as modified once an object is drawn and then dragged with the select
 * tool, and the prompt text begins with the document's name.
 */
package cn.com.lanreno.module.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JFileChooser;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cn.com.lanreno.ProgramFixture;
import cn.com.lanreno.framework.HApplication;
import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HDocumentWindow;
import cn.com.lanreno.framework.Ui;

/** Job 5: File > Close and Close All; a modified document asks Yes/No/Cancel. */
public class CloseDocumentTest {

	@TempDir
	Path dir;

	@org.junit.jupiter.api.BeforeEach
	public void noOtherDocuments() {
		ProgramFixture.start();
		ProgramFixture.closeAllDocuments();
	}

	@AfterEach
	public void closeAll() {
		ProgramFixture.closeAllDocuments();
	}

	/**
	 * Makes a document, draws a 10 by 10 rectangle at (2,2) and drags it from (2,5), inside the
	 * rectangle, to (4,7); the assert stops the test at once if that did not mark the document
	 * modified.
	 */
	private static HDocumentWindow modified(String name) {
		HDocumentWindow w = Ui.newDocument(name, 30, 20);
		HDocument doc = w.getHDocument();
		Ui.rectangle(doc, 2, 2, 10, 10);
		Ui.dragFromTo(Ui.selectTool(), doc, 0, 2, 5, 4, 7);
		assertTrue(doc.isModified());
		return w;
	}

	@Test
	public void closeAsksForAModifiedDocument() throws Exception {
		HDocumentWindow w = modified("Kept");
		String prompt = "Kept The file has been changed.  Do you want to save the changes?";
		// Cancel on the question must leave the window listed and its frame showing.
		Ui.Script s = Ui.script(Ui.press("Cancel")).click(ProgramFixture.menuItem("File", "Close"));
		assertEquals(List.of(prompt), s.messages());
		assertTrue(HApplication.getInstance().getHDocumentWindowList().contains(w));
		assertTrue(w.getJFrame().isShowing());

		// Yes, then Cancel in the Save chooser: nothing is saved, so it stays open.
		Ui.script(Ui.press("Yes"), d -> Ui.find(d, JFileChooser.class, c -> true).cancelSelection())
			.click(ProgramFixture.menuItem("File", "Close"));
		assertTrue(w.getJFrame().isShowing());
		assertTrue(w.getHDocument().isModified());

		// Yes saves it (a new document asks for a name) and closes it.
		File f = dir.resolve("kept.mjb").toFile();
		// Approving a file in the temp folder saves there; after the close the window is out of
		// the list and getJFrame gives null.
		s = Ui.script(Ui.press("Yes"), d -> {
			JFileChooser chooser = Ui.find(d, JFileChooser.class, c -> true);
			chooser.setSelectedFile(f);
			chooser.approveSelection();
		}).click(ProgramFixture.menuItem("File", "Close"));
		assertTrue(f.isFile());
		assertFalse(HApplication.getInstance().getHDocumentWindowList().contains(w));
		assertNull(w.getJFrame());
	}

	@Test
	public void closeAllClosesEachAndStopsAtCancel() {
		HDocumentWindow plain = Ui.newDocument("Plain", 20, 20);
		HDocumentWindow second = modified("Second");
		HDocumentWindow first = modified("First");
		// First is active: No closes it unsaved; then the first window of the list (Plain, not
		// modified) closes with no question, and Cancel on Second stops the loop.
		Ui.Script s = Ui.script(Ui.press("No"), Ui.press("Cancel")).click(ProgramFixture.menuItem("File", "Close All"));
		// First, being active, is asked first; Plain, not modified, adds no message, so the two
		// messages are First's and Second's.
		List<HDocumentWindow> open = HApplication.getInstance().getHDocumentWindowList();
		assertFalse(open.contains(first));
		assertTrue(open.contains(second));
		assertFalse(open.contains(plain));
		assertEquals(2, s.messages().size());
		assertTrue(s.messages().get(1).startsWith("Second "), s.messages().toString());

		// Second must be active again for the second Close All; No closes it unsaved and the list
		// ends empty.
		Ui.focus(second);
		Ui.script(Ui.press("No")).click(ProgramFixture.menuItem("File", "Close All"));
		assertTrue(HApplication.getInstance().getHDocumentWindowList().isEmpty());
		// A closed window may have a null frame, so this passes when the frame is null or not
		// showing.
		assertFalse(plain.getJFrame() != null && plain.getJFrame().isShowing());
	}
}
