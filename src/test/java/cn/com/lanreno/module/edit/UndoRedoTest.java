/*
 * Tests Undo and Redo from three sources: the Edit menu, the main window's tool buttons and Ctrl+Z
 * / Ctrl+Y typed into the document window. The first test checks that Redo changes nothing and
 * leaves the document unmodified, both on a new document and on one reopened from a file saved in
 * the temporary directory. The second test moves one rectangle twice, then steps back and forth
 * through those moves, checking its position and the modified flag. A new change made after an
 * Undo must clear the Redo history. closeAll closes every document after each test.
 */
package cn.com.lanreno.module.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cn.com.lanreno.ProgramFixture;
import cn.com.lanreno.framework.HApplication;
import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HDocumentWindow;
import cn.com.lanreno.framework.HDrawObj;
import cn.com.lanreno.framework.HDrawTool;
import cn.com.lanreno.framework.Ui;

/** Job 11: Edit > Undo / Redo, from the menu, the tool buttons and Ctrl+Z / Ctrl+Y. */
public class UndoRedoTest {

	@TempDir
	Path dir;

	@AfterEach
	public void closeAll() {
		ProgramFixture.closeAllDocuments();
	}

	/**
	 * Finds a tool button by its tooltip text, anywhere in the main window's content pane.
	 */
	private static JButton toolButton(String tip) {
		return Ui.find(HApplication.getInstance().getMainWindow().getContentPane(), JButton.class,
				b -> tip.equals(b.getToolTipText()));
	}

	@Test
	public void redoOnANewOrJustOpenedDocumentDoesNothing() throws Exception {
		HDocumentWindow win = Ui.newDocument("Fresh", 40, 30);
		HDocument doc = win.getHDocument();
		Ui.rectangle(doc, 5, 5, 10, 10);
		// Redo twice with nothing undone, then one Undo that takes back the drawing, leaves the
		// document unmodified.
		ProgramFixture.click(ProgramFixture.menuItem("Edit", "Redo"));
		Ui.type(win, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_Y);
		ProgramFixture.click(ProgramFixture.menuItem("Edit", "Undo"));
		assertFalse(doc.isModified());

		// The saved file is opened in a second window, which gets the focus, so the Redo keys and
		// buttons below act on that window.
		File f = dir.resolve("fresh.mjb").toFile();
		Ui.onEdt(() -> {
			doc.saveTo(f.getAbsolutePath());
			return null;
		});
		HDocumentWindow opened = Ui.focus(Ui.onEdt(() -> {
			HDocumentWindow w = new HDocumentWindow(f.getAbsolutePath());
			HApplication.getInstance().addHDocumentWindow(w);
			return w;
		}));
		ProgramFixture.click(ProgramFixture.menuItem("Edit", "Redo"));
		ProgramFixture.click(toolButton("Redo"));
		Ui.type(opened, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_Y);
		// The reopened document still holds its one rectangle, and the three Redos leave it
		// unmodified.
		assertEquals(1, opened.getHDocument().getHDrawObjList().size());
		assertFalse(opened.getHDocument().isModified());
	}

	@Test
	public void undoAndRedoStepThroughTheChanges() {
		HDocumentWindow win = Ui.newDocument("Steps", 100, 80);
		HDocument doc = win.getHDocument();
		HDrawObj r = Ui.rectangle(doc, 10, 10, 20, 20);
		HDrawTool tool = Ui.selectTool();
		// The drag from 20,20 to 30,20 moves the rectangle 10 right, to 20,10; the next one, from
		// 30,20 to 30,40, moves it 20 down, to 20,30.
		Ui.dragFromTo(tool, doc, 0, 20, 20, 30, 20);
		Ui.dragFromTo(tool, doc, 0, 30, 20, 30, 40);
		assertEquals(new Rectangle(20, 30, 20, 20), r.getPosition());

		ProgramFixture.click(ProgramFixture.menuItem("Edit", "Undo"));
		assertEquals(new Rectangle(20, 10, 20, 20), r.getPosition());
		ProgramFixture.click(toolButton("Undo"));
		assertEquals(new Rectangle(10, 10, 20, 20), r.getPosition());
		// Undoing both moves brings the document back to its unmodified state.
		assertFalse(doc.isModified());
		// Nothing more to undo.
		Ui.type(win, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_Z);
		assertEquals(new Rectangle(10, 10, 20, 20), r.getPosition());

		ProgramFixture.click(ProgramFixture.menuItem("Edit", "Redo"));
		assertEquals(new Rectangle(20, 10, 20, 20), r.getPosition());
		assertTrue(doc.isModified());
		Ui.type(win, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_Y);
		assertEquals(new Rectangle(20, 30, 20, 20), r.getPosition());
		// Both moves are already redone, so this Redo leaves the rectangle at 20,30.
		ProgramFixture.click(toolButton("Redo"));
		assertEquals(new Rectangle(20, 30, 20, 20), r.getPosition());
		Ui.type(win, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_Z);
		assertEquals(new Rectangle(20, 10, 20, 20), r.getPosition());

		// A new change drops what could have been redone.
		Ui.dragFromTo(tool, doc, 0, 30, 20, 35, 20);
		// The new drag moved it 5 right, from 20,10 to 25,10; this Redo does nothing, because the
		// move to 20,30 was dropped.
		ProgramFixture.click(ProgramFixture.menuItem("Edit", "Redo"));
		assertEquals(new Rectangle(25, 10, 20, 20), r.getPosition());
	}
}
