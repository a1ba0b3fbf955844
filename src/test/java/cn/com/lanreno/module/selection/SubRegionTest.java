package cn.com.lanreno.module.selection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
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

/** Job 14: the rectangular sub-region tool, Edit > Select All and Deselect Sub-Region. */
public class SubRegionTest {

	@AfterEach
	public void closeAll() {
		Ui.selectTool();
		ProgramFixture.closeAllDocuments();
	}

	private static Rectangle normal(Rectangle r) {
		return new Rectangle(Math.min(r.x, r.x + r.width), Math.min(r.y, r.y + r.height), Math.abs(r.width),
				Math.abs(r.height));
	}

	@Test
	public void theToolSelectAllAndDeselect() {
		HDocumentWindow win = Ui.newDocument("Region", 64, 48);
		HDocument doc = win.getHDocument();
		HDrawObj r = Ui.rectangle(doc, 40, 30, 10, 10);
		HDrawTool tool = Ui.pickTool("Select Rectangular Sub-Region");
		assertTrue(tool instanceof HShapeRegionTool);
		Ui.dragFromTo(tool, doc, 0, 10, 12, 30, 27);
		HDrawObj region = doc.getSelectedRegion();
		assertTrue(region instanceof HRectangleRegionObj);
		// The frame is kept from the corner where the drag ended; it covers the same pixels.
		assertEquals(new Rectangle(10, 12, 20, 15), normal(region.getPosition()));
		// The region is no drawn object.
		assertEquals(List.of(r), doc.getHDrawObjList());

		// A new drag replaces it.
		Ui.dragFromTo(tool, doc, 0, 60, 45, 35, 20);
		assertEquals(new Rectangle(35, 20, 25, 25), normal(doc.getSelectedRegion().getPosition()));
		// A drag that starts on the region's border moves it.
		Ui.dragFromTo(tool, doc, 0, 35, 30, 30, 28);
		assertEquals(new Rectangle(30, 18, 25, 25), normal(doc.getSelectedRegion().getPosition()));

		ProgramFixture.click(ProgramFixture.menuItem("Edit", "Select All"));
		assertEquals(new Rectangle(0, 0, 63, 47), doc.getSelectedRegion().getPosition());

		ProgramFixture.click(ProgramFixture.menuItem("Edit", "Deselect Sub-Region"));
		assertNull(doc.getSelectedRegion());
		assertEquals(List.of(r), doc.getHDrawObjList());
	}
}
