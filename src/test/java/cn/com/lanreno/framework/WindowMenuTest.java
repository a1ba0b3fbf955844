/*
 * Checks the Window menu's arrangement and switching commands against three new document windows,
 * A, B and C, which are opened in that order before each test and closed after it. The arrangement
 * tests compare frame positions and bounds with values worked out from the screen size and the
 * main window's height, which the expected layouts use as the top of the free area. The switching
 * test clicks Next and Previous, first from the menu and then from the main window's tool buttons,
 * and polls the active document window after each click because the active window can change after
 * the click returns.
 */
package cn.com.lanreno.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.function.Supplier;

import javax.swing.JButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import cn.com.lanreno.ProgramFixture;

/** Job 7: Window > Cascade, Tile Horizontally, Tile Vertically, Previous, Next and the two tool buttons. */
public class WindowMenuTest {

	/**
	 * The three documents in opening order; C is opened last, so it is the active one when each
	 * test starts, which the cycling test checks first.
	 */
	private HDocumentWindow a, b, c;

	@BeforeEach
	public void threeDocuments() {
		ProgramFixture.start();
		// Documents left by earlier tests are closed, so the list holds exactly these three and
		// the cascade, tile and cycle expectations hold.
		ProgramFixture.closeAllDocuments();
		a = Ui.newDocument("A", 40, 30);
		b = Ui.newDocument("B", 40, 30);
		c = Ui.newDocument("C", 40, 30);
		// Lets events queued by the last focus change run before the test body starts.
		Ui.settle();
	}

	@AfterEach
	public void closeAll() {
		ProgramFixture.closeAllDocuments();
	}

	/**
	 * The expected layouts place the first document window at this y, directly below the main
	 * window.
	 */
	private static int mainHeight() {
		return HApplication.getInstance().getMainWindow().getHeight();
	}

	@Test
	public void cascadeStepsEachWindow25PixelsBelowTheMainWindow() {
		ProgramFixture.click(ProgramFixture.menuItem("Window", "Cascade"));
		// Each step moves 25 pixels right and 25 down in opening order: A at (0, top), B at (25,
		// top + 25), C at (50, top + 50).
		int top = mainHeight();
		assertEquals(new Point(0, top), a.getJFrame().getLocation());
		assertEquals(new Point(25, top + 25), b.getJFrame().getLocation());
		assertEquals(new Point(50, top + 50), c.getJFrame().getLocation());
	}

	@Test
	public void tilesShareTheScreenBelowTheMainWindow() {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		int top = mainHeight();
		// free / 3 rounds down, so with free = 700 the rows are 233 high at top, top + 233 and top
		// + 466, and one pixel at the bottom stays unused.
		int free = screen.height - top;
		// Three windows: one column of three rows.
		ProgramFixture.click(ProgramFixture.menuItem("Window", "Tile Horizontally"));
		assertEquals(new Rectangle(0, top, screen.width, free / 3), a.getJFrame().getBounds());
		assertEquals(new Rectangle(0, top + free / 3, screen.width, free / 3), b.getJFrame().getBounds());
		assertEquals(new Rectangle(0, top + 2 * (free / 3), screen.width, free / 3), c.getJFrame().getBounds());
		// And one row of three columns.
		ProgramFixture.click(ProgramFixture.menuItem("Window", "Tile Vertically"));
		// The width also rounds down: a 1366-pixel screen gives columns 455 wide at x 0, 455 and
		// 910, ending one pixel short of the edge.
		int w = screen.width / 3;
		assertEquals(new Rectangle(0, top, w, free), a.getJFrame().getBounds());
		assertEquals(new Rectangle(w, top, w, free), b.getJFrame().getBounds());
		assertEquals(new Rectangle(2 * w, top, w, free), c.getJFrame().getBounds());
	}

	/**
	 * Reads the active document window on the event thread, settling the queue between reads,
	 * until it matches or five seconds pass, then asserts it.
	 */
	private static void awaitActive(HDocumentWindow expected) {
		Supplier<HDocumentWindow> active = () -> Ui.onEdt(() -> HApplication.getInstance().getActiveHDocumentWindow());
		long end = System.currentTimeMillis() + 5000;
		while (active.get() != expected && System.currentTimeMillis() < end) {
			Ui.settle();
		}
		assertSame(expected, active.get(), "active window");
	}

	@Test
	public void nextAndPreviousGoRoundTheWindows() {
		awaitActive(c);
		// Next goes forward in opening order and wraps from the last window to the first, so from
		// C it lands on A; Previous walks back and wraps from A to C.
		ProgramFixture.click(ProgramFixture.menuItem("Window", "Next"));
		awaitActive(a);
		ProgramFixture.click(ProgramFixture.menuItem("Window", "Next"));
		awaitActive(b);
		ProgramFixture.click(ProgramFixture.menuItem("Window", "Previous"));
		awaitActive(a);
		ProgramFixture.click(ProgramFixture.menuItem("Window", "Previous"));
		awaitActive(c);

		// The tool buttons are found by tooltip and must act as the menu items do: from C, Next
		// gives A and Previous then returns to C.
		JButton next = Ui.find(HApplication.getInstance().getMainWindow().getContentPane(), JButton.class,
				x -> "Next Image Window".equals(x.getToolTipText()));
		JButton previous = Ui.find(HApplication.getInstance().getMainWindow().getContentPane(), JButton.class,
				x -> "Previous Image Window".equals(x.getToolTipText()));
		ProgramFixture.click(next);
		awaitActive(a);
		ProgramFixture.click(previous);
		awaitActive(c);
	}
}
