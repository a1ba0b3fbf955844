package cn.com.lanreno.framework;

/**
 * Functionality for drawing shape on the canvas by the user is provided here.
 * It supports creating new <code>HDrawObj</code> objects with a copy of 
 * the prototype object at the given location and finish its creation by the
 * subclasses.<br> 
 * 
 * Here is a dragging session for the creation of objects derived from 
 * this class: <br>
 * <ol>
 *   <li>Start object creation when the mouse is pressed and no existing
 *       object handles it.<br>
 *       (onLButtonDown) </li>
 *   <li>Disable the object recording mechanism.<br>
 *       (onLButtonDown) </li>
 *   <li>Make a new object according to the prototype object and translate
 *       it to the mouse position.<br>
 *       (onLButtonDown) </li>
 *   <li>Add the created object into the targeted document and select it.<br>
 *       (onLButtonDown) </li>
 *   <li>Finish the creation of new object when the mouse button is released.<br>
 *       (onLButtonUp) </li>
 *   <li>Restore the previous object recording setting.<br>
 *       (onLButtonUp) </li>
 * </ol>
 */
public abstract class HShapeTool extends HDrawTool
{
    
    public HShapeTool(HDrawObj obj)
    {
        prototype = obj;
    }
    
    /**
     * A new shape is made only when the superclass does not take the press, so pressing on an
     * existing object's handle never creates a new one.
     */
    public boolean onLButtonDown(HDocument doc, int keyMask, HPlatformFactory.HPoint pnt)
    {
        if (!super.onLButtonDown(doc, keyMask, pnt))
        {
            // The recording setting is saved here and put back in onLButtonUp. Creating a second
            // object before that would overwrite the saved value.
            oldRecordCommand = isRecordCommand;
            isRecordCommand = false;
            creatingObject = true;
            object = (HDrawObj)prototype.clone();
            object.setHDocument(doc);
            object.translateTo(pnt);
            doc.addHDrawObj(object);
            doc.setSelectedHDrawObj(object, false);
            // The superclass handler runs again now that the new object has been added and
            // selected.
            super.onLButtonDown(doc, keyMask, pnt);
        }
        // The press is always reported as handled.
        return true;
    }
    
    public boolean onLButtonUp(HDocument doc, int keyMask, HPlatformFactory.HPoint pnt)
    {
        if (creatingObject)
        {
            // The object is deselected before finishObjectCreation, and the subclass sees it still
            // in the object field.
            doc.setSelectedHDrawObj(null, false);
            finishObjectCreation(doc);
            object = null;
            creatingObject = false;
            isRecordCommand = oldRecordCommand;
            doc.update();
        }
        else
            super.onLButtonUp(doc, keyMask, pnt);
        return true;
    }
    
    /**
     * Finish this object's construction.
     */
    protected abstract void finishObjectCreation(HDocument doc);
    
    protected boolean creatingObject = false;
    protected HDrawObj object = null;
    protected HDrawObj prototype = null;
    private boolean oldRecordCommand = false;
}
