package cn.com.lanreno;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import cn.com.lanreno.framework.HApplication;
import cn.com.lanreno.framework.HDocumentWindow;

/**
 * Starts the program once per test JVM, as LanrenoImagesJ.main does, and drives its Swing parts.
 */
public final class ProgramFixture {

	private static boolean started = false;

	private ProgramFixture() {
	}

	/** Runs LanrenoImagesJ.main once; it sits in the unnamed package, so it is found by name. */
	public static synchronized HApplication start() {
		if (!started) {
			try {
				Class.forName("LanrenoImagesJ").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			started = true;
		}
		return HApplication.getInstance();
	}

	/** The item at the end of a menu path, such as "File", "New...". */
	public static JMenuItem menuItem(String... path) {
		JMenuBar bar = start().getMainWindow().getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			JMenu menu = bar.getMenu(i);
			if (menu != null && menu.getText().equals(path[0])) {
				JMenuItem item = menu;
				for (int p = 1; p < path.length; p++) {
					item = child((JMenu) item, path[p]);
				}
				return item;
			}
		}
		throw new AssertionError("no menu " + path[0]);
	}

	private static JMenuItem child(JMenu menu, String text) {
		for (Component c : menu.getMenuComponents()) {
			if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
				return (JMenuItem) c;
			}
		}
		throw new AssertionError("no item " + text + " in " + menu.getText());
	}

	/** Clicks a menu item on the event thread and waits until its action has run. */
	public static void click(AbstractButton button) {
		onEdt(button::doClick);
	}

	public static void onEdt(Runnable r) {
		try {
			if (SwingUtilities.isEventDispatchThread()) {
				r.run();
			} else {
				SwingUtilities.invokeAndWait(r);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Handles the next dialog that shows (a modal one blocks its caller): the action runs on the
	 * event thread with the dialog, in the background, so start this before the call that opens it.
	 */
	public static Thread onNextDialog(Consumer<JDialog> action) {
		List<Window> before = new ArrayList<>();
		for (Window w : Window.getWindows()) {
			if (w.isShowing()) {
				before.add(w);
			}
		}
		Thread t = new Thread(() -> {
			long end = System.currentTimeMillis() + 20000;
			while (System.currentTimeMillis() < end) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing() && !before.contains(w)) {
						try {
							Thread.sleep(200);
							SwingUtilities.invokeAndWait(() -> action.accept((JDialog) w));
						} catch (Exception e) {
							throw new IllegalStateException(e);
						}
						return;
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
		return t;
	}

	/** Answers the next dialog by clicking its button with that text. */
	public static Thread answerNextDialog(String buttonText) {
		return onNextDialog(d -> find(d, AbstractButton.class, b -> buttonText.equals(b.getText())).doClick());
	}

	/** The first component of that type in the container that matches. */
	public static <T> T find(Container root, Class<T> type, java.util.function.Predicate<T> test) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && test.test(type.cast(c))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T t = find((Container) c, type, test);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** A new white document window, added and made active the way File > New does. */
	public static HDocumentWindow newDocument(String name, int width, int height) {
		start();
		HDocumentWindow[] win = new HDocumentWindow[1];
		onEdt(() -> {
			win[0] = new HDocumentWindow(name, width, height);
			activate(win[0]);
		});
		return win[0];
	}

	/** Adds the window to the program, if it is not there yet, and makes it the active one. */
	public static void activate(HDocumentWindow win) {
		onEdt(() -> {
			if (!HApplication.getInstance().getHDocumentWindowList().contains(win)) {
				HApplication.getInstance().addHDocumentWindow(win);
			}
			for (HDocumentWindow w : HApplication.getInstance().getHDocumentWindowList()) {
				if (w != win && w.isActivated()) {
					w.setActivated(false);
				}
			}
			win.setActivated(true);
		});
	}

	/** Closes every document window, answering No where one asks to save. */
	public static void closeAllDocuments() {
		for (HDocumentWindow w : new ArrayList<>(HApplication.getInstance().getHDocumentWindowList())) {
			Thread answer = w.getHDocument().isModified() ? answerNextDialog("No") : null;
			onEdt(w::release);
			if (answer != null) {
				answer.interrupt();
			}
		}
	}
}
