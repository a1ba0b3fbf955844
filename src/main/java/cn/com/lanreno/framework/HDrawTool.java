/*
 * Gives drawing tools their shared behaviour. A left press decides whether the gesture resizes a
 * selected object by a handle, moves the selection or clears it. Drags apply the change at once
 * while building one undoable command, and the left release files that command in the document's
 * history. Mode, drag target and last pointer position live in fields between calls, so
 * onLButtonDown must precede onMouseDrag and onLButtonUp within a gesture. Hovering updates the
 * cursor, and keys delete the selection, undo, redo or cancel.
 */
package cn.com.lanreno.framework;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import cn.com.lanreno.framework.HPlatformFactory.HPoint;

public abstract class HDrawTool {
	protected Cursor cursor = null;
	/**
	 * Handle number from hitTest at press time: 0 means no handle, and positive values pick a
	 * handle.
	 */
	protected int dragHandle = 0;
	protected HDrawObj dragObject = null;
	private static final int MODE_NONE = 0;
	private static final int MODE_MOVE = 1;
	private static final int MODE_RESIZE = 2;
	/**
	 * Set by onLButtonDown and reset by Escape; onMouseDrag acts only in the resize or move mode.
	 */
	protected int mode = MODE_NONE;
	/**
	 * Pointer position at the previous press or drag, used to compute each drag step's delta.
	 */
	protected HPoint pointLast = new HPoint();
	/**
	 * When false, drags still change objects but no undo commands are built.
	 */
	protected boolean isRecordCommand = true;
	/**
	 * Created during a drag, handed to the history on left release and null between gestures.
	 */
	private HMoveHandleCommand moveHandleCommand = null;
	private HMoveObjectCommand moveObjectCommand = null;

	/**
	 * Returns true when the press lands on a handle or an object. Handles of selected objects are
	 * tested first, so a handle overlapping another object still starts a resize; the first
	 * selected object with a hit wins.
	 */
	public boolean onLButtonDown(HDocument doc, int keyMask, HPoint pnt) {
		boolean ret = false;
		pointLast.x = pnt.x;
		pointLast.y = pnt.y;
		dragHandle = 0;
		dragObject = null;
		mode = MODE_NONE;
		HDrawObj obj = null;
		for (HDrawObj selected : doc.getSelectedHDrawObj()) {
			dragHandle = selected.hitTest(pnt);
			if (dragHandle > 0) {
				dragObject = selected;
				mode = MODE_RESIZE;
				ret = true;
				break;
			}
		}
		if (mode == MODE_NONE) {
			obj = doc.getHDrawObjAt(pnt);
			if (obj != null) {
				// Pressing an already selected object keeps the whole selection, so a multi-object
				// move works. An unselected object is selected, passing along whether Ctrl was
				// held.
				if (!obj.isSelected())
					doc.setSelectedHDrawObj(obj, ((keyMask & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK));
				mode = MODE_MOVE;
				ret = true;
			}
		}
		if (mode == MODE_NONE)
			doc.setSelectedHDrawObj(null, false);
		// Refreshes the cursor for the new selection state.
		onMouseMove(doc, keyMask, pnt);
		doc.update();
		return ret;
	}

	public boolean onMouseDrag(HDocument doc, int keyMask, HPoint pnt) {
		boolean ret = false;
		if (mode == MODE_RESIZE) {
			// The command is made before the first move, so its start point is the handle where
			// the drag began and undo gives back the original size.
			if (isRecordCommand && !dragObject.isLocked() && moveHandleCommand == null)
				moveHandleCommand = new HMoveHandleCommand(dragObject, dragHandle);
			dragObject.moveHandleTo(dragHandle, pnt, ((keyMask & InputEvent.SHIFT_MASK) != 0));
			if (moveHandleCommand != null)
				moveHandleCommand.setEndPoint(dragObject.getHandle(dragHandle));
			ret = true;
		} else if (mode == MODE_MOVE) {
			//得到位移矢量
			HPoint delta = HObjectPool.getHPoint();
			// The delta is measured from the previous event, not from the press: moving from
			// (10,10) to (15,12) and then to (20,20) gives deltas (5,2) and then (5,8).
			delta.x = pnt.x - pointLast.x;
			delta.y = pnt.y - pointLast.y;
			pointLast.x = pnt.x;
			pointLast.y = pnt.y;

			HDrawObj current = null;
			int n = 0;
			//移动选中元素
			for (HDrawObj selected : doc.getSelectedHDrawObj()) {
				selected.translate(delta);
				// n counts only unlocked objects, the ones the command will record.
				if (!selected.isLocked())
					n++;
			}
			if (isRecordCommand && n > 0) {
				// The object list is captured on the first recorded step only; later steps add to
				// the offset, so the example above ends with a total offset of (10,10).
				if (moveObjectCommand == null) {
					//填充命令对象
					int i = 0, j = 0;
					ArrayList<HDrawObj> v = doc.getSelectedHDrawObj();
					HDrawObj[] objects = new HDrawObj[n];
					for (i = 0; i < v.size(); i++) {
						current = v.get(i);
						if (!current.isLocked()) {
							objects[j] = current;
							j++;
						}
					}
					moveObjectCommand = new HMoveObjectCommand(objects);
				}
				moveObjectCommand.increaseOffset(delta);
			}
			HObjectPool.releaseHPoint(delta);
			ret = true;
		}
		if (ret) {
			onMouseMove(doc, keyMask, pnt);
			doc.update();
		}
		return ret;
	}

	/**
	 * Shows a handle cursor over a selected object's handle, the move cursor over a selected
	 * object, and otherwise the tool's own cursor. Always returns true.
	 */
	public boolean onMouseMove(HDocument doc, int keyMask, HPoint pnt) {
		HDrawObj obj = null;
		int n = 0;
		for (HDrawObj selected : doc.getSelectedHDrawObj()) {
			n = selected.hitTest(pnt);
			if (n > 0) {
				doc.setCursor(selected.getHandleCursor(n));
				break;
			}
		}
		// n is also 0 when nothing is selected, since it starts at 0.
		if (n == 0) {
			obj = doc.getHDrawObjAt(pnt);
			if ((obj != null && obj.isSelected()))
				doc.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
			else
				doc.setCursor(cursor);
		}
		return true;
	}

	public boolean onLButtonUp(HDocument doc, int keyMask, HPoint pnt) {
		// The drags have already applied the change, so the command is only recorded here;
		// clearing the field lets the next gesture start fresh.
		if (moveHandleCommand != null) {
			doc.addCommandToHistroy(moveHandleCommand);
			moveHandleCommand = null;
		}
		if (moveObjectCommand != null) {
			doc.addCommandToHistroy(moveObjectCommand);
			moveObjectCommand = null;
		}
		return true;
	}

	public boolean onLButtonDblClick(HDocument doc, int keyMask) {
		boolean ret = false;
		ArrayList<HDrawObj> v = doc.getSelectedHDrawObj();
		// Properties open only when exactly one object is selected.
		if (v.size() == 1) {
			v.get(0).setProperty();
			ret = true;
		}
		return ret;
	}

	public boolean onRButtonDown(HDocument doc, int keyMask, HPoint pnt) {
		return false;
	}

	public boolean onKeyPressed(HDocument doc, int keyMask, int keyCode, char keyChar) {
		boolean ret = false;
		switch (keyCode) {
			case KeyEvent.VK_DELETE :
			case KeyEvent.VK_BACK_SPACE :
				{
					//删除对象
					ArrayList<HDrawObj> v = doc.getSelectedHDrawObj();
					int n = v.size();
					if (n > 0) {
						HDrawObj[] objs = new HDrawObj[n];
						boolean hasObjToDel = false;
						for (int i = 0; i < n; i++) {
							objs[i] = v.get(i);
							// The selected region is deselected and dropped from the list rather
							// than deleted.
							if (objs[i] == doc.getSelectedRegion()) {
								doc.setSelectedRegion(null);
								objs[i] = null;
							} else if (!hasObjToDel && objs[i].isCanRemoveByOneself() && !objs[i].isLocked())
								hasObjToDel = true;
						}
						if (hasObjToDel
							&& HUtilities.showConfirmYN(
								HApplication.getInstance().getResourceString(
									"HApplication.Prompt.DeleteObject")) == JOptionPane.YES_OPTION) {
							int j = 0, m = 0;
							for (int i = 0; i < n; i++)
								if (objs[i] != null && objs[i].isCanRemoveByOneself() && !objs[i].isLocked())
									m++;
							if (m > 0) {
								HDrawObj[] objs1 = new HDrawObj[m];
								for (int i = 0; i < n; i++) {
									if (objs[i] != null && objs[i].isCanRemoveByOneself() && !objs[i].isLocked()) {
										objs1[j] = objs[i];
										j++;
									}
								}
								HRemoveObjectCommand cmd = new HRemoveObjectCommand(objs1);
								// Deletion runs the command and then records it, unlike drag
								// commands, whose effect is applied before they are built.
								cmd.execute(doc);
								doc.addCommandToHistroy(cmd);
							}
						}
						doc.update();
					}
					ret = true;
				}
				break;
			case KeyEvent.VK_Z:
				// keyMask is reduced to the platform's menu shortcut modifier and must then equal
				// Ctrl; other modifiers such as Shift are masked away.
				if ((keyMask
					& Toolkit.getDefaultToolkit().getMenuShortcutKeyMask())
					== InputEvent.CTRL_MASK) {
					doc.undoCommand();
					ret = true;
				}
				break;
			case KeyEvent.VK_Y:
				if ((keyMask
					& Toolkit.getDefaultToolkit().getMenuShortcutKeyMask())
					== InputEvent.CTRL_MASK) {
					doc.redoCommand();
					ret = true;
				}
				break;
			case KeyEvent.VK_ESCAPE :
				// Escape cancels any gesture state, clears the selection and restores the tool's
				// cursor.
				dragHandle = 0;
				mode = MODE_NONE;
				doc.setSelectedHDrawObj(null, false);
				doc.setCursor(cursor);
				doc.update();
				ret = true;
				break;
		}
		return ret;
	}
	
	/**
	 * Holds the handle position at creation as the start and the last dragged position as the end.
	 * Execute and unexecute move the handle to one or the other, with the constraint flag off.
	 */
	private class HMoveHandleCommand extends HCommand {
		HDrawObj dragObject = null;
		int dragHandle = 0;
		private HPoint startPoint = new HPoint();
		private HPoint endPoint = new HPoint();

		public void setEndPoint(HPoint pnt) {
			endPoint.x = pnt.x;
			endPoint.y = pnt.y;
		}

		public HMoveHandleCommand(HDrawObj obj, int handle) {
			dragObject = obj;
			dragHandle = handle;
			HPoint pnt = obj.getHandle(handle);
			startPoint.x = pnt.x;
			startPoint.y = pnt.y;
		}

		public void execute(HDocument doc) {
			dragObject.moveHandleTo(dragHandle, endPoint, false);
		}

		public void unexecute(HDocument doc) {
			dragObject.moveHandleTo(dragHandle, startPoint, false);
		}
	}

	/**
	 * Holds the summed drag offset, and unexecute translates by its negation, so (10,10) is undone
	 * with (-10,-10).
	 */
	private class HMoveObjectCommand extends HCommand {
		HDrawObj[] object = null;
		private HPoint offset = new HPoint();

		public void increaseOffset(HPoint pnt) {
			this.offset.x += pnt.x;
			this.offset.y += pnt.y;
		}

		public HMoveObjectCommand(HDrawObj[] obj) {
			object = obj;
		}

		public void execute(HDocument doc) {
			for (int i = 0; i < object.length; i++)
				object[i].translate(offset);
		}

		public void unexecute(HDocument doc) {
			HPoint reverse = new HPoint(-offset.x, -offset.y);
			for (int i = 0; i < object.length; i++)
				object[i].translate(reverse);
		}
	}

	/**
	 * Execute removes and then releases each object; unexecute adds each one back and calls
	 * afterAddToHDocument, in the same array order.
	 */
	private class HRemoveObjectCommand extends HCommand {
		HDrawObj[] object = null;

		public HRemoveObjectCommand(HDrawObj[] obj) {
			object = obj;
		}

		public void execute(HDocument doc) {
			for (int i = 0; i < object.length; i++) {
				doc.removeHDrawObj(object[i]);
				object[i].release();
			}
		}

		public void unexecute(HDocument doc) {
			for (int i = 0; i < object.length; i++) {
				doc.addHDrawObj(object[i]);
				object[i].afterAddToHDocument();
			}
		}
	}

}
