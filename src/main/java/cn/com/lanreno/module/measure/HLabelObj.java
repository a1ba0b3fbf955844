/*
 * Text object that serves as a measurement label. It reports that it cannot be removed on its own
 * and that its text properties cannot be changed. Its style defaults are read from the preference
 * store when it is built or cloned, and putDefaultProperty writes them back under keys starting
 * with HLabelObj.Default.
 */
package cn.com.lanreno.module.measure;

import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HPreference;
import cn.com.lanreno.framework.HTextObj;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class HLabelObj extends HTextObj implements Serializable {

	private static final long serialVersionUID = 1973121417L;

	public boolean isCanRemoveByOneself() {
		return false;
	}

	public String getText(){
		return text;
	}
	
	protected boolean canChangeTextProperty() {
		return false;
	}

	public HLabelObj(HDocument document) {
		super(document);
		getHLabelObjDefaultProperty();
	}

	/**
	 * The copy re-reads the stored defaults, so its style follows the current preferences rather
	 * than the style of the source label.
	 */
	public Object clone() {
		HLabelObj newLabel = (HLabelObj) super.clone();
		newLabel.getHLabelObjDefaultProperty();
		return newLabel;
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		in.defaultReadObject();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}

	/**
	 * A key is applied only when a value is stored, so a missing preference keeps the value
	 * already set. Each cast expects the type that putDefaultProperty stores.
	 */
	private void getHLabelObjDefaultProperty() {
		Object obj;
		obj = HPreference.getInstance().get("HLabelObj.Default.Color");
		if (obj != null)
			color = (Color) obj;
		obj = HPreference.getInstance().get("HLabelObj.Default.BackgroundColor");
		if (obj != null)
			backgroundColor = (Color) obj;
		obj = HPreference.getInstance().get("HLabelObj.Default.IsDrawBackground");
		if (obj != null)
			drawBackground = (Boolean) obj;
		obj = HPreference.getInstance().get("HLabelObj.Default.Font");
		if (obj != null)
			font = (Font) obj;
		obj = HPreference.getInstance().get("HLabelObj.Default.Align");
		if (obj != null)
			align = (Integer) obj;
		obj = HPreference.getInstance().get("HLabelObj.Default.LineWidth");
		if (obj != null)
			lineWidth = (Integer) obj;
	}

	/**
	 * Saves the inherited defaults first, then stores this label's style under its own keys, which
	 * getHLabelObjDefaultProperty reads back.
	 */
	protected void putDefaultProperty() {
		super.putDefaultProperty();
		HPreference.getInstance().put("HLabelObj.Default.Color", color);
		HPreference.getInstance().put("HLabelObj.Default.BackgroundColor", backgroundColor);
		HPreference.getInstance().put("HLabelObj.Default.IsDrawBackground", new Boolean(drawBackground));
		HPreference.getInstance().put("HLabelObj.Default.Font", font);
		HPreference.getInstance().put("HLabelObj.Default.Align", new Integer(align));
		HPreference.getInstance().put("HLabelObj.Default.LineWidth", new Integer(lineWidth));
	}
}
