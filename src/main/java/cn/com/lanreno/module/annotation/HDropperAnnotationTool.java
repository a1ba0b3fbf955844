/*
 * Colour dropper tool: as the pointer moves over a document, it maps the point to image
 * coordinates, reads that one pixel from the document's original image and shows its colour and
 * position in the annotation window. The button, drag, double-click and key handlers only return
 * false.
 */
package cn.com.lanreno.module.annotation;

import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HDrawTool;
import cn.com.lanreno.framework.HObjectPool;
import cn.com.lanreno.framework.HPlatformFactory;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.image.PixelGrabber;

/**
 * 实现滴管的功能的类
 */
public class HDropperAnnotationTool extends HDrawTool {

	public boolean onLButtonDown(HDocument doc, int keyMask, HPlatformFactory.HPoint pnt) {
		return false;
	}

	public boolean onMouseDrag(HDocument doc, int keyMask, HPlatformFactory.HPoint pnt) {
		return false;
	}

	/**
	 * One-slot buffer reused by every grab; the pixel arrives as a packed int, and new Color(int)
	 * takes its red, green and blue bits.
	 */
	private int[] pixelBuf = new int[1];

	public boolean onMouseMove(HDocument doc, int keyMask, HPlatformFactory.HPoint pnt) {
		doc.setCursor(cursor);

		// The pooled point is returned in the finally block on every path, including interruption.
		Point p = HObjectPool.getPoint();
		HPlatformFactory.getInstance().transformAnnotation2Image(doc, pnt, p);
		try {
			// A 1 by 1 region at offset 0 writes the sample into pixelBuf[0]; the scan width
			// matters only for rows after the first.
			PixelGrabber pg = new PixelGrabber(doc.getOriginalImage(), p.x,
					p.y, 1, 1, pixelBuf, 0, doc.getSize().width);
			pg.grabPixels();
			HAnnotationModule.getInstance().getWindow().setDropperValue(new Color(pixelBuf[0]), p.x, p.y);
		} catch (InterruptedException e) {
			// An interrupted grab skips the readout update but still returns true.
			return true;
		} finally {
			HObjectPool.releasePoint(p);
		}
		return true;
	}

	public boolean onLButtonUp(HDocument doc, int keyMask, HPlatformFactory.HPoint pnt) {
		return false;
	}

	public boolean onLButtonDblClick(HDocument doc, int keyMask) {
		return false;
	}

	public boolean onRButtonDown(HDocument doc, int keyMask, HPlatformFactory.HPoint pnt) {
		return false;
	}

	public boolean onKeyPressed(HDocument doc, int keyMask, int keyCode,
			char keyChar) {
		return false;
	}

	public HDropperAnnotationTool() {
		// Set here so that onMouseMove can apply this cursor to the document on each move.
		cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
	}

}
