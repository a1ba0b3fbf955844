/*
 * Undoable command that adds a measurement object to a document; undo removes the object again and
 * releases it.
 */
package cn.com.lanreno.module.measure;

import cn.com.lanreno.framework.HCommand;
import cn.com.lanreno.framework.HDocument;

class HAddMeasureObjCommand extends HCommand {

	HMeasureObj object = null;

	public HAddMeasureObjCommand(HMeasureObj obj) {
		object = obj;
	}

	public void execute(HDocument doc) {
		doc.addHDrawObj(object);
		object.afterAddToHDocument();
	}

	public void unexecute(HDocument doc) {
		doc.removeHDrawObj(object);
		object.release();
	}
}
