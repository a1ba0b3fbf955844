package cn.com.lanreno.framework;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import cn.com.lanreno.ProgramFixture;
import cn.com.lanreno.framework.HPlatformFactory.HPoint;
import cn.com.lanreno.processor.HProcessor;

/**
 * Helpers for the job tests: dialogs answered in turn, documents, tools and pixels.
 */
public final class Ui {

	private Ui() {
	}

	/**
	 * Answers the next dialogs that show, one step per dialog, in a background thread; start it
	 * before the call that opens the first one, then call {@link Script#await()}.
	 */
	public static Script script(List<Consumer<JDialog>> steps) {
		return new Script(steps);
	}

	@SafeVarargs
	public static Script script(Consumer<JDialog>... steps) {
		List<Consumer<JDialog>> l = new ArrayList<>();
		Collections.addAll(l, steps);
		return new Script(l);
	}

	/**
	 * As {@link #script(Consumer...)}, for an action that may show no dialog at all: when none
	 * shows within the time given, the script ends with no step run.
	 */
	@SafeVarargs
	public static Script scriptIfAsked(long millis, Consumer<JDialog>... steps) {
		List<Consumer<JDialog>> l = new ArrayList<>();
		Collections.addAll(l, steps);
		return new Script(l, millis);
	}

	public static final class Script {
		private final Thread thread;
		private final Set<Window> seen = Collections.newSetFromMap(new IdentityHashMap<>());
		private final List<Throwable> failures = Collections.synchronizedList(new ArrayList<>());
		private final List<String> messages = Collections.synchronizedList(new ArrayList<>());
		private volatile int done = 0;
		private final int count;
		private volatile boolean actionDone = false;
		private volatile Throwable actionFailure = null;

		private volatile boolean asked = true;

		Script(List<Consumer<JDialog>> steps) {
			this(steps, 0);
		}

		Script(List<Consumer<JDialog>> steps, long optionalMillis) {
			count = steps.size();
			for (Window w : Window.getWindows()) {
				if (w.isShowing()) {
					seen.add(w);
				}
			}
			thread = new Thread(() -> {
				for (Consumer<JDialog> step : steps) {
					JDialog d = waitForDialog(seen, done == 0 && optionalMillis > 0 ? optionalMillis : 20000);
					if (d == null && done == 0 && optionalMillis > 0) {
						asked = false;
						done = count;
						return;
					}
					if (d == null) {
						failures.add(new AssertionError("no dialog for step " + (done + 1) + " of " + count));
						return;
					}
					seen.add(d);
					try {
						Thread.sleep(150);
						SwingUtilities.invokeAndWait(() -> {
							JOptionPane pane = ProgramFixture.find(d, JOptionPane.class, p -> true);
							if (pane != null && pane.getMessage() instanceof String) {
								messages.add((String) pane.getMessage());
							}
							step.accept(d);
						});
					} catch (Throwable t) {
						failures.add(t instanceof java.lang.reflect.InvocationTargetException ? t.getCause() : t);
						return;
					}
					done++;
				}
			}, "dialog-script");
			thread.setDaemon(true);
			thread.start();
		}

		/**
		 * Runs the action on the event thread without waiting for it (its dialogs are modal),
		 * then waits for the steps and for the action's end.
		 */
		public Script run(Runnable action) {
			SwingUtilities.invokeLater(() -> {
				try {
					action.run();
				} catch (Throwable t) {
					actionFailure = t;
				} finally {
					actionDone = true;
				}
			});
			return await();
		}

		/** Clicks the menu item or button, as {@link #run(Runnable)}. */
		public Script click(AbstractButton b) {
			return run(b::doClick);
		}

		/** Waits for every step and for the action, and fails with what went wrong. */
		public Script await() {
			try {
				thread.join(40000);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			long end = System.currentTimeMillis() + 20000;
			while (!actionDone && System.currentTimeMillis() < end && failures.isEmpty()) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					break;
				}
			}
			String extra = null;
			if (!actionDone || !failures.isEmpty()) {
				// Close what is left open, so that the next test is not stuck behind a modal dialog.
				extra = closeDialogs();
			}
			if (!failures.isEmpty()) {
				throw new AssertionError("dialog script failed: " + failures.get(0), failures.get(0));
			}
			if (done != count) {
				throw new AssertionError("dialog script ran " + done + " of " + count + " steps");
			}
			if (!actionDone) {
				throw new AssertionError("the action did not end; dialogs left open: " + extra);
			}
			if (actionFailure != null) {
				throw new AssertionError("the action threw " + actionFailure, actionFailure);
			}
			Ui.settle();
			return this;
		}

		private String closeDialogs() {
			List<String> left = new ArrayList<>();
			for (int round = 0; round < 5; round++) {
				List<JDialog> open = new ArrayList<>();
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()) {
						open.add((JDialog) w);
					}
				}
				if (open.isEmpty()) {
					break;
				}
				for (JDialog d : open) {
					JOptionPane pane = ProgramFixture.find(d, JOptionPane.class, p -> true);
					left.add(d.getTitle() + (pane != null ? ": " + pane.getMessage() : ""));
					SwingUtilities.invokeLater(d::dispose);
				}
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					break;
				}
			}
			return left.toString();
		}

		/** False when a {@link Ui#scriptIfAsked} script saw no dialog. */
		public boolean asked() {
			return asked;
		}

		/** The messages of the option panes answered, in turn. */
		public List<String> messages() {
			return messages;
		}
	}

	private static JDialog waitForDialog(Set<Window> seen, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && !seen.contains(w)) {
					return (JDialog) w;
				}
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return null;
			}
		}
		return null;
	}

	/** A step that clicks the dialog's button with that text. */
	public static Consumer<JDialog> press(String text) {
		return d -> button(d, text).doClick();
	}

	public static AbstractButton button(Container root, String text) {
		AbstractButton b = ProgramFixture.find(root, AbstractButton.class, x -> text.equals(x.getText()));
		if (b == null) {
			throw new AssertionError("no button " + text);
		}
		return b;
	}

	/** Every component of that type under the container, in order. */
	public static <T> List<T> findAll(Container root, Class<T> type) {
		List<T> out = new ArrayList<>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				out.add(type.cast(c));
			}
			if (c instanceof Container) {
				out.addAll(findAll((Container) c, type));
			}
		}
		return out;
	}

	public static <T> T find(Container root, Class<T> type, Predicate<T> test) {
		T t = ProgramFixture.find(root, type, test);
		if (t == null) {
			throw new AssertionError("no " + type.getSimpleName() + " found");
		}
		return t;
	}

	public static <T> T onEdt(Callable<T> c) {
		Object[] out = new Object[1];
		ProgramFixture.onEdt(() -> {
			try {
				out[0] = c.call();
			} catch (RuntimeException | Error e) {
				throw e;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		@SuppressWarnings("unchecked")
		T t = (T) out[0];
		return t;
	}

	/** Waits until the event queue has run what is queued so far. */
	public static void settle() {
		for (int i = 0; i < 3; i++) {
			ProgramFixture.onEdt(() -> {
			});
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * A new white document window, as File > New makes it, that has the focus and so is the
	 * active one (activation follows the focus, which X hands out a little later).
	 */
	public static HDocumentWindow newDocument(String name, int width, int height) {
		return focus(ProgramFixture.newDocument(name, width, height));
	}

	/** Gives the window the focus, as a click on it does, and waits until it is the active one. */
	public static HDocumentWindow focus(HDocumentWindow win) {
		ProgramFixture.start();
		ProgramFixture.activate(win);
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			ProgramFixture.onEdt(() -> {
				win.getJFrame().toFront();
				win.getJFrame().requestFocus();
			});
			for (int i = 0; i < 10; i++) {
				settle();
				boolean ok = onEdt(() -> win.getJFrame().isFocused()
						&& HApplication.getInstance().getActiveHDocumentWindow() == win);
				if (ok) {
					return win;
				}
			}
		}
		throw new AssertionError("the window " + win.getTitle() + " got no focus");
	}

	/** Clicks the palette button with that tip, as a user picks a tool, and returns the tool. */
	public static HDrawTool pickTool(String tip) {
		ProgramFixture.start();
		JToggleButton b = find(HApplication.getInstance().getMainWindow().getContentPane(), JToggleButton.class,
				x -> tip.equals(x.getToolTipText()));
		onEdt(() -> {
			if (!b.isSelected()) {
				b.doClick();
			}
			return null;
		});
		return HApplication.getInstance().getActiveHDrawTool();
	}

	/** The select tool, picked from the General palette. */
	public static HDrawTool selectTool() {
		return pickTool("Select");
	}

	/** A plain drawn object (a rectangle) placed in the document. */
	public static HDrawObj rectangle(HDocument doc, int x, int y, int w, int h) {
		return onEdt(() -> {
			HDrawObj o = new HDrawObj(doc);
			o.moveTo(new HPlatformFactory.HRectangle(x, y, w, h));
			doc.addHDrawObj(o);
			doc.update();
			return o;
		});
	}

	public static void press(HDrawTool tool, HDocument doc, int mask, int x, int y) {
		onEdt(() -> tool.onLButtonDown(doc, mask, new HPoint(x, y)));
	}

	public static void drag(HDrawTool tool, HDocument doc, int mask, int x, int y) {
		onEdt(() -> tool.onMouseDrag(doc, mask, new HPoint(x, y)));
	}

	public static void release(HDrawTool tool, HDocument doc, int mask, int x, int y) {
		onEdt(() -> tool.onLButtonUp(doc, mask, new HPoint(x, y)));
	}

	/** Press at (x1,y1), drag in a few steps to (x2,y2), release there. */
	public static void dragFromTo(HDrawTool tool, HDocument doc, int mask, int x1, int y1, int x2, int y2) {
		press(tool, doc, mask, x1, y1);
		for (int i = 1; i <= 4; i++) {
			drag(tool, doc, mask, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
		}
		release(tool, doc, mask, x2, y2);
	}

	public static void key(HDrawTool tool, HDocument doc, int mask, int keyCode) {
		onEdt(() -> tool.onKeyPressed(doc, mask, keyCode, (char) 0));
	}

	/** The document window's drawing canvas, which gets the mouse and the keys. */
	public static javax.swing.JComponent canvas(HDocumentWindow win) {
		return find(win.getJFrame().getContentPane(), javax.swing.JComponent.class,
				c -> c.getClass().getSimpleName().equals("HCanvas"));
	}

	/** A key pressed on the document window's canvas, as the keyboard sends it. */
	public static void type(HDocumentWindow win, int modifiersEx, int keyCode) {
		javax.swing.JComponent c = canvas(win);
		onEdt(() -> {
			c.dispatchEvent(new java.awt.event.KeyEvent(c, java.awt.event.KeyEvent.KEY_PRESSED,
					System.currentTimeMillis(), modifiersEx, keyCode, java.awt.event.KeyEvent.CHAR_UNDEFINED));
			return null;
		});
	}

	/** As {@link #type}, for a key that opens a dialog: the script answers it. */
	public static Runnable typing(HDocumentWindow win, int modifiersEx, int keyCode) {
		javax.swing.JComponent c = canvas(win);
		return () -> c.dispatchEvent(new java.awt.event.KeyEvent(c, java.awt.event.KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), modifiersEx, keyCode, java.awt.event.KeyEvent.CHAR_UNDEFINED));
	}

	/** The RGB of a pixel of an image, once loaded. */
	public static Color pixel(Image img, int x, int y) {
		int w = img.getWidth(null);
		int[] p = HProcessor.grabPixels(img);
		return new Color(p[y * w + x]);
	}

	/** The RGB of a pixel of a document's image. */
	public static Color pixel(HDocument doc, int x, int y) {
		return pixel(onEdt(doc::getOriginalImage), x, y);
	}

	public static boolean near(Color a, Color b, int tolerance) {
		return Math.abs(a.getRed() - b.getRed()) <= tolerance && Math.abs(a.getGreen() - b.getGreen()) <= tolerance
				&& Math.abs(a.getBlue() - b.getBlue()) <= tolerance;
	}

	/**
	 * A picture in four quarters, red at the top left, green at the top right, blue at the bottom
	 * left and yellow at the bottom right, written as a file.
	 */
	public static File quarters(File file, int w, int h) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		Color[] c = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW };
		for (int i = 0; i < 4; i++) {
			g.setColor(c[i]);
			g.fillRect(i % 2 == 0 ? 0 : w / 2, i < 2 ? 0 : h / 2, w - w / 2, h - h / 2);
		}
		g.dispose();
		ImageIO.write(img, "bmp", file);
		return file;
	}

	/** A picture in two halves, the left red and the right green, written as a file. */
	public static File picture(File file, int w, int h) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, w / 2, h);
		g.setColor(Color.GREEN);
		g.fillRect(w / 2, 0, w - w / 2, h);
		g.dispose();
		String name = file.getName();
		String format = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		if (!ImageIO.write(img, format.equals("jpg") ? "jpg" : format, file)) {
			throw new IOException("no writer for " + format);
		}
		return file;
	}
}
