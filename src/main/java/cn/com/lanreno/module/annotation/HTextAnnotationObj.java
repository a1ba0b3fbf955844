/*
 * Text annotation whose display settings (colors, handle size and shape, line width, background,
 * font and alignment) start from values stored in HPreference. The constructor and clone both read
 * the nine keys through getDefaultProperty. putDefaultProperty writes this object's values back
 * under the same keys, so they become the defaults for annotations created afterwards.
 */
package cn.com.lanreno.module.annotation;

import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HPreference;
import cn.com.lanreno.framework.HTextObj;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class HTextAnnotationObj extends HTextObj implements Serializable {
	private static final long serialVersionUID = 1973121409L;

	public HTextAnnotationObj(HDocument doc) {
		super(doc);
		getDefaultProperty();
	}

	public Object clone() {
		HTextAnnotationObj obj = (HTextAnnotationObj)super.clone();

		// The copy takes the stored defaults rather than keeping every setting copied from the
		// original; a key with no stored value leaves the copied field unchanged.
		obj.getDefaultProperty();

		return obj;
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Nothing beyond the default fields is written or read.
		in.defaultReadObject();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}

	private void getDefaultProperty() {
		// Each key overrides its field only when a value is stored; the casts expect the types
		// putDefaultProperty stores (Color, Integer, Boolean, Font).
		Object obj = HPreference.getInstance().get("HTextAnnotationObj.Default.Color");
		if (obj != null) {
			color = (Color)obj;
		}

		obj = HPreference.getInstance().get("HTextAnnotationObj.Default.HandleColor");
		if (obj != null) {
			handleColor = (Color)obj;
		}

		obj = HPreference.getInstance().get("HTextAnnotationObj.Default.HandleSize");
		if (obj != null) {
			handleSize = ((Integer)obj).intValue();
		}

		obj = HPreference.getInstance().get("HTextAnnotationObj.Default.HandleShape");
		if (obj != null) {
			handleShape = ((Integer)obj).intValue();
		}

		obj = HPreference.getInstance().get("HTextAnnotationObj.Default.LineWidth");
		if (obj != null) {
			lineWidth = ((Integer)obj).intValue();
		}

		obj = HPreference.getInstance().get("HTextAnnotationObj.Default.BackgroundColor");
		if (obj != null) {
			backgroundColor = (Color)obj;
		}

		obj = HPreference.getInstance().get("HTextAnnotationObj.Default.IsDrawBackground");
		if (obj != null) {
			drawBackground = ((Boolean)obj).booleanValue();
		}

		obj = HPreference.getInstance().get("HTextAnnotationObj.Default.Font");
		if (obj != null) {
			font = (Font)obj;
		}

		obj = HPreference.getInstance().get("HTextAnnotationObj.Default.Align");
		if (obj != null) {
			align = ((Integer)obj).intValue();
		}
	}

	/**
	 * Writes each setting under the key getDefaultProperty reads, boxing the primitive fields.
	 */
	protected void putDefaultProperty() {
		HPreference.getInstance().put("HTextAnnotationObj.Default.Color", color);
		HPreference.getInstance().put("HTextAnnotationObj.Default.HandleColor", handleColor);
		HPreference.getInstance().put("HTextAnnotationObj.Default.HandleSize", new Integer(handleSize));
		HPreference.getInstance().put("HTextAnnotationObj.Default.HandleShape", new Integer(handleShape));
		HPreference.getInstance().put("HTextAnnotationObj.Default.LineWidth", new Integer(lineWidth));
		HPreference.getInstance().put("HTextAnnotationObj.Default.BackgroundColor", backgroundColor);
		HPreference.getInstance().put("HTextAnnotationObj.Default.IsDrawBackground", new Boolean(drawBackground));
		HPreference.getInstance().put("HTextAnnotationObj.Default.Font", font);
		HPreference.getInstance().put("HTextAnnotationObj.Default.Align", new Integer(align));
	}
}
