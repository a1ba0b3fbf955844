/*
 * Base for annotation drawing objects whose colour, handle colour, handle size, handle shape and
 * line width start from values stored in the preferences under the HAnnotationObj.Default keys.
 * Construction and cloning both read these defaults. putDefaultProperty writes the current values
 * back, so objects created later start from them.
 */
package cn.com.lanreno.module.annotation;

import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HDrawObj;
import cn.com.lanreno.framework.HPreference;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * HDrawObj for annotation purpose
 */
public abstract class HAnnotationObj extends HDrawObj implements
		Serializable {
	/**
	 * Fixed stream version id; changing it makes previously written objects unreadable.
	 */
	private static final long serialVersionUID = 1973121407L;

	protected HAnnotationObj(HDocument doc) {
		super(doc);
		getDefaultProperty();
	}

	public Object clone() {
		// super.clone copies every field, and then each preference that is present overwrites the
		// copied value, so a property with no stored preference keeps the source object's value.
		HAnnotationObj obj = (HAnnotationObj) super.clone();
		obj.getDefaultProperty();
		return obj;
	}
	
	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		in.defaultReadObject();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}

	/**
	 * Each key is optional, and a missing key leaves its field unchanged; a stored value must be
	 * the Color or Integer cast here, otherwise a ClassCastException is thrown.
	 */
	private void getDefaultProperty() {
		Object obj = HPreference.getInstance().get(
				"HAnnotationObj.Default.Color");
		if (obj != null)
			color = (Color) obj;
		obj = HPreference.getInstance().get("HAnnotationObj.Default.HandleColor");
		if (obj != null)
			handleColor = (Color) obj;
		obj = HPreference.getInstance().get("HAnnotationObj.Default.HandleSize");
		if (obj != null)
			handleSize = ((Integer)obj).intValue();
		obj = HPreference.getInstance().get("HAnnotationObj.Default.HandleShape");
		if (obj != null)
			handleShape = ((Integer)obj).intValue();
		obj = HPreference.getInstance().get("HAnnotationObj.Default.LineWidth");
		if (obj != null)
			lineWidth = ((Integer)obj).intValue();
	}

	/**
	 * Boxes the int properties as Integer, which matches the casts in getDefaultProperty.
	 */
	protected void putDefaultProperty() {
		HPreference.getInstance().put("HAnnotationObj.Default.Color",
				color);
		HPreference.getInstance().put("HAnnotationObj.Default.HandleColor",
				handleColor);
		HPreference.getInstance().put("HAnnotationObj.Default.HandleSize",
				new Integer(handleSize));
		HPreference.getInstance().put("HAnnotationObj.Default.HandleShape",
				new Integer(handleShape));
		HPreference.getInstance().put("HAnnotationObj.Default.LineWidth",
				new Integer(lineWidth));
	}
}
