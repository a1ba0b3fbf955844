package cn.com.lanreno.module.measure;

import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HPlatformFactory;

import java.io.Serializable;

/**
 * The Circle measure tool's object: an ellipse whose box stays square while it is drawn or
 * resized, labelled with its area.
 */
public class HCircleMeasureObj extends HEllipseMeasureObj implements Serializable {

	/**
	 * Keep this value fixed, or previously serialized circles can no longer be read.
	 */
	private static final long serialVersionUID = 1973121412L;

	public HCircleMeasureObj(HDocument document) {
		super(document);
	}

	public void moveHandleTo(int handle, HPlatformFactory.HPoint pnt, boolean toBeSquare) {
		super.moveHandleTo(handle, pnt, true);
	}
}
