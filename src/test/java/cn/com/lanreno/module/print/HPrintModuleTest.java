package cn.com.lanreno.module.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import cn.com.lanreno.ProgramFixture;
import cn.com.lanreno.framework.HDocumentWindow;
import cn.com.lanreno.framework.HUtilities;

/**
 * File > Print Page Setup..., Print... and Preview, through the program's menus and the Java print
 * dialog, onto {@link PagePrinter}: the page it gets must show the document centred, at its own
 * size with Original Image Size (when it fits) and fitted to the page with Whole Page.
 */
@Timeout(60)
public class HPrintModuleTest {

	private static PagePrinter printer;

	@BeforeAll
	public static void start() {
		ProgramFixture.start();
		printer = PagePrinter.install();
	}

	@AfterEach
	public void closeDocuments() {
		ProgramFixture.closeAllDocuments();
		printer.takePages();
	}

	@Test
	public void pageSetupKeepsTheChosenModeAndCancelKeepsItToo() {
		assertEquals("Original Image Size", setMode("Whole Page", "OK"));
		assertEquals("Whole Page", setMode("Original Image Size", "Cancel"));
		assertEquals("Whole Page", setMode("Original Image Size", "OK"));
		assertEquals("Original Image Size", setMode("Original Image Size", "OK"));
	}

	@Test
	public void printPrintsTheDocumentCentredAtItsSizeWithOriginalImageSize() {
		setMode("Original Image Size", "OK");
		redDocument(200, 100);
		JMenuItem item = ProgramFixture.menuItem("File", "Print...");
		assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK), item.getAccelerator());
		Thread dialog = answerPrintDialog("Print");
		ProgramFixture.click(item);
		join(dialog);
		BufferedImage page = onePage();
		assertEquals(centred(new Dimension(200, 100), page), redBox(page));
	}

	@Test
	public void printFitsTheDocumentToThePageWithWholePage() {
		setMode("Whole Page", "OK");
		redDocument(300, 100);
		Thread dialog = answerPrintDialog("Print");
		// the Print tool button does what the menu item does
		ProgramFixture.click(ProgramFixture.find(ProgramFixture.start().getMainWindow().getContentPane(), AbstractButton.class,
				b -> "Print".equals(b.getToolTipText())));
		join(dialog);
		BufferedImage page = onePage();
		Dimension fitted = HUtilities.getConstraintImageSize(new Dimension(300, 100), new Dimension(page.getWidth(), page.getHeight()));
		assertEquals(page.getWidth(), fitted.width);
		assertEquals(centred(fitted, page), redBox(page));
	}

	@Test
	public void printCancelledInTheDialogPrintsNothing() {
		redDocument(50, 50);
		Thread dialog = answerPrintDialog("Cancel");
		ProgramFixture.click(ProgramFixture.menuItem("File", "Print..."));
		join(dialog);
		assertEquals(0, printer.takePages().size());
	}

	@Test
	public void previewShowsThePageAndItsPrintButtonPrintsIt() throws Exception {
		setMode("Original Image Size", "OK");
		HDocumentWindow win = redDocument(200, 100);
		Thread dialog = answerPrintDialog("Print");
		SwingUtilities.invokeLater(ProgramFixture.menuItem("File", "Preview")::doClick);
		join(dialog);
		JDialog preview = waitForDialog("Preview");
		assertFalse(win.isVisible(), "the document window is hidden behind the preview");

		// the canvas shows a white page of the page's shape with the document in its middle, at the
		// print size scaled as the page is
		JPanel canvas = (JPanel) ((BorderLayout) preview.getContentPane().getLayout()).getLayoutComponent(BorderLayout.CENTER);
		BufferedImage shot = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
		ProgramFixture.onEdt(() -> {
			Graphics2D g = shot.createGraphics();
			canvas.paint(g);
			g.dispose();
		});
		Rectangle paper = box(shot, c -> c.equals(Color.white));
		Rectangle red = redBox(shot);

		AbstractButton print = ProgramFixture.find(preview, AbstractButton.class, b -> "Print".equals(b.getText()));
		ProgramFixture.click(print);
		BufferedImage page = onePage();
		assertEquals(centred(new Dimension(200, 100), page), redBox(page));
		assertEquals(page.getWidth() / (double) page.getHeight(), paper.width / (double) paper.height, 0.005);
		assertEquals(paper.getCenterX(), red.getCenterX(), 1.5);
		assertEquals(paper.getCenterY(), red.getCenterY(), 1.5);
		assertEquals(200.0 / page.getWidth(), red.width / (double) paper.width, 0.01);
		assertEquals(100.0 / page.getHeight(), red.height / (double) paper.height, 0.01);

		ProgramFixture.click(ProgramFixture.find(preview, AbstractButton.class, b -> "Close".equals(b.getText())));
		long end = System.currentTimeMillis() + 10000;
		while (!win.isVisible() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertTrue(win.isVisible(), "the document window comes back");
		assertFalse(preview.isShowing());
		assertEquals(new Dimension(200, 100), win.getHDocument().getViewSize());
	}

	// ---------------------------------------------------------------- helpers

	/** Opens Page Setup, picks the radio button and closes with that button; gives the one preselected. */
	private static String setMode(String radio, String button) {
		String[] selected = new String[1];
		Thread t = answer(d -> {
			JRadioButton r = ProgramFixture.find(d, JRadioButton.class, JRadioButton::isSelected);
			selected[0] = r.getText();
			ProgramFixture.find(d, JRadioButton.class, b -> radio.equals(b.getText())).doClick();
			ProgramFixture.find(d, AbstractButton.class, b -> button.equals(b.getText())).doClick();
		});
		ProgramFixture.click(ProgramFixture.menuItem("File", "Print Page Setup..."));
		join(t);
		return selected[0];
	}

	/** A new document whose image is all red, made the active one. */
	private static HDocumentWindow redDocument(int w, int h) {
		HDocumentWindow win = ProgramFixture.newDocument("print", w, h);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.red);
		g.fillRect(0, 0, w, h);
		g.dispose();
		ProgramFixture.onEdt(() -> win.getHDocument().setOriginalImage(img));
		return win;
	}

	/** Answers the Java print dialog: picks the test printer, then the button with that text. */
	static Thread answerPrintDialog(String button) {
		return answer(d -> {
			@SuppressWarnings("unchecked")
			JComboBox<Object> names = ProgramFixture.find(d, JComboBox.class, c -> hasItem(c, PagePrinter.NAME));
			assertNotNull(names, "the print dialog lists " + PagePrinter.NAME);
			names.setSelectedItem(PagePrinter.NAME);
			ProgramFixture.find(d, AbstractButton.class, b -> button.equals(b.getText())).doClick();
		});
	}

	/**
	 * Handles the next dialog, as ProgramFixture.onNextDialog does; if the action fails, the dialog
	 * is closed, so that the test fails instead of waiting for it.
	 */
	static Thread answer(Consumer<JDialog> action) {
		return ProgramFixture.onNextDialog(d -> {
			try {
				action.accept(d);
			} catch (RuntimeException | Error e) {
				d.dispose();
				throw e;
			}
		});
	}

	private static boolean hasItem(JComboBox<?> c, String item) {
		for (int i = 0; i < c.getItemCount(); i++) {
			if (item.equals(String.valueOf(c.getItemAt(i)))) {
				return true;
			}
		}
		return false;
	}

	static void join(Thread t) {
		try {
			t.join(30000);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		assertTrue(!t.isAlive(), "the dialog was answered");
	}

	static BufferedImage onePage() {
		List<BufferedImage> pages = printer.takePages();
		assertEquals(1, pages.size(), "pages printed on " + PagePrinter.NAME);
		return pages.get(0);
	}

	/** A box of that size in the middle of the page, rounded as the document view is. */
	static Rectangle centred(Dimension size, BufferedImage page) {
		return new Rectangle((int) ((page.getWidth() - size.width) / 2.0 + 0.5), (int) ((page.getHeight() - size.height) / 2.0 + 0.5),
				size.width, size.height);
	}

	/** The bounds of the red pixels. */
	static Rectangle redBox(BufferedImage img) {
		return box(img, c -> c.getRed() > 200 && c.getGreen() < 60 && c.getBlue() < 60);
	}

	/** The bounds of the pixels of a colour that passes the test. */
	static Rectangle box(BufferedImage img, Predicate<Color> test) {
		Rectangle r = null;
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				if (test.test(new Color(img.getRGB(x, y)))) {
					if (r == null) {
						r = new Rectangle(x, y, 1, 1);
					} else {
						r.add(new Rectangle(x, y, 1, 1));
					}
				}
			}
		}
		return r;
	}

	static JDialog waitForDialog(String title) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
					return (JDialog) w;
				}
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new AssertionError("no dialog " + title);
	}
}
