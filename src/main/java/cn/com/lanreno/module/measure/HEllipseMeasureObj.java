/*
 * Measures the area of an ellipse whose bounding box is the object's position rectangle, held in
 * annotation coordinates. drawOn maps the box corners to the canvas and draws the oval and its
 * handles. updateLabel turns the half-sizes of the box into image pixels, then into real units,
 * and writes the area into the attached label.
 */
package cn.com.lanreno.module.measure;

import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HObjectPool;
import cn.com.lanreno.framework.HPlatformFactory;
import cn.com.lanreno.framework.HUtilities;
import cn.com.lanreno.processor.HWisePen;

import java.awt.Graphics;
import java.awt.Point;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class HEllipseMeasureObj extends HMeasureObj implements Serializable {

	private static final long serialVersionUID = 1973121411L;

	public HEllipseMeasureObj(HDocument document) {
		super(document);
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		in.defaultReadObject();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}

	/**
	 * Both corners are mapped separately, so a box with negative width or height gives a negative
	 * oval size on the canvas. The pooled points are returned to the pool at the end of the
	 * method.
	 */
	public void drawOn(Graphics g, int widthCanvas, int heightCanvas) {

		g.setColor(color);
		HPlatformFactory.HPoint src = HObjectPool.getHPoint();
		Point dstStart = HObjectPool.getPoint();
		Point dstEnd = HObjectPool.getPoint();
		src.x = position.x;
		src.y = position.y;
		HPlatformFactory.getInstance().transformAnnotation2Canvas(document,
				widthCanvas, heightCanvas, src, dstStart);
		src.x = position.x + position.width;
		src.y = position.y + position.height;
		HPlatformFactory.getInstance().transformAnnotation2Canvas(document,
				widthCanvas, heightCanvas, src, dstEnd);
		HWisePen.drawOval(g, 0, transformLineWidth2Canvas(widthCanvas,
				heightCanvas), dstStart.x, dstStart.y, dstEnd.x - dstStart.x,
				dstEnd.y - dstStart.y);

		drawHandleOn(g, widthCanvas, heightCanvas);

		HObjectPool.releaseHPoint(src);
		HObjectPool.releasePoint(dstStart);
		HObjectPool.releasePoint(dstEnd);
	}

	public void addHandle(HPlatformFactory.HPoint pnt) {

	}

	public void updateLabel() {
		if (label != null) {
			HPlatformFactory.HPoint src = HObjectPool.getHPoint();
			Point dest = HObjectPool.getPoint();
			// The semi-axes are half of the absolute box sizes. For a 20 by 10 box that the
			// transform maps to 10 and 5 pixels, with both proportions 1, the area is pi times 50,
			// about 157.08.
			src.x = Math.abs(position.width) / 2;
			src.y = Math.abs(position.height) / 2;
			HPlatformFactory.getInstance().transformAnnotation2Image(document,
					src, dest);
			double width = Math.abs(dest.x * document.getXProportion());
			double height = Math.abs(dest.y * document.getYProportion());
			double area = Math.PI * width * height;

			// The decimal-digit setting controls the precision: with 2 digits the format is "%.2f
			// ", which gives "157.08 " before the area unit text is added.
			String title = new HUtilities.Format("%."
					+ document.getDecimalDigits() + "f ")
					.format(area);

			title += document.getAreaUnitText();

			label.setText(title);

			HObjectPool.releaseHPoint(src);
			HObjectPool.releasePoint(dest);
		}
	}
}
