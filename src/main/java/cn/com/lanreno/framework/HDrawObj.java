/*
 * Models one annotation shape whose box and optional inner handle points live in annotation
 * coordinates, and draws, hit-tests, moves, resizes, serializes and edits it. Drawing and handle
 * sizing go through HPlatformFactory transforms that use the owning document and canvas size, with
 * temporary points borrowed from HObjectPool and returned before each method ends. Handles 1 to 8
 * sit on the box corners and edge midpoints; inner handles are numbered from 9, and adding,
 * removing or moving one resets the box to their bounding box. Every field is transient and
 * written by hand in a fixed order, so writeObject and readObject must change together. Style
 * settings are loaded from and saved to HPreference defaults and edited through a modal Swing
 * dialog.
 */
package cn.com.lanreno.framework;

import cn.com.lanreno.framework.HPlatformFactory.HPoint;
import cn.com.lanreno.framework.HPlatformFactory.HRectangle;
import cn.com.lanreno.processor.HWisePen;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * 
 * HDrawObj对象
 * 
 *
 */
public class HDrawObj implements Cloneable, Serializable {
	/**
	 * Fixing the serial version keeps saved streams readable across recompiles, as long as the
	 * hand-written field order in writeObject and readObject stays the same.
	 */
	private static final long serialVersionUID = 1973121404L;

	protected static final boolean ONLY_SUPPORT_INNER_HANDLE = true;
	
	/**
	 * Handle numbers 1 to 8 are the box handles and inner handle k (counting from 0 in
	 * innerHandle) has number 9 + k, so three inner handles are numbered 9, 10 and 11.
	 */
	protected static final int FIRST_INNER_HANDLE = 9;

	/**
	 * These values double as the item indexes of the shape combo box in setProperty, square at 0
	 * and circle at 1, so the two must keep the same order.
	 */
	protected static final int HANDLE_SHAPE_SQUARE = 0;
	protected static final int HANDLE_SHAPE_CIRCLE = 1;

	/**
	 * Resize cursors indexed directly by handle number 1 to 8 for a box with non-negative width
	 * and height; entry 0 equals Cursor.DEFAULT_CURSOR and only fills the slot.
	 */
	protected static final int HANDLE_CURSOR[] = { 0, Cursor.SE_RESIZE_CURSOR, Cursor.S_RESIZE_CURSOR,
			Cursor.SW_RESIZE_CURSOR, Cursor.W_RESIZE_CURSOR, Cursor.NW_RESIZE_CURSOR, Cursor.N_RESIZE_CURSOR,
			Cursor.NE_RESIZE_CURSOR, Cursor.E_RESIZE_CURSOR };
	/**
	 * Used when width is non-negative but height is negative: every north and south direction of
	 * the base table is swapped.
	 */
	protected static final int HANDLE_CURSOR_NH[] = { 0, Cursor.NE_RESIZE_CURSOR, Cursor.N_RESIZE_CURSOR,
			Cursor.NW_RESIZE_CURSOR, Cursor.W_RESIZE_CURSOR, Cursor.SW_RESIZE_CURSOR, Cursor.S_RESIZE_CURSOR,
			Cursor.SE_RESIZE_CURSOR, Cursor.E_RESIZE_CURSOR };
	/**
	 * Used when width is negative and height is not: every east and west direction of the base
	 * table is swapped.
	 */
	protected static final int HANDLE_CURSOR_NW[] = { 0, Cursor.SW_RESIZE_CURSOR, Cursor.S_RESIZE_CURSOR,
			Cursor.SE_RESIZE_CURSOR, Cursor.E_RESIZE_CURSOR, Cursor.NE_RESIZE_CURSOR, Cursor.N_RESIZE_CURSOR,
			Cursor.NW_RESIZE_CURSOR, Cursor.W_RESIZE_CURSOR };
	/**
	 * Used when both width and height are negative: both axes of the base table are swapped.
	 */
	protected static final int HANDLE_CURSOR_NWH[] = { 0, Cursor.NW_RESIZE_CURSOR, Cursor.N_RESIZE_CURSOR,
			Cursor.NE_RESIZE_CURSOR, Cursor.E_RESIZE_CURSOR, Cursor.SE_RESIZE_CURSOR, Cursor.S_RESIZE_CURSOR,
			Cursor.SW_RESIZE_CURSOR, Cursor.W_RESIZE_CURSOR };

	/**
	 * Outline colour set on the Graphics in drawOn and used for the line in the dialog preview.
	 */
	protected transient Color color;
	/**
	 * Half the side of a handle box, in image units; getHandleRect converts it to annotation units
	 * and builds a box twice this size around the handle point.
	 */
	protected transient int handleSize;

	// For persistent
	protected transient Color handleColor;
	/**
	 * One of the HANDLE_SHAPE constants; any other value makes drawOneHandleOn draw nothing.
	 */
	protected transient int handleShape;

	// for persistent
	protected transient int lineWidth;
	
	/**
	 * Owning document, passed to every coordinate transform and updated after dialog edits; null
	 * after deserialization until setHDocument is called.
	 */
	protected transient HDocument document;

	/**
	 * Inner handle points in annotation coordinates; addHandle stores a new HPoint built from each
	 * argument, and the box follows their bounding box whenever the list is changed here.
	 */
	protected transient ArrayList<HPoint> innerHandle;
	/**
	 * Canvas-coordinate cache filled by transformInnerHandle2Canvas, index for index with
	 * innerHandle; null until the first fill and reset to null by clone and readObject.
	 */
	protected transient int innerHandleX[];
	protected transient int innerHandleY[];

	/**
	 * Box in annotation coordinates; width and height become negative when a handle is dragged
	 * past the opposite edge, and getHandleCursor picks its table from those signs.
	 */
	protected transient HRectangle position;
	/**
	 * Selection switches hitTest between handle testing and body testing, and makes drawn handles
	 * filled rather than outlined.
	 */
	protected transient boolean selected;
	/**
	 * A lock makes moveTo, translate, translateTo and moveHandleTo return without change and grays
	 * the handles; it is not serialized.
	 */
	protected transient boolean locked;

	/**
	 * 创建一个新的HDrawObj对象
	 * 
	 * @param doc
	 */
	public HDrawObj(HDocument doc) {
		// Hard-coded defaults are set first so that getDefaultProperty at the end overrides only
		// the settings for which a preference has been stored.
		super();

		this.color = new Color(0, 0, 255);
		this.handleSize = 3;
		this.handleColor = new Color(255, 0, 0);
		this.handleShape = HANDLE_SHAPE_CIRCLE;
		this.lineWidth = 1;
		this.document = null;
		this.innerHandle = new ArrayList<HPoint>();
		this.innerHandleX = null;
		this.innerHandleY = null;
		this.selected = false;
		this.locked = false;
		this.position = new HRectangle();

		this.document = doc;

		this.getDefaultProperty();
	}

	/**
	 * 返回一个自身的克隆实体
	 * 
	 * @return
	 */
	public Object clone() {
		HDrawObj obj = null;

		try {
			// Object.clone copies fields shallowly, so the mutable parts below are replaced;
			// because the class implements Cloneable, Object.clone does not throw here.
			obj = (HDrawObj) super.clone();

			// Rebuilt from red, green and blue only, so the copy is fully opaque even if the
			// source colour carried alpha.
			obj.color = new Color(this.color.getRed(), this.color.getGreen(), this.color.getBlue());
			obj.innerHandle = new ArrayList<HPoint>();
			// The clone's own box, so that shrinkPosition in addHandle leaves this object's box alone.
			obj.position = new HRectangle(this.position);
			for (HPoint e : this.innerHandle) {
				// addHandle stores a new HPoint built from each source point, so the clone's list
				// holds none of the source's point instances.
				obj.addHandle(e);
			}
			// Clearing the cache keeps the clone from sharing the source's canvas arrays; they are
			// rebuilt on the clone's next transformInnerHandle2Canvas.
			obj.innerHandleY = null;
			obj.innerHandleX = null;
			// This copy is made again after the inner handles are added, because each addHandle
			// call rewrites the position through shrinkPosition.
			obj.position = new HRectangle(this.position);

			// This reapplies stored preferences to the clone's colour, handle colour, handle size,
			// handle shape and line width, so wherever a preference exists the clone takes it
			// instead of the source's value.
			obj.getDefaultProperty();

			return obj;
		} catch (CloneNotSupportedException e) {
		}

		// Reached only after the exception, with obj still null.
		return obj;
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// With every field of this class transient, the default read restores none of them; their
		// values come from the explicit reads below, in exactly the order writeObject wrote them.
		in.defaultReadObject();

		this.color = (Color) in.readObject();
		this.handleSize = in.readInt();
		this.handleColor = (Color) in.readObject();
		this.handleShape = in.readInt();
		this.lineWidth = in.readInt();

		// The document is not stored in the stream; until setHDocument attaches one, the
		// transforms and setProperty receive null.
		this.document = null;

		// Unchecked cast: the stream must hold the ArrayList that writeObject wrote at this point.
		this.innerHandle = (ArrayList<HPoint>) in.readObject();
		this.innerHandleX = null;
		this.innerHandleY = null;

		this.position = (HRectangle) in.readObject();

		// Selection and lock are not persisted, so a loaded object always starts unselected and
		// unlocked.
		this.selected = false;
		this.locked = false;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		// The writes below define the stream format and must match readObject: colour, handle
		// size, handle colour, handle shape, line width, inner handles, then position.
		out.defaultWriteObject();

		out.writeObject(this.color);
		out.writeInt(this.handleSize);
		out.writeObject(this.handleColor);
		out.writeInt(this.handleShape);
		out.writeInt(this.lineWidth);

		out.writeObject(this.innerHandle);

		out.writeObject(this.position);
	}

	public boolean isCanRemoveByOneself() {
		return true;
	}

	/**
	 * 设置Color的颜色
	 * 
	 * @param c
	 */
	public void setColor(Color c) {
		this.color = c;
	}

	/**
	 * 获取所属的HDocument对象
	 * 
	 * @return
	 */
	public HDocument getHDocument() {
		return this.document;
	}

	/**
	 * 设置所属的HDocument对象
	 * 
	 * @param doc
	 */
	public void setHDocument(HDocument doc) {
		this.document = doc;
	}

	/**
	 * 判断 是否选中了Handle节点
	 * 
	 * @return
	 */
	public boolean isSelected() {
		return this.selected;
	}

	/**
	 * 设置是否 选中
	 * 
	 * @param sel
	 */
	public void setSelected(boolean sel) {
		this.selected = sel;
	}

	/**
	 * 判断是否被锁定
	 * 
	 * @return
	 */
	public boolean isLocked() {
		return this.locked;
	}

	/**
	 * 设置是否被锁定
	 * 
	 * @param l
	 */
	public void setLocked(boolean l) {
		this.locked = l;
	}

	// width/height is canvas
	/**
	 * 将此对象中的图形写入图形上下文
	 * 
	 * @param g
	 * @param width
	 * @param height
	 */
	public void drawOn(Graphics g, int width, int height) {
		// All three temporaries come from HObjectPool and are returned at the end of the method.
		HPoint annotPoint = HObjectPool.getHPoint();

		Point topLeft = HObjectPool.getPoint();
		Point bottomRight = HObjectPool.getPoint();

		g.setColor(this.color);

		// Only the two opposite corners are transformed, and the drawn size is the difference of
		// their canvas positions, so any scaling or flipping in the transform carries into the
		// drawn width and height.
		annotPoint.x = this.position.x;
		annotPoint.y = this.position.y;
		HPlatformFactory.getInstance().transformAnnotation2Canvas(document, width, height, annotPoint, topLeft);

		annotPoint.x = this.position.x + this.position.width;
		annotPoint.y = this.position.y + this.position.height;
		HPlatformFactory.getInstance().transformAnnotation2Canvas(document, width, height, annotPoint, bottomRight);

		// The pen width is the image-unit lineWidth converted by transformLineWidth2Canvas.
		HWisePen.drawRect(g, 0, this.transformLineWidth2Canvas(width, height), topLeft.x, topLeft.y, bottomRight.x
				- topLeft.x, bottomRight.y - topLeft.y);

		HObjectPool.releaseHPoint(annotPoint);
		HObjectPool.releasePoint(topLeft);
		HObjectPool.releasePoint(bottomRight);
	}

	/**
	 * The handle must be between 1 and getHandleCount(), since getHandle returns null outside that
	 * range and getHandleRect uses its result directly.
	 */
	protected void drawOneHandleOn(Graphics g, int width, int height, int handle) {
		HRectangle rect = null;
		HPoint annotPoint = HObjectPool.getHPoint();

		Point topLeft = HObjectPool.getPoint();
		Point bottomRight = HObjectPool.getPoint();

		rect = this.getHandleRect(handle);
		annotPoint.x = rect.x;
		annotPoint.y = rect.y;
		HPlatformFactory.getInstance().transformAnnotation2Canvas(document, width, height, annotPoint, topLeft);
		annotPoint.x = rect.x + rect.width;
		annotPoint.y = rect.y + rect.height;
		HPlatformFactory.getInstance().transformAnnotation2Canvas(document, width, height, annotPoint, bottomRight);

		// Locked objects draw gray handles whatever handleColor holds.
		if (this.isLocked()) {
			g.setColor(Color.gray);
		} else {
			g.setColor(this.handleColor);
		}

		// Selected objects get filled handles and unselected ones outlines; a handleShape other
		// than the two constants draws nothing but still returns the pooled points.
		switch (this.handleShape) {
		case HANDLE_SHAPE_SQUARE:
			if (this.isSelected()) {
				g.fillRect(topLeft.x, topLeft.y, bottomRight.x - topLeft.x, bottomRight.y - topLeft.y);
			} else {
				g.drawRect(topLeft.x, topLeft.y, bottomRight.x - topLeft.x, bottomRight.y - topLeft.y);
			}
			break;
		case HANDLE_SHAPE_CIRCLE:
			if (this.isSelected()) {
				g.fillOval(topLeft.x, topLeft.y, bottomRight.x - topLeft.x, bottomRight.y - topLeft.y);
			} else {
				g.drawOval(topLeft.x, topLeft.y, bottomRight.x - topLeft.x, bottomRight.y - topLeft.y);
			}

			break;
		default:
			break;
		}

		HObjectPool.releaseHPoint(annotPoint);
		HObjectPool.releasePoint(topLeft);
		HObjectPool.releasePoint(bottomRight);
	}

	protected void drawHandleOn(Graphics g, int width, int height) {
		int i = 1;

		int n = this.getHandleCount();

		// 有内置handle时仅绘制内置handle
		if (this.innerHandle.size() > 0) {
			i = FIRST_INNER_HANDLE;
		}

		// With two inner handles n is 10, so only handles 9 and 10 are drawn; with none, handles 1
		// to 8 are drawn.
		for (; i <= n; i++) {
			this.drawOneHandleOn(g, width, height, i);
		}
	}

	protected void transformInnerHandle2Canvas(int width, int height) {
		// With no inner handles nothing is done, and arrays from an earlier call keep their old
		// contents.
		if (this.innerHandle.size() > 0) {
			Point p = HObjectPool.getPoint();

			// The arrays are reallocated only when the handle count has changed, so repeated
			// redraws reuse them.
			if (this.innerHandleX == null || this.innerHandleX.length != this.innerHandle.size()) {
				this.innerHandleX = new int[this.innerHandle.size()];
				this.innerHandleY = new int[this.innerHandle.size()];
			}

			int i = 0;
			for (HPoint e : this.innerHandle) {
				HPlatformFactory.getInstance().transformAnnotation2Canvas(document, width, height, e, p);
				this.innerHandleX[i] = p.x;
				this.innerHandleY[i] = p.y;
				i++;
			}

			HObjectPool.releasePoint(p);
		}
	}

	/**
	 * Measures lineWidth as a horizontal image distance: the points (0, 0) and (lineWidth, 0) are
	 * sent through transformImage2Canvas and the absolute x difference is taken, so only the x
	 * scale matters. If those points land at canvas x 100 and 106, the result is 6.
	 */
	protected int transformLineWidth2Canvas(int width, int height) {
		Point origin = HObjectPool.getPoint();
		Point originCanvas = HObjectPool.getPoint();
		Point end = HObjectPool.getPoint();
		Point endCanvas = HObjectPool.getPoint();

		int w;

		origin.y = 0;
		origin.x = 0;

		end.x = this.lineWidth;
		end.y = 0;

		HPlatformFactory.getInstance().transformImage2Canvas(document, width, height, origin, originCanvas);
		HPlatformFactory.getInstance().transformImage2Canvas(document, width, height, end, endCanvas);

		w = Math.abs(endCanvas.x - originCanvas.x);
		// A width that comes out as 0 at small scales is raised to 1, so the pen width never drops
		// below one pixel.
		if (w < 1) {
			w = 1;
		}

		HObjectPool.releasePoint(origin);
		HObjectPool.releasePoint(originCanvas);
		HObjectPool.releasePoint(end);
		HObjectPool.releasePoint(endCanvas);

		return w;
	}

	/**
	 * 移动到
	 * 
	 * @param pos
	 */
	public void moveTo(HRectangle pos) {
		// Only the box is replaced; inner handle points stay where they are.
		if (this.locked) {
			return;
		}

		this.position.setBounds(pos);
	}

	/**
	 * 移动
	 * 
	 * @param offset
	 */
	public void translate(HPoint offset) {
		if (this.locked) {
			return;
		}

		// A zero offset returns before anything is touched.
		if (offset.x == 0 && offset.y == 0) {
			return;
		}

		// The box and every inner handle shift by the same offset, so the box stays their bounding
		// box.
		this.position.x += offset.x;
		this.position.y += offset.y;

		for (HPoint p : this.innerHandle) {
			p.translate(offset.x, offset.y);
		}
	}

	/**
	 * 平移
	 * 
	 * @param pnt
	 */
	public void translateTo(HPoint pnt) {
		if (this.locked) {
			return;
		}

		HPoint offset = HObjectPool.getHPoint();

		// The offset runs from the box origin (x, y) to pnt, so the origin lands on pnt; with the
		// origin at (10, 20) and pnt at (15, 18) the offset is (5, -2).
		offset.x = pnt.x - this.position.x;
		offset.y = pnt.y - this.position.y;

		this.translate(offset);

		HObjectPool.releaseHPoint(offset);
	}

	/**
	 * 获取位置信息
	 * 
	 * @return
	 */
	public HRectangle getPosition() {
		// Returns a new HRectangle built from position, not the field itself.
		return new HRectangle(this.position);
	}

	/**
	 * 获取Handle
	 * 
	 * @param handle
	 * @return
	 */
	public HPoint getHandle(int handle) {
		HPoint p = null;

		// Numbering runs clockwise from the top-left corner: 1 top-left, 2 top-middle, 3
		// top-right, 4 right-middle, 5 bottom-right, 6 bottom-middle, 7 bottom-left, 8
		// left-middle. For a box at (10, 20) of size 40 by 30, handle 2 is (30, 20), handle 5 is
		// (50, 50) and handle 8 is (10, 35).
		switch (handle) {
		case 1:
			p = new HPoint(this.position.x, this.position.y);
			break;
		case 2:
			p = new HPoint(this.position.x + this.position.width / 2, this.position.y);
			break;
		case 3:
			p = new HPoint(this.position.x + this.position.width, this.position.y);
			break;
		case 4:
			p = new HPoint(this.position.x + this.position.width, this.position.y + this.position.height / 2);
			break;
		case 5:
			p = new HPoint(this.position.x + this.position.width, this.position.y + this.position.height);
			break;
		case 6:
			p = new HPoint(this.position.x + this.position.width / 2, this.position.y + this.position.height);
			break;
		case 7:
			p = new HPoint(this.position.x, this.position.y + this.position.height);
			break;
		case 8:
			p = new HPoint(this.position.x, this.position.y + this.position.height / 2);
			break;
		default:
			// Numbers from 9 map to innerHandle index handle - 9 and return a new HPoint built
			// from the stored one; 0, negative numbers and numbers past the last inner handle
			// return null.
			if (FIRST_INNER_HANDLE <= handle && (handle - FIRST_INNER_HANDLE) < this.innerHandle.size()) {
				p = new HPoint(this.innerHandle.get(handle - FIRST_INNER_HANDLE));
			}
			break;
		}

		return p;
	}

	/**
	 * 获取Handle数
	 * 
	 * @return
	 */
	public int getHandleCount() {
		// The eight box handles are counted even though drawHandleOn and hitTest skip them when
		// inner handles exist.
		return 8 + this.innerHandle.size();
	}

	/**
	 * 
	 * 获取光标
	 * 
	 * @param handle
	 * @return
	 */
	public Cursor getHandleCursor(int handle) {
		int id = Cursor.DEFAULT_CURSOR;

		// Any number from 9 up gets the crosshair, including numbers past the last inner handle.
		if (handle >= FIRST_INNER_HANDLE) {
			id = Cursor.CROSSHAIR_CURSOR;
		} else {
			// Box handles index one of four tables chosen by the signs of width and height, so the
			// number must be 0 to 8 here; 0 gives the default cursor.
			if (this.position.width >= 0 && this.position.height >= 0) {
				id = HANDLE_CURSOR[handle];
			} else {
				if (this.position.width >= 0) {
					id = HANDLE_CURSOR_NH[handle];
				} else {
					if (this.position.height >= 0) {
						id = HANDLE_CURSOR_NW[handle];
					} else {
						id = HANDLE_CURSOR_NWH[handle];
					}
				}
			}
		}

		return Cursor.getPredefinedCursor(id);
	}

	private HRectangle getHandleRect(int handle) {
		HRectangle rect = null;

		Point origin = HObjectPool.getPoint();
		HPoint halfSize = HObjectPool.getHPoint();

		// The handle size is a length in image units, converted to annotation units by sending the
		// point (handleSize, handleSize) through transformImage2Annotation.
		origin.x = origin.y = this.handleSize;

		HPlatformFactory.getInstance().transformImage2Annotation(document, origin, halfSize);

		HPoint p = this.getHandle(handle);

		rect = new HRectangle();
		// The box is centred on the handle point and is 2 * halfSize wide and high; with halfSize
		// (3, 3) and a handle at (50, 50) it spans (47, 47) to (53, 53).
		rect.setBounds(p.x - halfSize.x, p.y - halfSize.y, 2 * halfSize.x, 2 * halfSize.y);

		HObjectPool.releasePoint(origin);
		HObjectPool.releaseHPoint(halfSize);

		return rect;
	}

	/**
	 * Sets the box to the bounding box of the inner handles; for points (5, 8), (2, 9) and (7, 1)
	 * it becomes x 2, y 1, width 5, height 8. With no inner handles the box is left alone, and a
	 * single point gives width and height 0.
	 */
	private void shrinkPosition() {
		if (this.innerHandle.size() > 0) {
			HPoint min = HObjectPool.getHPoint();
			HPoint max = HObjectPool.getHPoint();

			HPoint p = this.innerHandle.get(0);

			min.x = max.x = p.x;
			min.y = max.y = p.y;

			for (int i = 0; i < this.innerHandle.size(); i++) {
				p = this.innerHandle.get(i);

				// The else branches suffice because min and max both start at the first point, so
				// no value can be below min and above max at once.
				if (p.x < min.x) {
					min.x = p.x;
				} else if (p.x > max.x) {
					max.x = p.x;
				}

				if (p.y < min.y) {
					min.y = p.y;
				} else if (p.y > max.y) {
					max.y = p.y;
				}
			}

			this.position.setBounds(min.x, min.y, max.x - min.x, max.y - min.y);

			HObjectPool.releaseHPoint(min);
			HObjectPool.releaseHPoint(max);
		}
	}

	/**
	 * 移动Handle到
	 * 
	 * @param handle
	 * @param pnt
	 * @param toBeSquare
	 */
	public void moveHandleTo(int handle, HPoint pnt, boolean toBeSquare) {
		if (this.locked) {
			return;
		}

		// Inner handle branch: the stored point is overwritten in place and the box recomputed
		// from all inner handles; toBeSquare has no effect here.
		if (handle >= FIRST_INNER_HANDLE && (handle - FIRST_INNER_HANDLE) < this.innerHandle.size()) {
			HPoint p = this.innerHandle.get(handle - FIRST_INNER_HANDLE);
			p.x = pnt.x;
			p.y = pnt.y;

			this.shrinkPosition();
		} else {
			// Box branch: a pooled copy of the box is edited and handed to moveTo. Numbers past
			// the last inner handle also land here and hit the default case, leaving the box
			// unchanged.
			HPoint fixed = HObjectPool.getHPoint();
			HPoint temp = HObjectPool.getHPoint();

			HRectangle pos = HObjectPool.getHRectangle();
			pos.setBounds(this.position);

			// fixed is the corner (x + width, y + height), which stays put when the top or left
			// edge moves.
			fixed.x = pos.x + pos.width;
			fixed.y = pos.y + pos.height;

			switch (handle) {
			// Example: box (10, 10, 40, 20) gives fixed (50, 30); dragging handle 1 to (20, 5)
			// gives width 30 and height 25 at (20, 5). With toBeSquare both sizes take the smaller
			// magnitude, 25, and x, y are recomputed as (25, 5) so the corner stays at (50, 30).
			case 1:
				pos.width = fixed.x - pnt.x;
				pos.height = fixed.y - pnt.y;
				pos.x = pnt.x;
				pos.y = pnt.y;

				if (toBeSquare) {
					temp.x = Math.min(Math.abs(pos.width), Math.abs(pos.height));

					pos.width = HUtilities.sign(pos.width) * temp.x;
					pos.height = HUtilities.sign(pos.height) * temp.x;

					pos.x = fixed.x - pos.width;
					pos.y = fixed.y - pos.height;
				}

				break;
			// Only the top edge moves; squaring sets the width's magnitude to the height's and
			// recomputes x so the right edge stays.
			case 2:
				pos.height = fixed.y - pnt.y;
				pos.y = pnt.y;

				if (toBeSquare) {
					pos.width = HUtilities.sign(pos.width) * Math.abs(pos.height);

					pos.x = fixed.x - pos.width;
				}

				break;
			// The left edge and bottom edge stay; squaring recomputes only y, so the box shrinks
			// toward its bottom-left corner.
			case 3:
				pos.width = pnt.x - pos.x;
				pos.height = fixed.y - pnt.y;
				pos.y = pnt.y;

				if (toBeSquare) {
					temp.x = Math.min(Math.abs(pos.width), Math.abs(pos.height));

					pos.width = HUtilities.sign(pos.width) * temp.x;
					pos.height = HUtilities.sign(pos.height) * temp.x;

					pos.y = fixed.y - pos.height;
				}

				break;
			// Only the right edge moves; squaring changes the height and keeps y, so the top edge
			// stays.
			case 4:
				pos.width = pnt.x - pos.x;

				if (toBeSquare) {
					pos.height = HUtilities.sign(pos.height) * Math.abs(pos.width);
				}

				break;
			// x and y stay, so squaring needs no corner recomputed; box (10, 10, 40, 20) dragged
			// to (30, 40) becomes 20 by 30, squared to 20 by 20.
			case 5:
				pos.width = pnt.x - pos.x;
				pos.height = pnt.y - pos.y;

				if (toBeSquare) {
					temp.x = Math.min(Math.abs(pos.width), Math.abs(pos.height));

					pos.width = HUtilities.sign(pos.width) * temp.x;
					pos.height = HUtilities.sign(pos.height) * temp.x;
				}

				break;
			// Only the bottom edge moves; squaring changes the width and keeps x, so the left edge
			// stays.
			case 6:
				pos.height = pnt.y - pos.y;

				if (toBeSquare) {
					pos.width = HUtilities.sign(pos.width) * Math.abs(pos.height);
				}

				break;
			// The width is measured to the right edge and the height from the top; squaring
			// recomputes x from fixed.x so the right edge and top edge stay.
			case 7:
				pos.width = (pos.x + pos.width - pnt.x);
				pos.x = pnt.x;
				pos.height = pnt.y - pos.y;

				if (toBeSquare) {
					temp.x = Math.min(Math.abs(pos.width), Math.abs(pos.height));

					pos.width = HUtilities.sign(pos.width) * temp.x;
					pos.height = HUtilities.sign(pos.height) * temp.x;

					pos.x = fixed.x - pos.width;
				}

				break;
			// Only the left edge moves; squaring changes the height and keeps y, so the top edge
			// stays.
			case 8:
				pos.width = pos.x + pos.width - pnt.x;
				pos.x = pnt.x;

				if (toBeSquare) {
					pos.height = HUtilities.sign(pos.height) * Math.abs(pos.width);
				}

				break;
			default:
				break;
			}

			// moveTo rechecks the lock and sets position from pos, which must happen before pos is
			// released back to the pool below.
			this.moveTo(pos);

			HObjectPool.releaseHPoint(fixed);
			HObjectPool.releaseHPoint(temp);
			HObjectPool.releaseHRectangle(pos);
		}
	}

	/**
	 * 添加Handle
	 * 
	 * @param pnt
	 */
	public void addHandle(HPoint pnt) {
		// The box is recomputed from the inner handles, so adding the first one replaces any
		// earlier box with a zero-size box at that point.
		this.innerHandle.add(new HPoint(pnt));
		this.shrinkPosition();
	}

	/**
	 * 删除Handle
	 * 
	 * @param handle
	 */
	public void removeHandle(int handle) {
		// Numbers outside the inner handle range are ignored. Removing the last inner handle
		// leaves the box at its previous bounds, because shrinkPosition does nothing on an empty
		// list.
		if (handle >= FIRST_INNER_HANDLE && (handle - FIRST_INNER_HANDLE) < this.innerHandle.size()) {
			this.innerHandle.remove(handle - FIRST_INNER_HANDLE);
			this.shrinkPosition();
		}
	}

	/**
	 * 判断鼠标的指针所在的位置
	 * 
	 * @param pnt
	 * @return
	 */
	public int hitTest(HPoint pnt) {
		// Selected objects report a handle number, unselected ones report 1 for a hit inside the
		// box, and a miss gives 0 in both cases.
		if (this.isSelected()) {
			int i = 1;

			int n = this.getHandleCount();

			// 有内置handle时仅检测内置handle
			if (this.innerHandle.size() > 0) {
				i = FIRST_INNER_HANDLE;
			}

			for (; i <= n; i++) {
				// Handles are tested in ascending order, so where handle boxes overlap, as on a
				// very small box, the lowest number wins.
				if (this.getHandleRect(i).contains(pnt.x, pnt.y)) {
					return i;
				}
			}

			return 0;
		} else {
			if (this.intersects(pnt)) {
				return 1;
			}
		}

		return 0;
	}

	/**
	 * 判断点是否在位置范围内
	 * 
	 * @param pnt
	 * @return
	 */
	public boolean intersects(HPoint pnt) {
		return this.position.contains(pnt.x, pnt.y);
	}

	/**
	 * 是否交联
	 * 
	 * @param rect
	 * @return
	 */
	public boolean intersects(HRectangle rect) {
		// A rectangle with zero width or height is tested as the single point at its origin; (12,
		// 7, 0, 5) checks only (12, 7).
		if (rect.width == 0 || rect.height == 0) {
			HPoint p = HObjectPool.getHPoint();

			p.x = rect.x;
			p.y = rect.y;

			boolean ret = this.intersects(p);

			HObjectPool.releaseHPoint(p);

			return ret;
		}

		return this.position.intersects(rect);
	}

	public void afterAddToHDocument() {
	}

	/**
	 * Each of the five keys overrides its field only when a value is stored; the casts expect
	 * Color for the colours and Integer for the rest, the types putDefaultProperty writes.
	 */
	private void getDefaultProperty() {
		Object obj = HPreference.getInstance().get("HDrawObj.Default.Color");
		if (obj != null) {
			this.color = (Color) obj;
		}

		obj = HPreference.getInstance().get("HDrawObj.Default.HandleColor");
		if (obj != null) {
			this.handleColor = (Color) obj;
		}

		obj = HPreference.getInstance().get("HDrawObj.Default.HandleSize");
		if (obj != null) {
			this.handleSize = ((Integer) obj).intValue();
		}

		obj = HPreference.getInstance().get("HDrawObj.Default.HandleShape");
		if (obj != null) {
			this.handleShape = ((Integer) obj).intValue();
		}

		obj = HPreference.getInstance().get("HDrawObj.Default.LineWidth");
		if (obj != null) {
			this.lineWidth = ((Integer) obj).intValue();
		}

	}

	/**
	 * Saves the current style under the same five keys getDefaultProperty reads, so objects
	 * constructed or cloned afterwards start with it.
	 */
	protected void putDefaultProperty() {
		HPreference.getInstance().put("HDrawObj.Default.Color", this.color);
		HPreference.getInstance().put("HDrawObj.Default.HandleColor", this.handleColor);
		HPreference.getInstance().put("HDrawObj.Default.HandleSize", new Integer(this.handleSize));
		HPreference.getInstance().put("HDrawObj.Default.HandleShape", new Integer(this.handleShape));
		HPreference.getInstance().put("HDrawObj.Default.LineWidth", new Integer(this.lineWidth));
	}

	/**
	 * 设置属性，如：颜色、大小
	 */
	public void setProperty() {
		// Builds labels in column 0 and editors in column 1 for rows 0 to 4, a full-width default
		// checkbox in row 5 and a preview from column 2 on; the object changes only when OK is
		// pressed.
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = null;

		final JPanel panelColor;
		JPanel panelHandleColor;

		JComboBox cmbSize;
		JComboBox cmbShape;
		JComboBox cmbLineWidth;

		JLabel label = null;
		Insets insets = new Insets(5, 5, 5, 5);

		label = new JLabel(HApplication.getInstance().getResourceString("HDrawObj.Dialog.Property.Color"));
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.EAST;
		c.insets = insets;
		panel.add(label, c);

		panelColor = new JPanel();
		panelColor.setPreferredSize(new Dimension(25, 25));
		panelColor.setBorder(BorderFactory.createRaisedBevelBorder());
		panelColor.setBackground(this.color);
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = insets;
		panel.add(panelColor, c);

		label = new JLabel(HApplication.getInstance().getResourceString("HDrawObj.Dialog.Property.HandleColor"));
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.EAST;
		c.insets = insets;
		panel.add(label, c);

		panelHandleColor = new JPanel();
		panelHandleColor.setPreferredSize(new Dimension(25, 25));
		panelHandleColor.setBorder(BorderFactory.createRaisedBevelBorder());
		panelHandleColor.setBackground(this.handleColor);
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = insets;
		panel.add(panelHandleColor, c);

		label = new JLabel(HApplication.getInstance().getResourceString("HDrawObj.Dialog.Property.HandleSize"));
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.EAST;
		c.insets = insets;
		panel.add(label, c);

		String sizes[] = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" };
		cmbSize = new JComboBox(sizes);
		// The size list holds 1 to 10 at indexes 0 to 9, so handleSize must be 1 to 10 to be
		// shown, and OK converts back with index + 1.
		cmbSize.setSelectedIndex(this.handleSize - 1);
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 2;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 100;
		c.weightx = 100;
		c.insets = insets;
		panel.add(cmbSize, c);

		label = new JLabel(HApplication.getInstance().getResourceString("HDrawObj.Dialog.Property.HandleShape"));
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 3;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.EAST;
		c.insets = insets;
		panel.add(label, c);

		Object shape[] = { HApplication.getInstance().getResourceString("HDrawObj.Dialog.Property.Square"),
				HApplication.getInstance().getResourceString("HDrawObj.Dialog.Property.Circle") };
		cmbShape = new JComboBox(shape);
		// handleShape is used directly as the index, matching square at 0 and circle at 1 in the
		// shape list.
		cmbShape.setSelectedIndex(this.handleShape);
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 3;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 100;
		c.weightx = 100;
		c.insets = insets;
		panel.add(cmbShape, c);

		label = new JLabel(HApplication.getInstance().getResourceString("HDrawObj.Dialog.Property.LineWidth"));
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 4;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.EAST;
		c.insets = insets;
		panel.add(label, c);

		String lineWidths[] = { "1", "2", "3", "4", "5", "6", "7" };
		cmbLineWidth = new JComboBox(lineWidths);
		// Line widths 1 to 7 map to indexes 0 to 6, converted back with index + 1 on OK.
		cmbLineWidth.setSelectedIndex(this.lineWidth - 1);
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 4;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 100;
		c.weightx = 100;
		c.insets = insets;
		panel.add(cmbLineWidth, c);

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 5;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 100;
		c.weightx = 100;
		c.insets = insets;
		// checkAsDefault is one static checkbox shared by every dialog, so its ticked state
		// carries over from one dialog to the next.
		panel.add(checkAsDefault, c);

		// Draws the line from 10% to 90% of the panel width at mid-height, a filled handle at the
		// left end and an outlined one at the right, as drawOneHandleOn does for selected and
		// unselected objects. Sizes come straight from the controls in pixels, not through the
		// canvas transforms; on a 200-pixel panel the ends are at x 20 and 180.
		final JPanel panelPreview = new JPanel() {
			public void paintComponent(Graphics g) {
				super.paintComponent(g);

				Dimension d = this.getSize();

				int x1 = d.width / 10;
				int y1 = d.height / 2;
				int x2 = d.width * 9 / 10;
				int y2 = d.height / 2;

				g.setColor(panelColor.getBackground());
				HWisePen.drawLine(g, 0, cmbLineWidth.getSelectedIndex() + 1, x1, y1, x2, y2);

				g.setColor(panelHandleColor.getBackground());

				int hs = cmbSize.getSelectedIndex() + 1;

				switch (cmbShape.getSelectedIndex()) {
				case HANDLE_SHAPE_SQUARE:
					g.fillRect(x1 - hs, y1 - hs, 2 * hs, 2 * hs);
					g.drawRect(x2 - hs, y2 - hs, 2 * hs, 2 * hs);
					break;
				case HANDLE_SHAPE_CIRCLE:
					g.fillOval(x1 - hs, y1 - hs, 2 * hs, 2 * hs);
					g.drawOval(x2 - hs, y2 - hs, 2 * hs, 2 * hs);
					break;
				default:
					break;
				}
			}
		};
		panelPreview.setBackground(Color.white);
		panelPreview.setPreferredSize(new Dimension(200, 40));
		panelPreview.setBorder(BorderFactory.createEtchedBorder());
		c = new GridBagConstraints();
		c.gridx = 2;
		c.gridy = 0;
		c.gridwidth = 5;
		c.gridheight = 5;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 100;
		c.weightx = 100;
		c.insets = insets;
		panel.add(panelPreview, c);

		// A double-click opens the colour chooser seeded with the swatch; cancelling returns null
		// and leaves the swatch unchanged. The swatch background holds the pending colour until OK
		// copies it.
		panelColor.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				if (evt.getClickCount() == 2) {
					Color c = JColorChooser.showDialog(null,
							HApplication.getInstance().getResourceString("HDrawObj.Dialog.Property.Color"),
							panelColor.getBackground());
					if (c != null) {
						panelColor.setBackground(c);
						panelPreview.repaint();
					}
				}
			}
		});

		panelHandleColor.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				if (evt.getClickCount() == 2) {
					Color c = JColorChooser.showDialog(null,
							HApplication.getInstance().getResourceString("HDrawObj.Dialog.Property.HandleColor"),
							panelHandleColor.getBackground());
					if (c != null) {
						panelHandleColor.setBackground(c);
						panelPreview.repaint();
					}
				}
			}
		});

		// Every combo change only repaints the preview; the object itself is untouched until OK.
		cmbSize.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				panelPreview.repaint();
			}
		});

		cmbShape.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				panelPreview.repaint();
			}
		});

		cmbLineWidth.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				panelPreview.repaint();
			}
		});

		// With no custom options the dialog shows the standard OK and Cancel buttons, and closing
		// it counts as not OK.
		int ret = JOptionPane.showOptionDialog(null, panel, HApplication.getInstance().getResourceString(
				"HDrawObj.Dialog.Property.Title"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null,
				null, null);
		if (ret == JOptionPane.OK_OPTION) {
			this.color = panelColor.getBackground();
			this.handleColor = panelHandleColor.getBackground();
			this.handleSize = cmbSize.getSelectedIndex() + 1;
			this.handleShape = cmbShape.getSelectedIndex();
			this.lineWidth = cmbLineWidth.getSelectedIndex() + 1;

			// Needs an attached document; after readObject it stays null until setHDocument is
			// called.
			this.document.update();

			// Defaults are saved only after OK and only while the shared checkbox is ticked, which
			// it is at first.
			if (checkAsDefault.isSelected()) {
				this.putDefaultProperty();
			}
		}
	}

	/**
	 * Created once when the class is initialized, ticked by default and labelled from HApplication
	 * resources, so HApplication must be ready before HDrawObj is first loaded.
	 */
	protected static JCheckBox checkAsDefault;
	static {
		checkAsDefault = new JCheckBox(HApplication.getInstance().getResourceString(
				"HDrawObj.Dialog.Property.AsDefault"), true);
	}

	/**
	 * 释放
	 */
	public void release() {
	}
}
