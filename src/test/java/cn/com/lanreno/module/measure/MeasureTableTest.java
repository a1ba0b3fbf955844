/*
 * Exercises the Measurement Table through the running program's own controls. The first test draws
 * three uncalibrated lines with the palette helper, sorts the table by clicking its Result header,
 * and then acts on a view row. It copies that row with Edit > Copy Measurement, deletes it with
 * the Delete key and a Yes answer, and brings it back with Edit > Undo. The second test toggles
 * the table window twice from the Window menu.
 */
package cn.com.lanreno.module.measure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import cn.com.lanreno.ProgramFixture;
import cn.com.lanreno.framework.HDocument;

/** Job 24: the Measurement Table sorted by a header click; Copy Measurement and Delete act on the rows shown selected. */
public class MeasureTableTest {

	@AfterEach
	public void closeDocuments() {
		// Runs after every test, so objects and rows drawn by one test are closed before the next
		// one draws.
		ProgramFixture.closeAllDocuments();
	}

	@Test
	public void copyAndDeleteTakeTheSelectedRowsAfterASort() throws Exception {
		HDocument doc = ProgramFixture.newDocument("Table", 300, 300).getHDocument();
		// These three lines are 100, 10 and 20 pixels long, so the Result order after sorting is
		// different from the drawing order.
		HMeasureObj l100 = MeasureToolsTest.draw(doc, "Line", 10, 10, 110, 10);
		HMeasureObj l10 = MeasureToolsTest.draw(doc, "Line", 10, 100, 20, 100);
		HMeasureObj l20 = MeasureToolsTest.draw(doc, "Line", 10, 200, 30, 200);
		// The document has no calibration, so labels come out in pixels; the copied row below
		// relies on this exact text.
		assertEquals("10.00 pixel", l10.toString());
		JTable table = MeasureToolsTest.measureTable();

		// A click on the Result header sorts by the result's number: 10, 20, 100 (as text, 100 would come before 20).
		ProgramFixture.onEdt(() -> {
			JTableHeader header = table.getTableHeader();
			// Column 1 holds the measure object itself, which is what rowOf compares by identity.
			Rectangle r = header.getHeaderRect(1);
			// A single BUTTON1 click at the centre of the header cell, dispatched on the EDT, the
			// way a real click reaches the header.
			header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
					r.x + r.width / 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
		});
		// Checks view rows, not model rows: the 10 pixel line must now sit above the 20 pixel
		// line.
		assertTrue(MeasureToolsTest.rowOf(table, l10) < MeasureToolsTest.rowOf(table, l20));
		assertTrue(MeasureToolsTest.rowOf(table, l20) < MeasureToolsTest.rowOf(table, l100));

		// Edit > Copy Measurement copies the row shown selected.
		int row = MeasureToolsTest.rowOf(table, l10);
		// The row is a view index taken after the sort, so Copy has to map the shown selection
		// back to its object.
		ProgramFixture.onEdt(() -> table.setRowSelectionInterval(row, row));
		ProgramFixture.click(ProgramFixture.menuItem("Edit", "Copy Measurement"));
		String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		// The expected text is column 0 of that row, the label, the document title, the type
		// "Length", a trailing comma and a newline.
		assertEquals(table.getValueAt(row, 0) + ",10.00 pixel,Table,Length,\n", copied);

		// Delete, answered Yes, removes that object, undoably.
		Thread yes = ProgramFixture.answerNextDialog("Yes");
		// The Yes answerer is started first because the Delete key opens a confirmation dialog
		// that must be answered from another thread.
		ProgramFixture.onEdt(() -> table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
				KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED)));
		// Waits until the dialog has been answered before checking the list.
		yes.join();
		assertFalse(doc.getHDrawObjList().contains(l10));
		assertEquals(-1, MeasureToolsTest.rowOf(table, l10));
		// Only the selected object is removed; the other two stay.
		assertTrue(doc.getHDrawObjList().contains(l20) && doc.getHDrawObjList().contains(l100));
		ProgramFixture.click(ProgramFixture.menuItem("Edit", "Undo"));
		assertTrue(doc.getHDrawObjList().contains(l10));
		// Undo restores both the object and its table row.
		assertTrue(MeasureToolsTest.rowOf(table, l10) >= 0);
	}

	@Test
	public void windowMenuShowsAndHidesTheTable() {
		JCheckBoxMenuItem item = (JCheckBoxMenuItem) ProgramFixture.menuItem("Window", "Measurement Table");
		JTable table = MeasureToolsTest.measureTable();
		ProgramFixture.click(item);
		// After one click, whether the table shows follows the item's check state, whichever state
		// it started in.
		assertEquals(item.isSelected(), table.isShowing());
		ProgramFixture.click(item);
		// Two clicks bring the item back to its starting state, which must be checked with the
		// table showing.
		assertTrue(item.isSelected() && table.isShowing());
	}
}
