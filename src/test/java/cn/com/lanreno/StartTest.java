/*
 * Starts the program once through ProgramFixture and checks what it shows: the main window, its
 * six menus in order, the three palette tabs, and the module frames.
 */
package cn.com.lanreno;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

public class StartTest {

	@Test
	public void startShowsMenusPaletteTabsAndModuleWindows() {
		JFrame main = ProgramFixture.start().getMainWindow();
		assertTrue(main.isShowing());
		JMenuBar bar = main.getJMenuBar();
		List<String> menus = new ArrayList<>();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			menus.add(bar.getMenu(i).getText());
		}
		assertEquals(List.of("File", "Edit", "Image", "Modules", "Window", "Help"), menus);
		// The predicate accepts any tabbed pane, so this is the first one found depth-first in the
		// content pane.
		JTabbedPane palette = ProgramFixture.find(main.getContentPane(), JTabbedPane.class, t -> true);
		List<String> tabs = new ArrayList<>();
		for (int i = 0; i < palette.getTabCount(); i++) {
			tabs.add(palette.getTitleAt(i));
		}
		assertEquals(List.of("Select Sub-Region", "Annotation", "Measure"), tabs);
		List<String> shown = new ArrayList<>();
		for (java.awt.Window w : java.awt.Window.getWindows()) {
			if (w.isShowing() && w instanceof java.awt.Frame) {
				shown.add(((java.awt.Frame) w).getTitle());
			}
		}
		// containsAll lets other frames, such as the main window, be showing too; the list of
		// titles is the failure message.
		assertTrue(shown.containsAll(List.of("Measurement Table", "Annotation", "Album")), shown.toString());
	}
}
