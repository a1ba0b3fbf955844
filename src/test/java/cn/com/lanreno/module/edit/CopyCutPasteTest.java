package cn.com.lanreno.module.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cn.com.lanreno.ProgramFixture;
import cn.com.lanreno.framework.HApplication;
import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HDocumentWindow;
import cn.com.lanreno.framework.HDrawObj;
import cn.com.lanreno.framework.HDrawTool;
import cn.com.lanreno.framework.Ui;

/**
 * Job 15: Edit > Copy, Cut (blackens the region) and Paste: a floating image that is moved,
 * resized, mirrored or flipped by dragging, and merged when deselected.
 */
public class CopyCutPasteTest {

	@TempDir
	Path dir;

	private HDocumentWindow win;
	private HDocument doc;

	/** A 40x20 picture, red on the left half and green on the right, opened as a document. */
	@BeforeEach
	public void openPicture() throws Exception {
		ProgramFixture.start();
		File f = Ui.picture(dir.resolve("halves.bmp").toFile(), 40, 20);
		win = Ui.focus(Ui.onEdt(() -> {
			HDocumentWindow w = new HDocumentWindow(f.getAbsolutePath());
			HApplication.getInstance().addHDocumentWindow(w);
			return w;
		}));
		doc = win.getHDocument();
	}

	@AfterEach
	public void closeAll() {
		Ui.selectTool();
		ProgramFixture.closeAllDocuments();
	}

	private void region(int x1, int y1, int x2, int y2) {
		HDrawTool tool = Ui.pickTool("Select Rectangular Sub-Region");
		Ui.dragFromTo(tool, doc, 0, x1, y1, x2, y2);
	}

	private static void menu(String item) {
		ProgramFixture.click(ProgramFixture.menuItem("Edit", item));
	}

	private HImageObj floating() {
		List<HDrawObj> sel = doc.getSelectedHDrawObj();
		assertEquals(1, sel.size(), sel.toString());
		assertTrue(sel.get(0) instanceof HImageObj);
		return (HImageObj) sel.get(0);
	}

	private Color at(int x, int y) {
		return Ui.pixel(doc, x, y);
	}

	@Test
	public void copyThenPasteFloatsMovesAndMergesWhenDeselected() {
		region(2, 2, 12, 12);
		menu("Copy");
		assertEquals(Color.RED, at(5, 5));
		menu("Paste");
		HImageObj pasted = floating();
		// The region is inclusive: 2..12 is 11 pixels each way.
		assertEquals(new Rectangle(0, 0, 11, 11), pasted.getPosition());
		assertEquals(List.of(pasted), doc.getHDrawObjList());

		// Moved onto the green half with the select tool, then Esc lets it go.
		HDrawTool tool = Ui.selectTool();
		Ui.dragFromTo(tool, doc, 0, 5, 5, 30, 7);
		assertEquals(new Rectangle(25, 2, 11, 11), pasted.getPosition());
		assertEquals(Color.GREEN, at(30, 7));
		Ui.key(tool, doc, 0, KeyEvent.VK_ESCAPE);
		assertEquals(List.of(), doc.getHDrawObjList());
		assertEquals(Color.RED, at(25, 2));
		assertEquals(Color.RED, at(35, 12));
		assertEquals(Color.GREEN, at(36, 12));
		assertEquals(Color.GREEN, at(30, 13));

		// Undo takes the merge back and the image floats again.
		menu("Undo");
		assertEquals(Color.GREEN, at(30, 7));
		assertEquals(List.of(pasted), doc.getHDrawObjList());
		assertTrue(pasted.isSelected());
	}

	@Test
	public void cutBlackensTheRegionAndUndoGivesItBack() {
		region(2, 2, 12, 12);
		menu("Cut");
		assertEquals(Color.BLACK, at(2, 2));
		assertEquals(Color.BLACK, at(12, 12));
		assertEquals(Color.RED, at(13, 5));
		assertTrue(doc.isModified());
		menu("Paste");
		assertEquals(Color.RED, Ui.pixel(floating().getImage(), 0, 0));
		// Pasted back in place, it covers the whole black region.
		HDrawTool tool = Ui.selectTool();
		Ui.dragFromTo(tool, doc, 0, 5, 5, 7, 7);
		Ui.key(tool, doc, 0, KeyEvent.VK_ESCAPE);
		assertEquals(Color.RED, at(12, 12));
		assertEquals(Color.RED, at(12, 2));
		// Undo the merge, the move and the paste.
		menu("Undo");
		menu("Undo");
		menu("Undo");
		assertEquals(List.of(), doc.getHDrawObjList());
		menu("Undo");
		assertEquals(Color.RED, at(5, 5));
		assertFalse(doc.isModified());
	}

	@Test
	public void aCornerDraggedPastTheOppositeOneMirrorsOrFlips() throws Exception {
		File f = Ui.quarters(dir.resolve("quarters.bmp").toFile(), 80, 40);
		win = Ui.focus(Ui.onEdt(() -> {
			HDocumentWindow w = new HDocumentWindow(f.getAbsolutePath());
			HApplication.getInstance().addHDocumentWindow(w);
			return w;
		}));
		doc = win.getHDocument();
		// A 10x10 piece with the four colours in its quarters.
		region(35, 15, 44, 24);
		menu("Copy");
		menu("Paste");
		HImageObj pasted = floating();
		HDrawTool tool = Ui.selectTool();
		Ui.dragFromTo(tool, doc, 0, 5, 5, 25, 15);
		assertEquals(new Rectangle(20, 10, 10, 10), pasted.getPosition());
		// Handle 8, the middle of the left side, dragged past the right side: mirrored.
		Ui.dragFromTo(tool, doc, 0, 20, 15, 40, 15);
		assertEquals(new Rectangle(40, 10, -10, 10), pasted.getPosition());
		// Handle 6, the middle of the bottom side, dragged above the top: flipped too.
		Ui.dragFromTo(tool, doc, 0, 35, 20, 35, 0);
		assertEquals(new Rectangle(40, 10, -10, -10), pasted.getPosition());
		Ui.key(tool, doc, 0, KeyEvent.VK_ESCAPE);
		assertEquals(List.of(), doc.getHDrawObjList());
		// The piece now lies at 30..39 x 0..9, turned both ways, where all was red.
		assertEquals(Color.YELLOW, at(31, 2));
		assertEquals(Color.BLUE, at(38, 2));
		assertEquals(Color.GREEN, at(31, 7));
		assertEquals(Color.RED, at(38, 7));
		assertEquals(Color.RED, at(29, 7));
		assertEquals(Color.RED, at(35, 11));
	}

	@Test
	public void pastingTwiceOrClickingAnotherObjectMergesTheFloatingImage() {
		HDrawObj r = Ui.rectangle(doc, 30, 12, 8, 6);
		region(2, 2, 11, 11);
		menu("Copy");
		menu("Paste");
		HImageObj first = floating();
		HDrawTool tool = Ui.selectTool();
		Ui.dragFromTo(tool, doc, 0, 5, 5, 25, 5);
		menu("Paste");
		HImageObj second = floating();
		assertTrue(first != second);
		assertFalse(doc.getHDrawObjList().contains(first));
		assertEquals(Color.RED, at(22, 2));

		// A click on the rectangle while the second floats: the image merges, the rectangle is selected.
		Ui.dragFromTo(tool, doc, 0, 5, 5, 25, 13);
		Ui.press(tool, doc, 0, 34, 15);
		Ui.release(tool, doc, 0, 34, 15);
		assertEquals(List.of(r), doc.getSelectedHDrawObj());
		assertEquals(List.of(r), doc.getHDrawObjList());
		assertEquals(Color.RED, at(22, 16));

		// Every step is in the history: undo the merge, the paste, the move, the first merge.
		menu("Undo");
		assertTrue(doc.getHDrawObjList().contains(second));
		menu("Undo");
		menu("Undo");
		assertFalse(doc.getHDrawObjList().contains(second));
		menu("Undo");
		assertEquals(Color.GREEN, at(22, 2));
		assertTrue(doc.getHDrawObjList().contains(first));
	}
}
