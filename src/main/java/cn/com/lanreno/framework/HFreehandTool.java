package cn.com.lanreno.framework;

/** HFreehandTool is an abstract class for all tools for creating 
 *  many-segmented figures using freehand (such as Polyline and Polygon). 
 */

public abstract class HFreehandTool extends HDrawTool
{
	/** indicate whether the tool is creating a new object */
    protected boolean creatingObject     = false;
    /** the new created object by the tool */
	protected HDrawObj object            = null;
	/** the protoype object which can be cloned to create a new object */
	protected HDrawObj prototype         = null;
    /** old value of isRecordCommand */    
	private boolean oldRecordCommand = false;
		
	/** Create a tool with a prototype object. */
    public HFreehandTool(HDrawObj obj)
    {
        super();
        prototype = obj;
    }

    /** Respond to left mouse button press. */
	public boolean onLButtonDown(HDocument doc, int keyMask, HPlatformFactory.HPoint pnt)
    {
        // While a figure is being created, left clicks add vertices here and never reach
        // HDrawTool.
        if (creatingObject && object != null) {
            if (object.getHDocument() == doc) {
                // A click landing exactly on the first inner handle ends creation the same way a right
                // click does.
                HPlatformFactory.HPoint p = object.getHandle(HDrawObj.FIRST_INNER_HANDLE);                                 
                if (p.equals(pnt)) {
                    onRButtonDown(doc, keyMask, pnt);
                } else {
                    // A click equal to handle getHandleCount() is dropped, so clicking twice on
                    // one spot adds no duplicate vertex.
                    p = object.getHandle(object.getHandleCount());
                    if (!p.equals(pnt))
                        object.addHandle(pnt);
                }         
            } else if (object.getHDocument() == null) {
                // object has been removed from the doc, then recreate one
                object = null;
                // The figure was removed from the document during creation, so a fresh clone
                // restarts it; creatingObject stays true and command recording stays off.
                object = (HDrawObj) prototype.clone();
                object.setHDocument(doc);
                object.addHandle(pnt);
                doc.addHDrawObj(object);
                doc.setSelectedHDrawObj(object, false); // don't update
        	}
        }
        else {
        	// Creation begins only when HDrawTool does not handle the click itself.
        	if (!super.onLButtonDown(doc, keyMask, pnt)) {
				// Recording is switched off while vertices are added; onRButtonDown restores the
				// saved value when creation ends.
				oldRecordCommand = isRecordCommand;
				isRecordCommand = false;

	            creatingObject = true;            
	            // Each new figure is a clone of the prototype; the prototype itself is never added
	            // to a document.
	            object = (HDrawObj) prototype.clone();
	            object.setHDocument(doc);
	            object.addHandle(pnt);
	            doc.addHDrawObj(object);                
	            doc.setSelectedHDrawObj(object, false); // don't update
			}
        }
        // Always repaints and reports the click handled, even when a click on another document was
        // ignored.
        doc.update();
        return true;
    }

    /** Respond to mouse drag. */
    public boolean onMouseDrag(HDocument doc, int keyMask, HPlatformFactory.HPoint pnt)
    {
        if (creatingObject && object != null) {
            if (object.getHDocument() == doc) {
                // Each distinct drag position becomes a vertex, so a drag traces a freehand line.
                HPlatformFactory.HPoint p = object.getHandle(object.getHandleCount());
                if (!p.equals(pnt)) {
                    object.addHandle(pnt);
                }
            }
        } else {
            super.onMouseDrag(doc, keyMask, pnt);
        }          
        doc.update();
        return true;
    }

    /** Respond to left double click. */
    public boolean onLButtonDblClick(HDocument doc, int keyMask)
    {
        boolean ret = false;
        if (creatingObject) {
        	// pnt is null here; the creating branch of onRButtonDown never reads it.
        	ret = onRButtonDown(doc, keyMask, null);
        } else {
        	ret = super.onLButtonDblClick(doc, keyMask);
        }
        return ret;
    }

    /** Respond to mouse move. */
    public boolean onMouseMove(HDocument doc, int keyMask, HPlatformFactory.HPoint pnt)
    {
        if (creatingObject) {
            // just make the cursor look nice
            doc.setCursor(cursor);
        } else {
            super.onMouseMove(doc, keyMask, pnt);
        }
        return true;
    }

    /** Respond to right mouse button. */
	public boolean onRButtonDown(HDocument doc, int keyMask, HPlatformFactory.HPoint pnt)
    {
		if (creatingObject && object != null && object.getHDocument() == doc) {         
			// unselect
			doc.setSelectedHDrawObj(null, false); // don't update

			// With fewer than 11 handles the figure is removed and released instead of finished.
			if (object.getHandleCount() < 11)  {
				// remove object when it has too few handles
				doc.removeHDrawObj(object);
				object.release();
			} else {
				// terminate normally
				finishObjectCreation(doc);
			}
			// Cleared on both paths so the next click starts a new figure.
			object = null;

			creatingObject = false;
			isRecordCommand = oldRecordCommand;
		} else {
			super.onRButtonDown(doc, keyMask, pnt);
		}
		doc.update();
		return true;
    }

    /** Callback for finishing creation of a vertex-based object. */
    protected abstract void finishObjectCreation(HDocument doc);
}
