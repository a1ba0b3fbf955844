package cn.com.lanreno.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import cn.com.lanreno.ProgramFixture;

/**
 * Job 8: Help > Contents opens Help(language).pdf from the working folder; Help > web site;
 * Help > About... with its About and System Info tabs and the Close button.
 */
public class HelpMenuTest {

	@Test
	public void contentsAsksForAOnePagePdfThatIsWhereTheProgramStarts() throws Exception {
		// The tests run in the project's root, as the README's start command does.
		assumeTrue(Locale.getDefault().getLanguage().equals("en"), "the job asks for Help(" + Locale.getDefault().getLanguage() + ").pdf");
		File help = new File(".//Help(en).pdf");
		assertTrue(help.isFile(), help.getAbsolutePath());
		String pdf = new String(Files.readAllBytes(help.toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(pdf.startsWith("%PDF-"));
		assertTrue(pdf.contains("/Count 1"), "one page");
		assertTrue(help.length() < 100_000);

		// The file goes to the desktop's PDF viewer; where there is none (as under Xvfb here) the
		// program says so.
		Ui.Script s = Ui.scriptIfAsked(5000, Ui.press("OK")).click(ProgramFixture.menuItem("Help", "Contents"));
		if (s.asked()) {
			assertEquals(List.of("You should install the Adobe Acrobat first."), s.messages());
		}
	}

	@Test
	public void webSiteGoesToTheBrowserOrSaysThereIsNone() {
		Ui.Script s = Ui.scriptIfAsked(5000, Ui.press("OK")).click(ProgramFixture.menuItem("Help", "Lanreno Web site"));
		if (s.asked()) {
			assertEquals(List.of("You should install a Web Browser first."), s.messages());
		}
	}

	@Test
	public void aboutShowsItsTwoTabsAndCloses() {
		String[] tabs = new String[2];
		boolean[] release = new boolean[1];
		javax.swing.JDialog[] dialog = new javax.swing.JDialog[1];
		Ui.script(d -> {
			dialog[0] = d;
			assertEquals("About Lanreno Images J 1.0", d.getTitle());
			JTabbedPane tab = Ui.find(d, JTabbedPane.class, t -> true);
			tabs[0] = tab.getTitleAt(0);
			tabs[1] = tab.getTitleAt(1);
			JTable table = Ui.find(d, JTable.class, t -> true);
			for (int r = 0; r < table.getRowCount(); r++) {
				release[0] |= "Release Version".equals(table.getValueAt(r, 0));
			}
			Ui.button(d, "Close").doClick();
		}).click(ProgramFixture.menuItem("Help", "About..."));
		assertEquals("About", tabs[0]);
		assertEquals("System Info.", tabs[1]);
		assertTrue(release[0]);
		assertFalse(dialog[0].isShowing());
	}
}
