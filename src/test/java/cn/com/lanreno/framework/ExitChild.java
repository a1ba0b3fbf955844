package cn.com.lanreno.framework;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import cn.com.lanreno.ProgramFixture;

/**
 * The program in a JVM of its own, for {@link ExitTest}: "exit FOLDER" or "close FOLDER" changes
 * the preferences (a fourth argument adds one that cannot be written) and leaves by File > Exit or
 * by closing the main window; "read" prints what the program read at its start.
 */
public final class ExitChild {

	private ExitChild() {
	}

	private static Frame frame(String title) {
		for (Window w : Window.getWindows()) {
			if (w instanceof Frame && w.isShowing() && title.equals(((Frame) w).getTitle())) {
				return (Frame) w;
			}
		}
		throw new AssertionError("no window " + title);
	}

	public static void main(String[] args) throws Exception {
		ProgramFixture.start();
		Ui.settle();
		HApplication app = HApplication.getInstance();
		if (args[0].equals("read")) {
			Ui.onEdt(() -> {
				System.out.println("folder=" + app.getLastAccessDirectory().getCanonicalPath());
				System.out.println("calibration=" + app.getCalibration().get(2).getLabel() + " "
						+ app.getCalibration().get(2).getActualLengthX());
				System.out.println("annotation=" + frame("Annotation").getX() + "," + frame("Annotation").getY());
				System.out.println("lineWidth=" + HPreference.getInstance().get("HDrawObj.Default.LineWidth"));
				return null;
			});
			System.out.flush();
			System.exit(0);
		}
		File folder = new File(args[1]);
		int x = Integer.parseInt(args[2]);
		Ui.onEdt(() -> {
			// What the choosers, the Calibration module and a moved window leave behind.
			app.setLastAccessDirectory(folder);
			app.getCalibration().get(2).setActualLengthX(x + 0.5);
			frame("Annotation").setLocation(x, 150);
			return null;
		});
		// A tool default: Object Properties with As Default ticked.
		HDocumentWindow w = Ui.newDocument("Unsaved", 40, 30);
		HDocument doc = w.getHDocument();
		HDrawObj o = Ui.rectangle(doc, 5, 5, 20, 20);
		Ui.onEdt(() -> {
			doc.setSelectedHDrawObj(o, false);
			return null;
		});
		Ui.script(d -> {
			Ui.findAll(d, JComboBox.class).get(2).setSelectedIndex(x % 7);
			Ui.button(d, "OK").doClick();
		}).click(ProgramFixture.menuItem("Edit", "Object Properties"));
		// A change, so that leaving asks about the document; No leaves it unsaved.
		Ui.dragFromTo(Ui.selectTool(), doc, 0, 15, 5, 18, 8);
		if (!doc.isModified()) {
			throw new AssertionError("the document is not modified");
		}
		Ui.script(Ui.press("No"));
		if (args.length > 3) {
			// A value that cannot be written, so the write of the preferences fails.
			HPreference.getInstance().put("Unwritable", new Object());
		}
		if (args[0].equals("exit")) {
			SwingUtilities.invokeLater(() -> ProgramFixture.menuItem("File", "Exit").doClick());
		} else {
			SwingUtilities.invokeLater(() -> {
				Frame main = app.getMainWindow();
				main.dispatchEvent(new WindowEvent(main, WindowEvent.WINDOW_CLOSING));
			});
		}
		Thread.sleep(20000);
		System.out.println("still running");
		System.exit(3);
	}
}
