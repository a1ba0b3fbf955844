/*
 * Wraps one HDocument in a Swing frame whose scroll pane holds a drawing canvas with rulers on its
 * top and left edges, and passes canvas input to whichever HDrawTool the application reports as
 * active. A window is built either empty at a given size or from a file. For the mjb extension the
 * file is read as a gzip-compressed serialized document, and other files are handed to HDocument.
 * Both paths link the document back to this window, size the canvas to the document's view size,
 * then center and show the frame. Mouse positions are converted to document coordinates before a
 * tool sees them. Closing the frame goes through release(), which can keep the window open.
 */
package cn.com.lanreno.framework;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.util.zip.GZIPInputStream;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import cn.com.lanreno.framework.HPlatformFactory.HPoint;

public class HDocumentWindow implements HWindow {
	/**
	 * Changed only through setActivated; windowActivated clears the previously active window's
	 * flag before setting this one.
	 */
	private boolean activated = false;
	private HDocument document = null;
	public boolean isActivated() {
		return activated;
	}
	public void setActivated(boolean active) {
		activated = active;
		// Each change asks the application to update, so the new activation state is shown right
		// away.
		HApplication.getInstance().update();
	}

	public void setCursor(Cursor cursor) {
		window.getHCanvas().setCursor(cursor);
	}

	public Graphics getGraphicsContext() {
		return window.getHCanvas().getGraphics();
	}

	public HDocument getHDocument() {
		return document;
	}

	public JFrame getJFrame() {
		return window;
	}

	/**
	 * Both preferred and actual size are set: the scroll pane sizes its scrollable area from the
	 * preferred size, and revalidating makes the scroll bars follow before the repaint.
	 */
	public void setSize(Dimension size) {
		HCanvas canvas = window.getHCanvas();
		canvas.setPreferredSize(size);
		canvas.setSize(size);
		window.getJScrollPane().revalidate();
		update();
	}

	public String getTitle() {
		return window.getTitle();
	}

	public void setTitle(String t) {
		window.setTitle(t);
	}

	public boolean isVisible() {
		return window.isVisible();
	}

	public void setVisible(boolean v) {
		if (v)
			window.setVisible(true);
		else
			window.setVisible(false);
	}

	/**
	 * The document is created and pointed back at this window before the frame exists, because
	 * setSize reads the document's view size and the canvas paints from it.
	 */
	public HDocumentWindow(String name, int width, int height) {
		document = new HDocument(name, width, height);
		document.setHDocumentWindow(this);
		window = new HJFrame(name);
		// Sizing comes before pack so the frame packs around the canvas at the document's view
		// size.
		setSize(document.getViewSize());
		window.pack();
		HUtilities.locateWindowAtCenter(window);
		window.setVisible(true);
	}

	public HDocumentWindow(String file) throws IOException {
		try {
			// A file with no extension goes to HDocument(String), which rejects it as an illegal format.
			if ("mjb".equals(HUtilities.getFileExtension(file))) {
				try (FileInputStream fin = new FileInputStream(file)) {
					ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(fin));
					// The filter is installed before readObject so it governs which classes the
					// stream may create.
					in.setObjectInputFilter(HDocument.FILE_FILTER);
					document = (HDocument) in.readObject();
					in.close();
				}
				// Names come from the file actually opened rather than from whatever the
				// serialized document stored, so saveHDocument writes back to the file's current
				// path.
				File f = new File(file);
				document.setFullName(f.getAbsolutePath());
				document.setShortName(f.getName());
				document.setViewSize(document.getSize(), false);
			} else {
				document = new HDocument(file);
			}
			document.setHDocumentWindow(this);
		} catch (ClassNotFoundException e) {
			throw new InvalidClassException("Lanreno J format error.");
		} catch (IOException e) {
			throw e;
		}
		// The frame is titled with the bare file name, without its directories.
		window = new HJFrame(new File(file).getName());
		setSize(document.getViewSize());
		window.pack();
		HUtilities.locateWindowAtCenter(window);
		window.setVisible(true);
	}

	/**
	 * Returns false when the user cancels, or when a requested save leaves the document still
	 * marked modified, for example when the save-as chooser is dismissed. On true, the frame and
	 * document are disposed and both fields become null, so this object must not be used again.
	 */
	public boolean release() {
		if (document.isModified()) {
			int ret =
				HUtilities.showConfirmYNC(
					document.getShortName()
						+ HApplication.getInstance().getResourceString("HApplication.Prompt.FileModified"));
			if (ret == JOptionPane.YES_OPTION) {
				saveHDocument();
				// A No answer falls through and closes without saving.
				if (document.isModified())
					return false;
			} else if (ret == JOptionPane.CANCEL_OPTION)
				return false;
		}
		HApplication.getInstance().removeHDocumentWindow(this);
		// The window is removed from the application before this check, so activation passes to a
		// remaining window and never back to this one.
		if (isActivated()) {
			HDocumentWindow win = HApplication.getInstance().getFirstHDocumentWindow();
			if (win != null)
				win.setActivated(true);
		}
		window.dispose();
		window = null;
		document.release();
		document = null;
		return true;
	}

	/**
	 * Saves to the document's full name, and a document with no name yet goes to saveAsHDocument.
	 * Errors are shown to the user rather than thrown, so release checks isModified to learn
	 * whether the save worked.
	 */
	public void saveHDocument() {
		if (document != null) {
			String f = document.getFullName();
			if (f != null) {
				try {
					document.saveTo(f);
				} catch (InvalidClassException e) {
					HUtilities.showError(
						HApplication.getInstance().getResourceString("HApplication.Exception.IllegalFileFormat")
							+ "：" 
							+ document.getShortName());
				}catch (IOException e) {
					HUtilities.showError(
						HApplication.getInstance().getResourceString("HApplication.Exception.DiskReadWriteError")
							+ "：" 
							+ document.getShortName());
				}
			} else {
				saveAsHDocument();
			}
		}
	}

	public void saveAsHDocument() {
		if (document != null) {
			// A null result means the chooser was cancelled, and then nothing is saved.
			File f = HPlatformFactory.getInstance().showFileSaveChooser("mjb");
			if (f != null) {
				try {
					document.saveTo(f.getAbsolutePath());
				} catch (InvalidClassException e) {
					HUtilities.showError(
						HApplication.getInstance().getResourceString("HApplication.Exception.IllegalFileFormat")
							+ "：" 
							+ f.getName());
				} catch (IOException e) {
					HUtilities.showError(
						HApplication.getInstance().getResourceString("HApplication.Exception.DiskReadWriteError")
							+ "：" 
							+ f.getAbsolutePath());
				}
			}
		}
	}

	/**
	 * Writes the event's canvas pixel position, converted to document coordinates, into p1. The
	 * canvas's current size is passed so the transform can use it. The pooled Point is borrowed
	 * and returned within the call, so p1 is the only output.
	 */
	private void transformMouse2Annotation(MouseEvent evt, HPoint p1) {
		Dimension size = window.getHCanvas().getSize();
		Point p = HObjectPool.getPoint();
		p.x = evt.getX();
		p.y = evt.getY();
		HPlatformFactory.getInstance().transformCanvas2Annotation(
			getHDocument(),
			size.width,
			size.height,
			p,
			p1);
		HObjectPool.releasePoint(p);
	}

	/**
	 * Repaints the whole frame, rulers included.
	 */
	public void update() {
		window.repaint();
	}

	/**
	 * Set by the constructors and cleared by release; every path to the canvas and scroll pane
	 * goes through it.
	 */
	private HJFrame window = null;

	/**
	 * Reports itself focus-traversable so it can take the focus that windowActivated requests and
	 * receive key events.
	 */
	private class HCanvas extends JPanel {
		public HCanvas() {
			super();
		}

		public boolean isFocusTraversable() {
			return true;
		}

		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			// The visible viewport rectangle is passed along with the full canvas size, so the
			// document knows which part is on screen.
			document.drawOn(
				g,
				getWidth(),
				getHeight(),
				HDocumentWindow.this.window.getJScrollPane().getViewport().getViewRect());
		}
	}

	/**
	 * Short ticks are spaced labelDistance/subdivisions pixels apart (10), and long labelled ticks
	 * labelDistance apart (100) carry i*label. With the defaults, labels 0, 100, 200 fall at 0,
	 * 100 and 200 pixels. The ruler's length is fixed at 5000 pixels, whatever the document's
	 * size.
	 */
	private class HRulerPanel extends JPanel implements SwingConstants {

		private int direction = 0;
		private int labelDistance = 100;
		private int subdivisions = 10;
		private int label = 100;

		public HRulerPanel(int dir, int thickness) {
			super();
			setBorder(BorderFactory.createEtchedBorder());
			direction = dir;
			if (direction == HORIZONTAL) {
				// Header views are kept in step with the viewport's scrolling, so a fixed long
				// strip stays aligned with the canvas.
				setPreferredSize(new Dimension(5000, thickness));
			} else {
				setPreferredSize(new Dimension(thickness, 5000));
			}
		}
		Font f = new Font("SansSerif", Font.PLAIN, 9);
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			g.setFont(f);
			Dimension d = getPreferredSize();
			if (direction == HORIZONTAL) {
				int i = 0, x = 0;
				while (x < d.width) {
					g.drawLine(x, 0, x, d.height * 4 / 10);
					i++;
					// Position is recomputed from the index instead of accumulated, so integer
					// division cannot drift: i=3 gives 3*100/10 = 30.
					x = i * labelDistance / subdivisions;
				}
				i = 0;
				x = 0;
				while (x <= d.width) {
					g.drawLine(x, 0, x, d.height * 8 / 10);
					g.drawString(new Integer(i * label).toString(), x + 2, d.height * 8 / 10);
					i++;
					x = i * labelDistance;
				}

			} else {
				int i = 0, y = 0;
				while (y <= d.height) {
					g.drawLine(0, y, d.width * 4 / 10, y);
					i++;
					y = i * labelDistance / subdivisions;
				}
				i = 0;
				y = 0;
				while (y <= d.height) {
					g.drawLine(0, y, d.width * 8 / 10, y);
					// Vertical labels sit just above their tick, with the baseline at y - 1, at
					// the panel's left edge.
					g.drawString(new Integer(i * label).toString(), 2, y - 1);
					i++;
					y = i * labelDistance;
				}
			}
		}
	}

	private class HJFrame extends JFrame {
		private HCanvas canvas = null;
		private HRulerPanel horizontalRuler = null;
		private HRulerPanel verticalRuler = null;
		private JScrollPane scrollPane = null;

		public HCanvas getHCanvas() {
			return canvas;
		}

		public JScrollPane getJScrollPane() {
			return scrollPane;
		}

		public HJFrame(String title) {
			super(title);
			setIconImage(new ImageIcon(getClass().getResource("res/document.gif")).getImage());
			canvas = new HCanvas();
			horizontalRuler = new HRulerPanel(JScrollBar.HORIZONTAL, 20);
			verticalRuler = new HRulerPanel(JScrollBar.VERTICAL, 20);
			scrollPane = new JScrollPane(canvas);
			scrollPane.setColumnHeaderView(horizontalRuler);
			scrollPane.setRowHeaderView(verticalRuler);
			getContentPane().add(scrollPane, BorderLayout.CENTER);
			// Closing does nothing by default, so HWindowListener can route the close through
			// release(), which may refuse.
			setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			addWindowListener(new HWindowListener());
			// Listeners sit on the canvas, not the frame, so mouse coordinates are canvas-relative
			// and key events arrive only while the canvas has focus.
			canvas.addKeyListener(new HCanvasKeyListener());
			canvas.addMouseListener(new HCanvasMouseListener());
			canvas.addMouseMotionListener(new HCanvasMouseMotionListener());
		}

	}

	private class HCanvasKeyListener extends KeyAdapter {
		public void keyPressed(KeyEvent evt) {
			// When no tool is active, the key press is ignored.
			HDrawTool tool = HApplication.getInstance().getActiveHDrawTool();
			if (tool != null)
				tool.onKeyPressed(getHDocument(), evt.getModifiers(), evt.getKeyCode(), evt.getKeyChar());
		}
	}

	private class HCanvasMouseListener extends MouseAdapter {
		public void mouseClicked(MouseEvent evt) {
			HDrawTool tool = HApplication.getInstance().getActiveHDrawTool();
			if (tool != null) {
				// Only a left double click is forwarded; single clicks reach the tool through
				// press and release.
				if (((evt.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) && evt.getClickCount() == 2) {
					tool.onLButtonDblClick(getHDocument(), evt.getModifiers());
				}
			}
		}

		public void mousePressed(MouseEvent evt) {
			HDrawTool tool = HApplication.getInstance().getActiveHDrawTool();
			// The pooled point is taken before the tool check and released after it, so it is
			// returned whether or not a tool is active.
			HPoint pnt = HObjectPool.getHPoint();
			if (tool != null) {
				transformMouse2Annotation(evt, pnt);
				// The left button takes precedence if both masks are set; middle-button presses
				// are ignored.
				if ((evt.getModifiers() & MouseEvent.BUTTON1_MASK) != 0)
					tool.onLButtonDown(getHDocument(), evt.getModifiers(), pnt);
				else if ((evt.getModifiers() & MouseEvent.BUTTON3_MASK) != 0)
					tool.onRButtonDown(getHDocument(), evt.getModifiers(), pnt);
			}
			HObjectPool.releaseHPoint(pnt);
		}

		public void mouseReleased(MouseEvent evt) {
			HDrawTool tool = HApplication.getInstance().getActiveHDrawTool();
			HPoint pnt = HObjectPool.getHPoint();
			if (tool != null) {
				// Only left releases reach the tool, and the point is converted only in that case.
				if ((evt.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) {
					transformMouse2Annotation(evt, pnt);
					tool.onLButtonUp(getHDocument(), evt.getModifiers(), pnt);
				}
			}
			HObjectPool.releaseHPoint(pnt);
		}
	}

	private class HCanvasMouseMotionListener implements MouseMotionListener {
		public void mouseDragged(MouseEvent evt) {
			HDrawTool tool = HApplication.getInstance().getActiveHDrawTool();
			HPoint pnt = HObjectPool.getHPoint();
			if (tool != null) {
				transformMouse2Annotation(evt, pnt);
				tool.onMouseDrag(getHDocument(), evt.getModifiers(), pnt);
			}
			HObjectPool.releaseHPoint(pnt);
		}

		public void mouseMoved(MouseEvent evt) {
			HDrawTool tool = HApplication.getInstance().getActiveHDrawTool();
			HPoint pnt = HObjectPool.getHPoint();
			if (tool != null) {
				transformMouse2Annotation(evt, pnt);
				tool.onMouseMove(getHDocument(), evt.getModifiers(), pnt);
			}
			HObjectPool.releaseHPoint(pnt);
		}
	}

	private class HWindowListener extends WindowAdapter {
		public void windowActivated(WindowEvent evt) {
			// The previously active window is deactivated first; if that was already this window,
			// its flag is briefly cleared and then set again.
			HDocumentWindow win = HApplication.getInstance().getActiveHDocumentWindow();
			if (win != null)
				win.setActivated(false);
			setActivated(true);
			// Focus goes to the canvas so key presses reach the active tool.
			window.getHCanvas().requestFocus();
		}

		public void windowClosing(WindowEvent e) {
			// The result is ignored: if release declines, the frame stays open because the default
			// close operation does nothing.
			HDocumentWindow.this.release();
		}
	}

}
