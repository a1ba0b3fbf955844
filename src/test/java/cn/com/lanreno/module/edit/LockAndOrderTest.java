/*
 * Tests the Edit menu's Lock, Unlock, To Front and To Back commands on rectangles drawn in a new
 * document, each followed by Undo or Redo. Each test selects one object through select, clicks a
 * menu item through ProgramFixture, and then checks the lock flag, the position or the document's
 * object list. closeAll closes every document after each test, so each test starts without open
 * documents.
 */
package cn.com.lanreno.module.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import cn.com.lanreno.ProgramFixture;
import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HDocumentWindow;
import cn.com.lanreno.framework.HDrawObj;
import cn.com.lanreno.framework.HDrawTool;
import cn.com.lanreno.framework.Ui;

/** Job 13: Edit > Lock / Unlock, To Front / To Back, each undoable. */
public class LockAndOrderTest {

	@AfterEach
	public void closeAll() {
		ProgramFixture.closeAllDocuments();
	}

	/**
	 * Clearing with null first leaves o as the only selected object, whatever was selected before;
	 * both calls run on the event thread.
	 */
	private static void select(HDocument doc, HDrawObj o) {
		Ui.onEdt(() -> {
			doc.setSelectedHDrawObj(null, false);
			doc.setSelectedHDrawObj(o, false);
			return null;
		});
	}

	@Test
	public void aLockedObjectNeitherMovesNorResizes() {
		HDocumentWindow win = Ui.newDocument("Lock", 100, 80);
		HDocument doc = win.getHDocument();
		HDrawObj r = Ui.rectangle(doc, 10, 10, 20, 20);
		HDrawTool tool = Ui.selectTool();
		select(doc, r);
		ProgramFixture.click(ProgramFixture.menuItem("Edit", "Lock"));
		assertTrue(r.isLocked());
		// The first drag starts at 20,20 inside the rectangle's body (10..30), where it would move
		// it by 20 each way; the second starts at its corner 30,30, where it would resize it.
		Ui.dragFromTo(tool, doc, 0, 20, 20, 40, 40);
		Ui.dragFromTo(tool, doc, 0, 30, 30, 50, 50);
		assertEquals(new Rectangle(10, 10, 20, 20), r.getPosition());

		ProgramFixture.click(ProgramFixture.menuItem("Edit", "Undo"));
		assertFalse(r.isLocked());
		ProgramFixture.click(ProgramFixture.menuItem("Edit", "Redo"));
		assertTrue(r.isLocked());
		ProgramFixture.click(ProgramFixture.menuItem("Edit", "Unlock"));
		assertFalse(r.isLocked());
		// Once unlocked, the same drag from 20,20 to 40,40 moves it by 20 each way, to 30,30.
		select(doc, r);
		Ui.dragFromTo(tool, doc, 0, 20, 20, 40, 40);
		assertEquals(new Rectangle(30, 30, 20, 20), r.getPosition());
	}

	@Test
	public void toFrontAndToBackChangeTheOrder() {
		HDocumentWindow win = Ui.newDocument("Order", 100, 80);
		HDocument doc = win.getHDocument();
		HDrawObj a = Ui.rectangle(doc, 10, 10, 20, 20);
		HDrawObj b = Ui.rectangle(doc, 15, 15, 20, 20);
		HDrawObj c = Ui.rectangle(doc, 20, 20, 20, 20);
		select(doc, a);
		ProgramFixture.click(ProgramFixture.menuItem("Edit", "To Front"));
		// The list runs from back to front, so To Front puts a last.
		assertEquals(List.of(b, c, a), doc.getHDrawObjList());
		// The one on top is the one a click finds.
		assertEquals(a, doc.getHDrawObjAt(new cn.com.lanreno.framework.HPlatformFactory.HPoint(25, 25)));
		select(doc, c);
		ProgramFixture.click(ProgramFixture.menuItem("Edit", "To Back"));
		assertEquals(List.of(c, b, a), doc.getHDrawObjList());
		// Each Undo takes back one order change, the latest first.
		ProgramFixture.click(ProgramFixture.menuItem("Edit", "Undo"));
		assertEquals(List.of(b, c, a), doc.getHDrawObjList());
		ProgramFixture.click(ProgramFixture.menuItem("Edit", "Undo"));
		assertEquals(List.of(a, b, c), doc.getHDrawObjList());
	}
}
