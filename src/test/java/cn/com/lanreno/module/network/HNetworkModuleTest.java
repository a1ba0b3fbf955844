/*
 * Runs File > Send Email... end to end through its option dialogs. A background Step thread polls
 * for each dialog by its JOptionPane message type, fills the compose fields by their position and
 * presses buttons, while the test thread clicks the menu item. The first test receives the mail on
 * a local GreenMail SMTP server and parses it again to check the addresses, subject, body footer
 * and the pixels of the JPEG attachment. The second test types an invalid To value and expects an
 * error, followed by the compose dialog again holding the values just typed. Both tests also check
 * that the temporary lanreno.jpg is gone afterwards.
 */
package cn.com.lanreno.module.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import cn.com.lanreno.ProgramFixture;
import cn.com.lanreno.framework.HApplication;
import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HDrawObj;
import cn.com.lanreno.framework.HPlatformFactory.HRectangle;

public class HNetworkModuleTest {

	@AfterEach
	public void closeDocuments() {
		ProgramFixture.closeAllDocuments();
	}

	@Test
	public void sendEmailMailsTheDocumentThroughTheTypedServer() throws Exception {
		// A 120 by 80 document with a blue object; the attachment must be this size, and the pixel
		// checks below look for that blue.
		HDocument doc = ProgramFixture.newDocument("Mail", 120, 80).getHDocument();
		HDrawObj box = new HDrawObj(doc);
		box.setColor(Color.BLUE);
		box.moveTo(new HRectangle(20, 20, 60, 40));
		doc.addHDrawObj(box);
		JMenu file = (JMenu) ProgramFixture.menuItem("File");
		JMenuItem item = ProgramFixture.menuItem("File", "Send Email...");
		List<Component> items = List.of(file.getMenuComponents());
		// Send Email... must come after Preview in the File menu.
		assertTrue(items.indexOf(ProgramFixture.menuItem("File", "Preview")) < items.indexOf(item));
		GreenMail server = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		server.start();
		try {
			// Started before the click; the arguments are server, from, to, cc, subject and body,
			// and the user field is left as it is.
			Thread compose = inBackground(() -> fillAndPress(await(JOptionPane.QUESTION_MESSAGE),
					"127.0.0.1", "scope@lab.test", "alice@lab.test", "bob@lab.test", "Cells", "Look."));
			ProgramFixture.click(item);
			compose.join();
			JDialog info = await(JOptionPane.INFORMATION_MESSAGE);
			assertEquals(text("HNetworkModule.Information.SendComplete"), message(info));
			ProgramFixture.onEdt(() -> press(info, "OK"));
			// Waits up to 5000 ms for two deliveries.
			assertTrue(server.waitForIncomingEmail(5000, 2));
			// Polls up to 50 times at 100 ms, about 5 s, because the temporary attachment file may
			// be removed after the completion dialog appears.
			for (int i = 0; i < 50 && new File("lanreno.jpg").exists(); i++) {
				Thread.sleep(100);
			}
			assertFalse(new File("lanreno.jpg").exists());

			// one message, a copy for To and one for CC; read back with javax.mail
			assertEquals(2, server.getReceivedMessages().length);
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			server.getReceivedMessages()[0].writeTo(raw);
			// Writes out the received message and parses it with a fresh MimeMessage on an empty
			// Session, so the checks read the message as it was transmitted.
			MimeMessage m = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(raw.toByteArray()));
			assertEquals("scope@lab.test", m.getFrom()[0].toString());
			assertEquals("alice@lab.test", m.getRecipients(Message.RecipientType.TO)[0].toString());
			assertEquals("bob@lab.test", m.getRecipients(Message.RecipientType.CC)[0].toString());
			assertEquals("Cells", m.getSubject());
			MimeMultipart mp = (MimeMultipart) m.getContent();
			assertEquals(2, mp.getCount());
			// Line ends are normalised to \n; the body is the typed content, a blank line, then
			// the footer resource.
			assertEquals("Look.\n\n" + text("HNetworkModule.Dialog.SendEmail.Footer"),
					((String) mp.getBodyPart(0).getContent()).replace("\r\n", "\n"));
			MimeBodyPart jpg = (MimeBodyPart) mp.getBodyPart(1);
			assertEquals("lanreno.jpg", jpg.getFileName());
			assertTrue(jpg.isMimeType("image/jpeg"));
			// decoded by the toolkit: org.monte.media adds ImageIO JPEG readers that may fail on it
			java.awt.Image decoded = new javax.swing.ImageIcon(jpg.getInputStream().readAllBytes()).getImage();
			// The decoded image is drawn into a TYPE_INT_RGB buffer so getRGB can read its pixels;
			// ImageIcon has already waited for the image to load, so its width and height are
			// known.
			BufferedImage img = new BufferedImage(decoded.getWidth(null), decoded.getHeight(null), BufferedImage.TYPE_INT_RGB);
			img.getGraphics().drawImage(decoded, 0, 0, null);
			assertEquals(120, img.getWidth());
			assertEquals(80, img.getHeight());
			assertTrue(isBlue(img.getRGB(20, 40)) && isBlue(img.getRGB(50, 60)), "the box is drawn");
			assertTrue(isWhite(img.getRGB(50, 40)) && isWhite(img.getRGB(5, 5)), "the page is white");
		} finally {
			// Stopped in finally so port 25 is released even when an assertion fails.
			server.stop();
		}
	}

	@Test
	public void wrongAddressShowsErrorAndTheDialogAgainWithTheTypedValues() throws Exception {
		ProgramFixture.newDocument("Mail", 40, 30);
		AtomicReference<String> error = new AtomicReference<>();
		List<String> again = new ArrayList<>();
		Thread t = inBackground(() -> {
			// "a@b, c@d" is put in To with an empty CC; the error text must start with the
			// InvalidAddress resource followed by ":".
			fillAndPress(await(JOptionPane.QUESTION_MESSAGE),
					"127.0.0.1", "scope@lab.test", "a@b, c@d", "", "Cells", "Look.");
			JDialog err = await(JOptionPane.ERROR_MESSAGE);
			error.set(message(err));
			ProgramFixture.onEdt(() -> press(err, "OK"));
			// After OK on the error, the same kind of question dialog must come back.
			JDialog d = await(JOptionPane.QUESTION_MESSAGE);
			ProgramFixture.onEdt(() -> {
				for (JTextField f : fields(d)) {
					again.add(f.getText());
				}
				// The text area comes after the six text fields, giving seven values in all.
				again.add(ProgramFixture.find(d, JTextArea.class, a -> true).getText());
				press(d, "Cancel");
			});
		});
		ProgramFixture.click(ProgramFixture.menuItem("File", "Send Email..."));
		t.join();
		assertTrue(error.get().startsWith(text("HNetworkModule.Exception.InvalidAddress") + ":"), error.get());
		// The empty second entry is the user field, which was never typed into.
		assertEquals(List.of("127.0.0.1", "", "scope@lab.test", "a@b, c@d", "", "Cells", "Look."), again);
		// A failed send leaves no attachment file behind.
		assertFalse(new File("lanreno.jpg").exists());
	}

	private static String text(String key) {
		return HApplication.getInstance().getResourceString(key);
	}

	private static boolean isBlue(int rgb) {
		Color c = new Color(rgb);
		// Blue must exceed both red and green by more than 80, a margin that allows for JPEG
		// colour shifts.
		return c.getBlue() - c.getRed() > 80 && c.getBlue() - c.getGreen() > 80;
	}

	private static boolean isWhite(int rgb) {
		Color c = new Color(rgb);
		// All three channels must be above 230 to count as white after compression.
		return c.getRed() > 230 && c.getGreen() > 230 && c.getBlue() > 230;
	}

	/**
	 * Like Runnable, but run may throw checked exceptions, so steps can call await, which throws
	 * InterruptedException.
	 */
	private interface Step {
		void run() throws Exception;
	}

	/** Runs the steps; if one fails, closes the option dialogs for a while so the menu click returns. */
	private static Thread inBackground(Step s) {
		Thread t = new Thread(() -> {
			try {
				s.run();
			} catch (Throwable e) {
				// For 20 rounds of 250 ms, about 5 s, every showing option pane is set to
				// CLOSED_OPTION so its modal dialog returns and the menu action ends.
				for (int i = 0; i < 20; i++) {
					for (Window w : Window.getWindows()) {
						JOptionPane p = w instanceof JDialog && w.isShowing()
								? ProgramFixture.find((JDialog) w, JOptionPane.class, o -> true) : null;
						if (p != null) {
							ProgramFixture.onEdt(() -> p.setValue(JOptionPane.CLOSED_OPTION));
						}
					}
					try {
						Thread.sleep(250);
					} catch (InterruptedException x) {
						break;
					}
				}
				// Rethrown wrapped after the dialogs are cleared; this ends the thread, so join in
				// the test returns.
				throw new IllegalStateException(e);
			}
		});
		// Daemon, so a thread still waiting for a dialog does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
		return t;
	}

	/** The next showing option dialog of that message type. */
	private static JDialog await(int messageType) throws InterruptedException {
		// Tries 400 times with 50 ms sleeps, about 20 s, before it gives up.
		for (int i = 0; i < 400; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					// find may give null when a showing dialog holds no JOptionPane; such dialogs
					// are skipped.
					JOptionPane p = ProgramFixture.find((JDialog) w, JOptionPane.class, o -> true);
					if (p != null && p.getMessageType() == messageType) {
						// Waits another 200 ms after the dialog first shows before handing it
						// back.
						Thread.sleep(200);
						return (JDialog) w;
					}
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog of type " + messageType);
	}

	private static String message(JDialog d) {
		return (String) ProgramFixture.find(d, JOptionPane.class, o -> true).getMessage();
	}

	private static void press(JDialog d, String button) {
		ProgramFixture.find(d, javax.swing.AbstractButton.class, b -> button.equals(b.getText())).doClick();
	}

	/** Server, user, from, to, cc and subject, in the order the panel holds them. */
	private static List<JTextField> fields(JDialog d) {
		List<JTextField> all = new ArrayList<>();
		// ArrayList.add returns true, so the predicate is always false and find visits every
		// field. This collects all non-password fields in traversal order: 0 server, 1 user, 2
		// from, 3 to, 4 cc, 5 subject.
		ProgramFixture.find(d, JTextField.class, f -> !(f instanceof JPasswordField) && !all.add(f));
		return all;
	}

	private static void fillAndPress(JDialog d, String server, String from, String to, String cc, String subject,
			String content) {
		// Runs on the EDT; index 1 (user) and the password field are not touched.
		ProgramFixture.onEdt(() -> {
			List<JTextField> f = fields(d);
			f.get(0).setText(server);
			f.get(2).setText(from);
			f.get(3).setText(to);
			f.get(4).setText(cc);
			f.get(5).setText(subject);
			ProgramFixture.find(d, JTextArea.class, a -> true).setText(content);
			press(d, "OK");
		});
	}
}
