/*
 * Provides the image editor's Edit features: undo and redo, cutting, copying and pasting an image
 * region, editing an object's properties, locking and unlocking objects, and moving an object to
 * the front or back. createMenuItem and createToolButton build the Swing controls, and their
 * listeners call private helpers that act on the document of the active window. Each change that
 * can be undone is wrapped in an HCommand subclass. The helper executes the command, or has
 * already made the change itself, and then adds it to the document history. Undo and redo then
 * call unexecute and execute on it. A single shared instance holds the clipboard image.
 */
package cn.com.lanreno.module.edit;

import cn.com.lanreno.framework.HApplication;
import cn.com.lanreno.framework.HCommand;
import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HDocumentWindow;
import cn.com.lanreno.framework.HDrawObj;
import cn.com.lanreno.framework.HModule;
import cn.com.lanreno.framework.HObjectPool;
import cn.com.lanreno.framework.HPlatformFactory;
import cn.com.lanreno.framework.HWindow;
import cn.com.lanreno.processor.HCutFilter;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

public class HEditModule implements HModule {

	/**
	 * Created lazily by getInstance. The private constructor makes it the only instance, so every
	 * window shares one clipboard.
	 */
	private static HEditModule instance = null;
	/**
	 * Image copied by cut or copy and read by paste. Because the module is a single instance, a
	 * region copied in one document window can be pasted into another.
	 */
	private Image clipboard = null;

	public static HEditModule getInstance() {
		if (instance == null) {
			instance = new HEditModule();
		}
		return instance;
	}

	private HEditModule() {
	}

	/**
	 * Each call builds new items and new listener objects. The menu and toolbar controls for the
	 * same action therefore share no listener.
	 */
	public JMenuItem[] createMenuItem(int group) {
		JMenuItem[] ret = null;
		// Only the Edit group yields menu items, and any other group returns null.
		if (group == HApplication.EDIT_GROUP) {
			// Entries 2, 6, 8 and 11 stay null. They split the fourteen slots into undo/redo,
			// clipboard, property, lock/unlock and z-order groups.
			ret = new JMenuItem[14];
			// The mnemonic is the first character of the localized mnemonic string, so the key
			// follows the resource bundle and not the label.
			ret[0] = new JMenuItem(HApplication.getInstance().getResourceString("HEditModule.MenuItem.Undo"), HApplication.getInstance().getResourceString("HEditModule.MenuItemMnemonic.Undo").charAt(0));
			ret[0].setIcon(new ImageIcon(getClass().getResource("res/undo.gif")));
			// The accelerator uses the platform's menu shortcut modifier, which is Ctrl on most
			// systems and Command on macOS.
			ret[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			ret[0].addActionListener(new HActionUndoListener());
			ret[1] = new JMenuItem(HApplication.getInstance().getResourceString("HEditModule.MenuItem.Redo"), HApplication.getInstance().getResourceString("HEditModule.MenuItemMnemonic.Redo").charAt(0));
			ret[1].setIcon(new ImageIcon(getClass().getResource("res/redo.gif")));
			ret[1].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			ret[1].addActionListener(new HActionRedoListener());
			ret[2] = null;
			ret[3] = new JMenuItem(HApplication.getInstance().getResourceString("HEditModule.MenuItem.Cut"), HApplication.getInstance().getResourceString("HEditModule.MenuItemMnemonic.Cut").charAt(0));
			ret[3].setIcon(new ImageIcon(getClass().getResource("res/cut.gif")));
			ret[3].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			ret[3].addActionListener(new HActionCutListener());
			ret[4] = new JMenuItem(HApplication.getInstance().getResourceString("HEditModule.MenuItem.Copy"), HApplication.getInstance().getResourceString("HEditModule.MenuItemMnemonic.Copy").charAt(0));
			ret[4].setIcon(new ImageIcon(getClass().getResource("res/copy.gif")));
			ret[4].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			ret[4].addActionListener(new HActionCopyListener());
			ret[5] = new JMenuItem(HApplication.getInstance().getResourceString("HEditModule.MenuItem.Paste"), HApplication.getInstance().getResourceString("HEditModule.MenuItemMnemonic.Paste").charAt(0));
			ret[5].setIcon(new ImageIcon(getClass().getResource("res/paste.gif")));
			ret[5].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			ret[5].addActionListener(new HActionPasteListener());
			ret[6] = null;
			ret[7] = new JMenuItem(HApplication.getInstance().getResourceString("HEditModule.MenuItem.Property"), HApplication.getInstance().getResourceString("HEditModule.MenuItemMnemonic.Property").charAt(0));
			ret[7].setIcon(new ImageIcon(getClass().getResource("res/property.gif")));
			ret[7].addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent evt) {
					setHDrawObjProperty();
				}
			});
			ret[8] = null;
			ret[9] = new JMenuItem(HApplication.getInstance().getResourceString("HEditModule.MenuItem.Lock"), HApplication.getInstance().getResourceString("HEditModule.MenuItemMnemonic.Lock").charAt(0));
			ret[9].setIcon(new ImageIcon(getClass().getResource("res/lock.gif")));
			ret[9].addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent evt) {
					lockHDrawObj();
				}
			});
			ret[10] = new JMenuItem(HApplication.getInstance().getResourceString("HEditModule.MenuItem.Unlock"), HApplication.getInstance().getResourceString("HEditModule.MenuItemMnemonic.Unlock").charAt(0));
			ret[10].setIcon(new ImageIcon(getClass().getResource("res/unlock.gif")));
			ret[10].addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent evt) {
					unlockHDrawObj();
				}
			});
			ret[11] = null;
			ret[12] = new JMenuItem(HApplication.getInstance().getResourceString("HEditModule.MenuItem.ToFront"), HApplication.getInstance().getResourceString("HEditModule.MenuItemMnemonic.ToFront").charAt(0));
			ret[12].setIcon(new ImageIcon(getClass().getResource("res/front.gif")));
			ret[12].addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent evt) {
					toFront();
				}
			});
			ret[13] = new JMenuItem(HApplication.getInstance().getResourceString("HEditModule.MenuItem.ToBack"), HApplication.getInstance().getResourceString("HEditModule.MenuItemMnemonic.ToBack").charAt(0));
			ret[13].setIcon(new ImageIcon(getClass().getResource("res/back.gif")));
			ret[13].addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent evt) {
					toBack();
				}
			});
		} else {
			ret = null;
		}
		return ret;
	}

	/**
	 * Undo and redo buttons are handed out for the File group, not the Edit group. Cut, copy and
	 * paste go to Edit, and property and z-order go to General.
	 */
	public JButton[] createToolButton(int group) {
		JButton[] ret = null;
		// The File, Edit and General groups each return their own buttons, and any other group
		// returns null.
		if (group == HApplication.FILE_GROUP) {
			ret = new JButton[2];
			ret[0] = new JButton(new ImageIcon(getClass().getResource("res/undo.gif")));
			ret[0].setToolTipText(HApplication.getInstance().getResourceString("HEditModule.ButtonTip.Undo"));
			ret[0].addActionListener(new HActionUndoListener());
			ret[1] = new JButton(new ImageIcon(getClass().getResource("res/redo.gif")));
			ret[1].setToolTipText(HApplication.getInstance().getResourceString("HEditModule.ButtonTip.Redo"));
			ret[1].addActionListener(new HActionRedoListener());
		} else if (group == HApplication.EDIT_GROUP) {
			ret = new JButton[3];
			ret[0] = new JButton(new ImageIcon(getClass().getResource("res/cut.gif")));
			ret[0].setToolTipText(HApplication.getInstance().getResourceString("HEditModule.ButtonTip.Cut"));
			ret[0].addActionListener(new HActionCutListener());
			ret[1] = new JButton(new ImageIcon(getClass().getResource("res/copy.gif")));
			ret[1].setToolTipText(HApplication.getInstance().getResourceString("HEditModule.ButtonTip.Copy"));
			ret[1].addActionListener(new HActionCopyListener());
			ret[2] = new JButton(new ImageIcon(getClass().getResource("res/paste.gif")));
			ret[2].setToolTipText(HApplication.getInstance().getResourceString("HEditModule.ButtonTip.Paste"));
			ret[2].addActionListener(new HActionPasteListener());
		} else if (group == HApplication.GENERAL_GROUP) {
			ret = new JButton[3];
			ret[0] = new JButton(new ImageIcon(getClass().getResource("res/property.gif")));
			ret[0].setToolTipText(HApplication.getInstance().getResourceString("HEditModule.ButtonTip.Property"));
			ret[0].addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent evt) {
					setHDrawObjProperty();
				}
			});
			ret[1] = new JButton(new ImageIcon(getClass().getResource("res/front.gif")));
			ret[1].setToolTipText(HApplication.getInstance().getResourceString("HEditModule.ButtonTip.ToFront"));
			ret[1].addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent evt) {
					toFront();
				}
			});
			ret[2] = new JButton(new ImageIcon(getClass().getResource("res/back.gif")));
			ret[2].setToolTipText(HApplication.getInstance().getResourceString("HEditModule.ButtonTip.ToBack"));
			ret[2].addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent evt) {
					toBack();
				}
			});
		} else {
			ret = null;
		}
		return ret;
	}

	/**
	 * This module supplies no palette buttons and registers no windows. Release is always allowed
	 * and does nothing.
	 */
	public JToggleButton[] createPaletteButton(int group) {
		return null;
	}

	public HWindow[] registerWindow() {
		return null;
	}

	public boolean canRelease() {
		return true;
	}

	public void release() {
	}

	public void update() {
	}

	// Converts the selected region from annotation coordinates to image coordinates.
	private Rectangle getRegionInImage(HDocument doc) {
		// Stays null when the document has no selected region, and callers treat null as "nothing
		// to cut or copy".
		Rectangle r = null;
		HDrawObj region = doc.getSelectedRegion();
		if (region != null) {
			r = region.getPosition();
			HPlatformFactory.HPoint hPoint = HObjectPool.getHPoint();
			Point imagePoint1 = HObjectPool.getPoint();
			Point imagePoint2 = HObjectPool.getPoint();
			// The corner is normalized because a region may be dragged leftward or upward. For
			// x=50 and width=-20, the corner x becomes 30 and the width becomes 20.
			hPoint.x = Math.min(r.x, r.x + r.width);
			hPoint.y = Math.min(r.y, r.y + r.height);
			HPlatformFactory.getInstance().transformAnnotation2Image(doc, hPoint, imagePoint1);
			// The normalized width and height are passed through the same annotation-to-image
			// transform as a point, and its result is used directly as the image-space size.
			hPoint.x = Math.abs(r.width);
			hPoint.y = Math.abs(r.height);
			HPlatformFactory.getInstance().transformAnnotation2Image(doc, hPoint, imagePoint2);
			// The rectangle returned by getPosition has its fields overwritten with the
			// image-space values and is then returned.
			r.x = imagePoint1.x;
			r.y = imagePoint1.y;
			r.width = imagePoint2.x;
			r.height = imagePoint2.y;
			// The pooled points are returned once their values have been copied into r, and
			// nothing here keeps a reference to them.
			HObjectPool.releaseHPoint(hPoint);
			HObjectPool.releasePoint(imagePoint1);
			HObjectPool.releasePoint(imagePoint2);
		}
		return r;
	}

	private void cutDocument() {
		HDocumentWindow win = HApplication.getInstance().getActiveHDocumentWindow();
		if (win != null) {
			HDocument doc = win.getHDocument();
			Rectangle r = getRegionInImage(doc);
			if (r != null) {
				// The crop is one pixel wider and taller than r. For r.x=10 and width 9, the crop
				// covers columns 10 through 19, ten pixels in all.
				ImageFilter filter = new CropImageFilter(r.x, r.y, r.width + 1, r.height + 1);
				// The clipboard is taken from the original image before the cut command changes
				// it, so it holds the pixels that are about to be removed.
				this.clipboard = Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(doc.getOriginalImage().getSource(), filter));
				// The command backs up the document image in its constructor. The backup must
				// happen before execute replaces the image, or undo would have nothing to restore.
				HCutDocumentCommand cmd = new HCutDocumentCommand(doc, r);
				cmd.execute(doc);
				doc.update();
				// The command is recorded only after it has run. Undo can therefore call unexecute
				// to restore the backed-up image.
				doc.addCommandToHistroy(cmd);
			}
		}
	}

	/**
	 * Copy fills the clipboard exactly as cut does, but it changes no document and adds nothing to
	 * the undo history.
	 */
	private void copyDocument() {
		HDocumentWindow win = HApplication.getInstance().getActiveHDocumentWindow();
		if (win != null) {
			HDocument doc = win.getHDocument();
			Rectangle r = getRegionInImage(doc);
			if (r != null) {
				ImageFilter filter = new CropImageFilter(r.x, r.y, r.width + 1, r.height + 1);
				this.clipboard = Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(doc.getOriginalImage().getSource(), filter));
			}
		}
	}

	private void pasteDocument() {
		HDocumentWindow win = HApplication.getInstance().getActiveHDocumentWindow();
		// Paste does nothing until a cut or copy has filled the clipboard. Each paste reuses the
		// same clipboard Image in a new HImageObj.
		if (win != null && this.clipboard != null) {
			HDocument doc = win.getHDocument();
			HImageObj obj = new HImageObj(doc);
			obj.setImage(this.clipboard);
			doc.addHDrawObj(obj);
			// The pasted object is added to the document and selected here, so the command is not
			// executed now. Its execute only runs again on redo.
			doc.setSelectedHDrawObj(obj, false);
			doc.update();
			doc.addCommandToHistroy(new HPasteDocumentCommand(obj));
		}
	}

	/**
	 * Does nothing on an empty selection. The selection is copied into an array so that the
	 * command keeps its own objects, even if the selection changes after a later undo or redo.
	 */
	private void doLockUnlockHDrawObj(HDocument doc, ArrayList<HDrawObj> selected, boolean locked) {
		if (selected.size() > 0) {
			HDrawObj[] objs = new HDrawObj[selected.size()];
			for (int i = 0; i < selected.size(); ++i) {
				objs[i] = selected.get(i);
			}
			HLockUnlockCommand cmd = new HLockUnlockCommand(objs, locked);
			cmd.execute(doc);
			doc.addCommandToHistroy(cmd);
			doc.update();
		}
	}

	/**
	 * Opens the property editor only when exactly one object is selected. With no selection or
	 * several, nothing happens.
	 */
	private void setHDrawObjProperty() {
		HDocumentWindow win = HApplication.getInstance().getActiveHDocumentWindow();
		if (win != null) {
			HDocument doc = win.getHDocument();
			ArrayList<HDrawObj> selected = doc.getSelectedHDrawObj();
			if (selected.size() == 1) {
				HDrawObj obj = selected.get(0);
				obj.setProperty();
			}
		}
	}

	private void lockHDrawObj() {
		HDocumentWindow win = HApplication.getInstance().getActiveHDocumentWindow();
		if (win != null) {
			HDocument doc = win.getHDocument();
			this.doLockUnlockHDrawObj(doc, doc.getSelectedHDrawObj(), true);
		}
	}

	private void unlockHDrawObj() {
		HDocumentWindow win = HApplication.getInstance().getActiveHDocumentWindow();
		if (win != null) {
			HDocument doc = win.getHDocument();
			this.doLockUnlockHDrawObj(doc, doc.getSelectedHDrawObj(), false);
		}
	}

	/**
	 * Acts only on a single selected object that is not the selection region. It records nothing
	 * when the object already sits at the end of the list.
	 */
	private void toFront() {
		HDocumentWindow win = HApplication.getInstance().getActiveHDocumentWindow();
		if (win != null) {
			HDocument doc = win.getHDocument();
			ArrayList<HDrawObj> selected = doc.getSelectedHDrawObj();
			if (selected.size() == 1) {
				HDrawObj obj = selected.get(0);
				if (obj != doc.getSelectedRegion()) {
					ArrayList<HDrawObj> objList = doc.getHDrawObjList();
					if (obj != objList.get(objList.size() - 1)) {
						// The target index is the list size. toFront moves objects toward the end
						// of the list and toBack toward index 0.
						HZOrderObjectCommand cmd = new HZOrderObjectCommand(obj, objList.size());
						cmd.execute(doc);
						doc.addCommandToHistroy(cmd);
						doc.update();
					}
				}
			}
		}
	}

	private void toBack() {
		HDocumentWindow win = HApplication.getInstance().getActiveHDocumentWindow();
		if (win != null) {
			HDocument doc = win.getHDocument();
			ArrayList<HDrawObj> selected = doc.getSelectedHDrawObj();
			if (selected.size() == 1) {
				HDrawObj obj = selected.get(0);
				if (obj != doc.getSelectedRegion()) {
					ArrayList<HDrawObj> objList = doc.getHDrawObjList();
					// When the object is already first, no command is created, so no empty step
					// lands in the undo history.
					if (obj != objList.get(0)) {
						HZOrderObjectCommand cmd = new HZOrderObjectCommand(obj, 0);
						cmd.execute(doc);
						doc.addCommandToHistroy(cmd);
						doc.update();
					}
				}
			}
		}
	}

	/**
	 * Undo and redo hand off to the document's command history of the active window and do nothing
	 * when no document window is active.
	 */
	private class HActionUndoListener implements ActionListener {

		private HActionUndoListener() {
		}

		public void actionPerformed(ActionEvent evt) {
			HDocumentWindow win = HApplication.getInstance().getActiveHDocumentWindow();
			if (win != null) {
				HDocument doc = win.getHDocument();
				doc.undoCommand();
			}
		}
	}

	private class HActionRedoListener implements ActionListener {

		private HActionRedoListener() {
		}

		public void actionPerformed(ActionEvent evt) {
			HDocumentWindow win = HApplication.getInstance().getActiveHDocumentWindow();
			if (win != null) {
				HDocument doc = win.getHDocument();
				doc.redoCommand();
			}
		}
	}

	private class HActionCutListener implements ActionListener {

		private HActionCutListener() {
		}

		public void actionPerformed(ActionEvent evt) {
			cutDocument();
		}
	}

	private class HActionCopyListener implements ActionListener {

		private HActionCopyListener() {
		}

		public void actionPerformed(ActionEvent evt) {
			copyDocument();
		}
	}

	private class HActionPasteListener implements ActionListener {

		private HActionPasteListener() {
		}

		public void actionPerformed(ActionEvent evt) {
			pasteDocument();
		}
	}

	/**
	 * Replaces the document's original image with a version filtered through HCutFilter over
	 * subRegion. Undo restores the image saved by backupDocumentImage.
	 */
	private class HCutDocumentCommand extends HCommand {

		/**
		 * Holds its own copy of the bounds, taken with setBounds. Changes to the caller's
		 * rectangle after construction therefore do not affect execute or redo.
		 */
		private Rectangle subRegion = new Rectangle();

		public HCutDocumentCommand(HDocument doc, Rectangle r) {
			this.subRegion.setBounds(r);
			this.backupDocumentImage(doc);
		}

		public void execute(HDocument doc) {
			// HCutFilter receives subRegion exactly as given, without the one-pixel enlargement
			// that the clipboard crop uses.
			ImageFilter filter = new HCutFilter(this.subRegion.x, this.subRegion.y, this.subRegion.width, this.subRegion.height);
			// The view size is read before the image is swapped and set again afterward, so the
			// document keeps its displayed size.
			Dimension d = doc.getViewSize();
			// Wrapping the filtered image in an ImageIcon waits for it to finish loading. The
			// document therefore receives a fully produced image, not one still being filtered.
			ImageIcon img = new ImageIcon(Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(doc.getOriginalImage().getSource(), filter)));
			doc.setOriginalImage(img.getImage());
			doc.setViewSize(d, true);
		}

		public void unexecute(HDocument doc) {
			this.restoreDocumentImage(doc);
		}
	}

	private class HPasteDocumentCommand extends HCommand {

		private HImageObj object = null;

		public HPasteDocumentCommand(HImageObj obj) {
			this.object = obj;
		}

		/**
		 * Runs only on redo. It puts back the same object instance that unexecute removed.
		 */
		public void execute(HDocument doc) {
			doc.addHDrawObj(this.object);
		}

		public void unexecute(HDocument doc) {
			doc.removeHDrawObj(this.object);
		}
	}

	private class HLockUnlockCommand extends HCommand {

		private HDrawObj[] objects = null;
		private boolean locked = false;
		// Each object's state before execute, which unexecute gives back.
		private boolean[] wasLocked = null;

		public HLockUnlockCommand(HDrawObj[] objs, boolean lock) {
			this.objects = objs;
			this.locked = lock;
		}

		public void execute(HDocument doc) {
			// Each execute captures fresh previous states, so a redo after undo restores whatever
			// the lock flags were at that moment. Objects already in the target state are set
			// again unchanged.
			this.wasLocked = new boolean[this.objects.length];
			for (int i = 0; i < this.objects.length; ++i) {
				this.wasLocked[i] = this.objects[i].isLocked();
				this.objects[i].setLocked(this.locked);
			}
		}

		/**
		 * Depends on execute having run first, because wasLocked is created there. Every object
		 * goes back to its own earlier flag, not to the opposite of locked.
		 */
		public void unexecute(HDocument doc) {
			for (int i = 0; i < this.objects.length; ++i) {
				this.objects[i].setLocked(this.wasLocked[i]);
			}
		}
	}

	/**
	 * Moves one object to toBeIndex within the document's object list. It remembers where the
	 * object was so that unexecute can put it back there.
	 */
	private class HZOrderObjectCommand extends HCommand {

		private HDrawObj object = null;
		private int originalIndex = 0;
		private int toBeIndex = 0;

		public HZOrderObjectCommand(HDrawObj obj, int index) {
			this.object = obj;
			this.toBeIndex = index;
		}

		public void execute(HDocument doc) {
			ArrayList<HDrawObj> objList = doc.getHDrawObjList();
			// The original index is captured at execute time, not at construction. A redo after
			// other edits therefore records the object's current position.
			this.originalIndex = objList.indexOf(this.object);
			// When the object is already at the target index, execute and unexecute both leave the
			// list untouched.
			if (this.originalIndex != this.toBeIndex) {
				doc.removeHDrawObj(this.object);
				doc.addHDrawObj(this.object, this.toBeIndex);
			}
		}

		public void unexecute(HDocument doc) {
			if (this.originalIndex != this.toBeIndex) {
				doc.removeHDrawObj(this.object);
				doc.addHDrawObj(this.object, this.originalIndex);
			}
		}
	}
}
