/*
 * Image annotation that holds a picture as an ImageIcon and paints it stretched into the
 * annotation's rectangle on a canvas. setImage sizes the rectangle to the picture, and the icon is
 * transient, so clone and the serialization hooks rebuild or carry it by hand. drawOn maps both
 * corners to canvas coordinates, puts reversed corners back in order, then draws the picture and,
 * when selected, its handles.
 */
package cn.com.lanreno.module.annotation;

import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HObjectPool;
import cn.com.lanreno.framework.HPlatformFactory;
import cn.com.lanreno.processor.HFlipProcessor;
import cn.com.lanreno.processor.HMirrorProcessor;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.swing.ImageIcon;

public class HIconAnnotationObj extends HAnnotationObj implements Serializable {
	private static final long serialVersionUID = 1973121408L;

	/**
	 * Replaces the picture and resets the rectangle's width and height to the picture's own pixel
	 * size, leaving x and y as they were.
	 */
	public void setImage(Image img) {
		image = new ImageIcon(img);
		position.width = image.getIconWidth();
		position.height = image.getIconHeight();

	}

	public HIconAnnotationObj(HDocument doc) {
		super(doc);
	}

	public Object clone() {
		HIconAnnotationObj obj = (HIconAnnotationObj)super.clone();
		obj.setImage(image.getImage());

		return obj;
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		image = (ImageIcon)in.readObject();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(image);
	}

	public void drawOn(Graphics g, int width, int height) {
		// The three pooled points are borrowed here and handed back at the end; the HPoint also
		// serves as scratch space for the swaps below.
		HPlatformFactory.HPoint point = HObjectPool.getHPoint();
		Point topLeft = HObjectPool.getPoint();
		Point bottomRight = HObjectPool.getPoint();

		point.x = position.x;
		point.y = position.y;
		HPlatformFactory.getInstance().transformAnnotation2Canvas(document, width, height, point, topLeft);

		point.x = Math.abs(position.x + position.width);
		point.y = Math.abs(position.y + position.height);
		HPlatformFactory.getInstance().transformAnnotation2Canvas(document, width, height, point, bottomRight);

		Image img = image.getImage();
		// Reversed corners, e.g. top-left x 200 and bottom-right x 50, are swapped to 50 and 200
		// so the draw width is 150, and the picture goes through HMirrorProcessor to match; the y
		// test does the same with HFlipProcessor.
		if (topLeft.x > bottomRight.x) {
			point.x = topLeft.x;
			topLeft.x = bottomRight.x;
			bottomRight.x = point.x;
			img = HMirrorProcessor.process(img);
		}
		if (topLeft.y > bottomRight.y) {
			point.y = topLeft.y;
			topLeft.y = bottomRight.y;
			bottomRight.y = point.y;
			img = HFlipProcessor.process(img);
		}

		g.drawImage(img, topLeft.x, topLeft.y, bottomRight.x - topLeft.x, bottomRight.y - topLeft.y, document);
		img = null;

		if (isSelected()) {
			drawHandleOn(g, width, height);
		}

		HObjectPool.releaseHPoint(point);
		HObjectPool.releasePoint(topLeft);
		HObjectPool.releasePoint(bottomRight);
	}

	private transient ImageIcon image = null;
}
