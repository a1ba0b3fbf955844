/*
 * Checks that each Image > Zoom item scales the active document's view size and its canvas's
 * preferred size by that percentage, while the document's own size stays 80 by 60, and that the
 * checked item follows the active document.
 */
package cn.com.lanreno.module.selection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import cn.com.lanreno.ProgramFixture;
import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HDocumentWindow;
import cn.com.lanreno.framework.Ui;

/** Job 16: Image > Zoom > 25% ... 400%. */
public class ZoomTest {

	@AfterEach
	public void closeAll() {
		ProgramFixture.closeAllDocuments();
	}

	@Test
	public void eachFactorSetsTheViewAndTheCanvas() {
		HDocumentWindow win = Ui.newDocument("Zoom", 80, 60);
		HDocument doc = win.getHDocument();
		assertTrue(ProgramFixture.menuItem("Image", "Zoom", "100%").isSelected());
		// Starts at 200 so the first click moves away from the checked 100%, and ends at 100.
		int[] factors = { 200, 25, 50, 75, 300, 400, 100 };
		for (int f : factors) {
			JMenuItem item = ProgramFixture.menuItem("Image", "Zoom", f + "%");
			ProgramFixture.click(item);
			// Integer arithmetic: at 75% this is 80*75/100 = 60 by 60*75/100 = 45.
			Dimension view = new Dimension(80 * f / 100, 60 * f / 100);
			assertEquals(view, doc.getViewSize(), f + "%");
			assertEquals(view, Ui.canvas(win).getPreferredSize(), f + "%");
			assertEquals(new Dimension(80, 60), doc.getSize());
			assertTrue(item.isSelected());
		}
		// A second document at 100% checks 100% again when it is the active one.
		ProgramFixture.click(ProgramFixture.menuItem("Image", "Zoom", "200%"));
		// The new document becomes the active one, so the check moves to its 100% while the first
		// document keeps 160 by 120.
		Ui.newDocument("Other", 80, 60);
		assertTrue(ProgramFixture.menuItem("Image", "Zoom", "100%").isSelected());
		assertEquals(new Dimension(160, 120), doc.getViewSize());
	}
}
