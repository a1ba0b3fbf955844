package cn.com.lanreno.module.measure;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;

import javax.swing.ButtonGroup;
import javax.swing.DefaultButtonModel;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JToggleButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import cn.com.lanreno.ProgramFixture;
import cn.com.lanreno.framework.HApplication;
import cn.com.lanreno.framework.HCalibration;
import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HDrawObj;
import cn.com.lanreno.framework.HDrawTool;
import cn.com.lanreno.framework.HFreehandTool;
import cn.com.lanreno.framework.HPlatformFactory.HPoint;
import cn.com.lanreno.framework.HPreference;
import cn.com.lanreno.framework.Ui;
import cn.com.lanreno.processor.HWisePen;

/** Job 23: each Measure palette tool, drawn as the canvas drives it, gives its label and table row. */
public class MeasureToolsTest {

	@AfterEach
	public void closeDocuments() {
		ProgramFixture.closeAllDocuments();
	}

	@Test
	public void eachToolGivesLabelInCalibratedUnitAndTableRow() {
		HDocument doc = calibratedDocument();
		check(doc, "Line", HLineMeasureObj.class, "50.00 um", "Length", 10, 10, 70, 170);
		check(doc, "Rectangle", HRectangleMeasureObj.class, "400.00 sq.um", "Area", 10, 200, 90, 240);
		check(doc, "Ellipse", HEllipseMeasureObj.class, "314.16 sq.um", "Area", 100, 10, 180, 50);
		// The Circle keeps its box square: 80 by 40 becomes 40 by 40.
		check(doc, "Circle", HCircleMeasureObj.class, "157.08 sq.um", "Area", 100, 100, 180, 140);
		check(doc, "Poly Line", HPolylineMeasureObj.class, "70.00 um", "Length", 200, 10, 260, 10, 260, 170);
		check(doc, "Polygon", HPolygonMeasureObj.class, "200.00 sq.um", "Area", 200, 200, 240, 200, 240, 240, 200, 240);
	}

	@Test
	public void polyLineLengthIsTheSumOfItsScaledSegments() {
		HDocument doc = calibratedDocument();
		// 60 pixels across at 0.5 and 160 down at 0.25 um/pixel: 30 + 40, where one hypotenuse
		// of the summed steps would read 50.
		check(doc, "Poly Line", HPolylineMeasureObj.class, "70.00 um", "Length", 10, 10, 70, 10, 70, 170);
		// A zigzag of three 30 by 40 pixel segments at 0.5 um/pixel both ways: 15 and 20, so 25 um
		// each.
		doc.getHCalibration().setImageLengthY(2);
		check(doc, "Poly Line", HPolylineMeasureObj.class, "75.00 um", "Length", 100, 100, 130, 140, 160, 100, 190, 140);
	}

	@Test
	public void outlinesWiderThanOnePixelKeepTheirShapeAndPen() {
		HDocument doc = calibratedDocument();
		Object saved = HPreference.getInstance().get("HDrawObj.Default.LineWidth");
		BufferedImage img, rhombus;
		try {
			HPreference.getInstance().put("HDrawObj.Default.LineWidth", 2);
			// an ellipse of radii 80 and 40 about (100, 140): next to its middle rows it reaches column 180
			draw(doc, "Ellipse", 20, 100, 180, 180);
			HPreference.getInstance().put("HDrawObj.Default.LineWidth", 5);
			draw(doc, "Line", 250, 20, 250, 120);
			img = Ui.onEdt(doc::snapshoot);
			HWisePen.setCurrentPenShape(HWisePen.PEN_SHAPE_RHOMBUS);
			rhombus = Ui.onEdt(doc::snapshoot);
		} finally {
			HWisePen.setCurrentPenShape(HWisePen.PEN_SHAPE_CIRCLE);
			HPreference.getInstance().put("HDrawObj.Default.LineWidth", saved != null ? saved : 1);
		}
		// (rows 137 to 143 hold the right handle)
		assertEquals(180, drawn(img, 136, 150, 200)[1]);
		assertEquals(180, drawn(img, 144, 150, 200)[1]);
		// a rhombus pen of size 5 strokes the line at column 250 with its middle row, 4 pixels wide
		assertArrayEquals(new int[] {248, 251}, drawn(rhombus, 70, 200, 300));
	}

	/** The first and the last column from x0 to x1 that is not white in row y. */
	private static int[] drawn(BufferedImage img, int y, int x0, int x1) {
		int[] r = { -1, -1 };
		for (int x = x0; x < x1; x++) {
			if ((img.getRGB(x, y) & 0xffffff) != 0xffffff) {
				r[0] = r[0] < 0 ? x : r[0];
				r[1] = x;
			}
		}
		return r;
	}

	/** A 300 by 300 document at 0.5 um/pixel across and 0.25 um/pixel down. */
	static HDocument calibratedDocument() {
		HDocument doc = ProgramFixture.newDocument("Measure", 300, 300).getHDocument();
		HCalibration c = doc.getHCalibration();
		c.setImageLengthX(2);
		c.setImageLengthY(4);
		c.setActualLengthX(1);
		c.setActualLengthY(1);
		c.setLengthUnit(HCalibration.LENGTH_UNIT[HCalibration.LENGTH_UNIT_UM]);
		return doc;
	}

	/** Draws with the palette tool through the points, then checks the new object and its row. */
	static HMeasureObj check(HDocument doc, String tip, Class<?> type, String label, String rowType, int... xy) {
		HMeasureObj obj = draw(doc, tip, xy);
		assertEquals(type, obj.getClass(), tip);
		assertEquals(label, obj.toString(), tip);
		JTable table = measureTable();
		int row = rowOf(table, obj);
		assertTrue(row >= 0, tip + " has no table row");
		assertEquals(label, table.getValueAt(row, 1).toString());
		assertEquals(doc, table.getValueAt(row, 2));
		assertEquals(rowType, table.getValueAt(row, 3));
		return obj;
	}

	/**
	 * Selects the palette button with that tip and hands the points to the active tool as the
	 * document canvas does: a press and a drag for a shape, a click per vertex and a right click for
	 * a freehand figure.
	 */
	static HMeasureObj draw(HDocument doc, String tip, int... xy) {
		JFrame main = ProgramFixture.start().getMainWindow();
		JToggleButton button = ProgramFixture.find(main.getContentPane(), JToggleButton.class, b -> tip.equals(b.getToolTipText()));
		assertNotNull(button, "no palette button " + tip);
		int before = doc.getHDrawObjList().size();
		ProgramFixture.onEdt(() -> {
			ButtonGroup group = ((DefaultButtonModel) button.getModel()).getGroup();
			if (group != null) {
				group.clearSelection();
			}
			button.doClick();
			HDrawTool tool = HApplication.getInstance().getActiveHDrawTool();
			HPoint last = new HPoint(xy[xy.length - 2], xy[xy.length - 1]);
			if (tool instanceof HFreehandTool) {
				for (int i = 0; i < xy.length; i += 2) {
					tool.onLButtonDown(doc, 0, new HPoint(xy[i], xy[i + 1]));
				}
				tool.onRButtonDown(doc, 0, last);
			} else {
				tool.onLButtonDown(doc, 0, new HPoint(xy[0], xy[1]));
				tool.onMouseDrag(doc, 0, last);
				tool.onLButtonUp(doc, 0, last);
			}
		});
		HMeasureObj obj = null;
		for (HDrawObj o : doc.getHDrawObjList().subList(before, doc.getHDrawObjList().size())) {
			if (o instanceof HMeasureObj) {
				obj = (HMeasureObj) o;
			}
		}
		assertNotNull(obj, tip + " added no measure object");
		return obj;
	}

	static JTable measureTable() {
		for (Window w : Window.getWindows()) {
			if (w instanceof Frame && "Measurement Table".equals(((Frame) w).getTitle())) {
				return ProgramFixture.find((JFrame) w, JTable.class, t -> true);
			}
		}
		throw new AssertionError("no Measurement Table window");
	}

	/** The table (view) row that shows the object, or -1. */
	static int rowOf(JTable table, HMeasureObj obj) {
		for (int i = 0; i < table.getRowCount(); i++) {
			if (table.getValueAt(i, 1) == obj) {
				return i;
			}
		}
		return -1;
	}
}
