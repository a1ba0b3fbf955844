package cn.com.lanreno.module.selection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import cn.com.lanreno.ProgramFixture;
import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HDocumentWindow;
import cn.com.lanreno.framework.HDrawObj;
import cn.com.lanreno.framework.HDrawTool;
import cn.com.lanreno.framework.Ui;

/**
 * Job 9: the select tool selects, Ctrl-adds, selects by a rubber band, moves, resizes by the
 * handles (Shift keeps it square) and Esc deselects; each move or resize undoes.
 */
public class SelectToolTest {

	private HDocumentWindow win;
	private HDocument doc;
	private HDrawTool tool;
	private HDrawObj r1, r2, r3;

	@BeforeEach
	public void threeRectangles() {
		win = Ui.newDocument("Select", 100, 80);
		doc = win.getHDocument();
		r1 = Ui.rectangle(doc, 10, 10, 20, 20);
		r2 = Ui.rectangle(doc, 50, 10, 20, 20);
		r3 = Ui.rectangle(doc, 10, 50, 20, 20);
		tool = Ui.selectTool();
		assertTrue(tool instanceof HSelectTool);
	}

	@AfterEach
	public void closeAll() {
		ProgramFixture.closeAllDocuments();
	}

	private void click(int mask, int x, int y) {
		Ui.press(tool, doc, mask, x, y);
		Ui.release(tool, doc, mask, x, y);
	}

	private List<HDrawObj> selected() {
		return Ui.onEdt(() -> List.copyOf(doc.getSelectedHDrawObj()));
	}

	@Test
	public void clickCtrlClickRubberBandAndEsc() {
		click(0, 20, 20);
		assertEquals(List.of(r1), selected());
		assertTrue(r1.isSelected());
		click(InputEvent.CTRL_MASK, 60, 20);
		assertEquals(List.of(r1, r2), selected());
		click(0, 20, 60);
		assertEquals(List.of(r3), selected());
		assertTrue(!r1.isSelected() && !r2.isSelected());
		Ui.key(tool, doc, 0, KeyEvent.VK_ESCAPE);
		assertEquals(List.of(), selected());
		// A click on no object deselects too.
		click(0, 20, 20);
		click(0, 90, 75);
		assertEquals(List.of(), selected());

		// A frame dragged round r1 and r2 selects them, and leaves no object of its own.
		Ui.dragFromTo(tool, doc, 0, 5, 5, 75, 35);
		assertEquals(List.of(r1, r2), selected());
		assertEquals(List.of(r1, r2, r3), doc.getHDrawObjList());
		// Dragged up and left, it selects the same.
		Ui.key(tool, doc, 0, KeyEvent.VK_ESCAPE);
		Ui.dragFromTo(tool, doc, 0, 75, 35, 5, 5);
		assertEquals(List.of(r1, r2), selected());
	}

	@Test
	public void dragMovesTheSelectedObjectsAndUndoPutsThemBack() {
		click(0, 20, 20);
		click(InputEvent.CTRL_MASK, 60, 20);
		Ui.dragFromTo(tool, doc, 0, 20, 20, 25, 30);
		assertEquals(new Rectangle(15, 20, 20, 20), r1.getPosition());
		assertEquals(new Rectangle(55, 20, 20, 20), r2.getPosition());
		assertEquals(new Rectangle(10, 50, 20, 20), r3.getPosition());
		assertTrue(doc.isModified());
		Ui.onEdt(() -> {
			doc.undoCommand();
			return null;
		});
		assertEquals(new Rectangle(10, 10, 20, 20), r1.getPosition());
		assertEquals(new Rectangle(50, 10, 20, 20), r2.getPosition());
	}

	@Test
	public void handlesResizeShiftKeepsItSquareAndUndoGivesBackTheSize() {
		click(0, 20, 60);
		// Handle 5 is the bottom-right corner, (30,70).
		Ui.dragFromTo(tool, doc, 0, 30, 70, 45, 75);
		assertEquals(new Rectangle(10, 50, 35, 25), r3.getPosition());
		// Handle 1, the top-left corner, with Shift: the shorter side wins.
		Ui.dragFromTo(tool, doc, InputEvent.SHIFT_MASK, 10, 50, 25, 55);
		assertEquals(new Rectangle(25, 55, 20, 20), r3.getPosition());

		Ui.onEdt(() -> {
			doc.undoCommand();
			return null;
		});
		assertEquals(new Rectangle(10, 50, 35, 25), r3.getPosition());
		Ui.onEdt(() -> {
			doc.undoCommand();
			return null;
		});
		assertEquals(new Rectangle(10, 50, 20, 20), r3.getPosition(), "undo gives back the size before the drag");
		Ui.onEdt(() -> {
			doc.redoCommand();
			return null;
		});
		assertEquals(new Rectangle(10, 50, 35, 25), r3.getPosition());
	}
}
