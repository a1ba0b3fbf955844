/*
 * Checks the New Image File dialog, opened from the File menu and from the toolbar button, against
 * bad and good input. The script answers the dialog, then each error message with OK, then the
 * dialog shown again, so its handlers alternate between filling the form and dismissing an error.
 * After a valid entry the test finds the new window by its title and checks its size, its white
 * corners and the next default name.
 */
package cn.com.lanreno.module.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import cn.com.lanreno.ProgramFixture;
import cn.com.lanreno.framework.HApplication;
import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HDocumentWindow;
import cn.com.lanreno.framework.Ui;

/** Job 2: File > New... makes a white document of the size typed; bad input shows the error and the dialog again. */
public class NewDocumentTest {

	@AfterEach
	public void closeAll() {
		ProgramFixture.closeAllDocuments();
	}

	/**
	 * The dialog's first three text fields, in search order, are taken as name, width and height.
	 */
	private static void fill(javax.swing.JDialog d, String name, String width, String height) {
		List<JTextField> f = Ui.findAll(d, JTextField.class);
		f.get(0).setText(name);
		f.get(1).setText(width);
		f.get(2).setText(height);
	}

	/**
	 * Linear search of the open windows by title; null when none matches, which the caller turns
	 * into a failed assert.
	 */
	private static HDocumentWindow byTitle(String title) {
		for (HDocumentWindow w : HApplication.getInstance().getHDocumentWindowList()) {
			if (title.equals(w.getTitle())) {
				return w;
			}
		}
		return null;
	}

	@Test
	public void newMakesAWhiteDocumentOfTheSizeTypedAfterRejectingBadInput() {
		ProgramFixture.start();
		// The default name must end in a number: for Untitled-7 the final check expects
		// Untitled-8, built by stripping the trailing digits and adding one to the digits.
		String defaultName = HApplication.getInstance().getDefaultDocumentName();
		assertTrue(defaultName.startsWith("Untitled-"), defaultName);
		// A one-element array lets the lambda hand the prefilled name back out.
		String[] shownName = new String[1];
		Ui.Script s = Ui.script(
				d -> {
					shownName[0] = Ui.findAll(d, JTextField.class).get(0).getText();
					// A non-numeric width gives the first numeric error message.
					fill(d, "Plate", "abc", "20");
					Ui.button(d, "OK").doClick();
				},
				Ui.press("OK"),
				d -> {
					// A name of only spaces is refused with the null file name message.
					fill(d, "  ", "30", "20");
					Ui.button(d, "OK").doClick();
				},
				Ui.press("OK"),
				d -> {
					// A height of 0 is refused with the same numeric message as text.
					fill(d, "Plate", "30", "0");
					Ui.button(d, "OK").doClick();
				},
				Ui.press("OK"),
				d -> {
					fill(d, "Plate", "30", "20");
					Ui.button(d, "OK").doClick();
				}).click(ProgramFixture.menuItem("File", "New..."));
		// The dialog offered the default name read before it opened.
		assertEquals(defaultName, shownName[0]);
		assertEquals(List.of("Invalid numeric format.", "Null file name.  Please input a file name.",
				"Invalid numeric format."), s.messages());
		HDocumentWindow win = byTitle("Plate");
		assertNotNull(win, "no Plate window");
		HDocument doc = win.getHDocument();
		assertEquals(new java.awt.Dimension(30, 20), doc.getSize());
		// Both corners, (0,0) and (29,19), of the 30 by 20 image are white.
		assertEquals(Color.WHITE, Ui.pixel(doc, 0, 0));
		assertEquals(Color.WHITE, Ui.pixel(doc, 29, 19));
		assertTrue(win.getJFrame().isShowing());
		// The next new document is offered the next name.
		assertEquals(defaultName.replaceAll("\\d+$", "") + (Integer.parseInt(defaultName.replaceAll("\\D", "")) + 1),
				HApplication.getInstance().getDefaultDocumentName());
	}

	@Test
	public void theToolButtonOpensTheSameDialogAndCancelMakesNothing() {
		ProgramFixture.start();
		int before = HApplication.getInstance().getHDocumentWindowList().size();
		// The toolbar button is found by its tooltip in the main window's content pane.
		JButton b = Ui.find(HApplication.getInstance().getMainWindow().getContentPane(), JButton.class,
				x -> "New".equals(x.getToolTipText()));
		Ui.Script s = Ui.script(d -> {
			assertEquals("New Image File", d.getTitle());
			Ui.button(d, "Cancel").doClick();
		}).click(b);
		// Cancel leaves the window count as it was before the click.
		assertEquals(before, HApplication.getInstance().getHDocumentWindowList().size());
	}
}
