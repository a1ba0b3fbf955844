/*
 * Freehand drawing tool for measurement objects that uses the measure cursor. When drawing ends,
 * the new object is wrapped in an add command, applied to the document at once, and recorded in
 * the history so it can be undone.
 */
package cn.com.lanreno.module.measure;

import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HDrawObj;
import cn.com.lanreno.framework.HFreehandTool;
import cn.com.lanreno.framework.HPlatformFactory;

public class HFreehandMeasureTool extends HFreehandTool {

	public HFreehandMeasureTool(HDrawObj newObject) {
		super(newObject);
		cursor = HPlatformFactory.getInstance().createMeasureToolCursor();
	}

	protected void finishObjectCreation(HDocument document) {
		HAddMeasureObjCommand command = new HAddMeasureObjCommand(
				(HMeasureObj) object);
		command.execute(document);
		document.addCommandToHistroy(command);
	}
}
