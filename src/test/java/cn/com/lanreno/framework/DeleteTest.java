/*
 * Tests deleting the selected drawing objects from the keyboard: three rectangles are drawn, two
 * are selected with the selection tool, and Delete, Ctrl+Z and Backspace are typed while scripts
 * answer the confirmation.
 */
package cn.com.lanreno.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import cn.com.lanreno.ProgramFixture;

/** Job 10: Delete or Backspace deletes the selected objects after a Yes/No question. */
public class DeleteTest {

	@AfterEach
	public void closeAll() {
		// Answers No to any save question, so a modified document leaves no dialog behind for the
		// next test.
		ProgramFixture.closeAllDocuments();
	}

	@Test
	public void deleteAsksThenRemovesTheSelectedObjectsAndUndoBringsThemBack() {
		HDocumentWindow win = Ui.newDocument("Delete", 100, 80);
		HDocument doc = win.getHDocument();
		HDrawObj r1 = Ui.rectangle(doc, 10, 10, 20, 20);
		HDrawObj r2 = Ui.rectangle(doc, 50, 10, 20, 20);
		HDrawObj r3 = Ui.rectangle(doc, 10, 50, 20, 20);
		HDrawTool tool = Ui.selectTool();
		Ui.press(tool, doc, 0, 20, 20);
		Ui.release(tool, doc, 0, 20, 20);
		// Ctrl-click adds r2, so r1 and r2 are selected and r3 is not.
		Ui.press(tool, doc, InputEvent.CTRL_MASK, 60, 20);
		Ui.release(tool, doc, InputEvent.CTRL_MASK, 60, 20);

		// No leaves all three; messages() holds the dialog's text.
		Ui.Script s = Ui.script(Ui.press("No")).run(Ui.typing(win, 0, KeyEvent.VK_DELETE));
		assertEquals(List.of("Are you sure you want to delete the selected object?"), s.messages());
		assertEquals(List.of(r1, r2, r3), doc.getHDrawObjList());

		Ui.script(Ui.press("Yes")).run(Ui.typing(win, 0, KeyEvent.VK_DELETE));
		assertEquals(List.of(r3), doc.getHDrawObjList());
		assertEquals(List.of(), doc.getSelectedHDrawObj());

		// Undo brings both deleted rectangles back.
		Ui.type(win, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_Z);
		assertEquals(3, doc.getHDrawObjList().size());

		// Backspace does the same; a locked object stays, and alone it asks nothing.
		Ui.onEdt(() -> {
			doc.setSelectedHDrawObj(null, false);
			doc.setSelectedHDrawObj(r3, false);
			return null;
		});
		Ui.script(Ui.press("Yes")).run(Ui.typing(win, 0, KeyEvent.VK_BACK_SPACE));
		assertEquals(List.of(r1, r2), doc.getHDrawObjList());
		Ui.onEdt(() -> {
			r1.setLocked(true);
			doc.setSelectedHDrawObj(r1, false);
			return null;
		});
		// Typed without a script, since no question is expected when a locked object is the only
		// one selected.
		Ui.type(win, 0, KeyEvent.VK_DELETE);
		assertEquals(List.of(r1, r2), doc.getHDrawObjList());
	}
}
