package cn.com.lanreno.module.measure;

import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HDrawObj;
import cn.com.lanreno.framework.HPlatformFactory;
import cn.com.lanreno.framework.HPreference;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Abstract class definition of document measure object.
 *
 */
public abstract class HMeasureObj extends HDrawObj implements Serializable
{
    private static final long serialVersionUID = 1973121416;
    /**
     * The pair label of measure object.
     */
    protected transient HLabelObj label = null;

    /**
     * Constructor of HMeasureObj
     * @param doc HDocument
     */
    protected HMeasureObj(HDocument doc)
    {
        super(doc);

        // Stored defaults override the values set by the superclass constructor. A key with no
        // stored value leaves the inherited value.
        getDefaultProperty();
    }

    /**
     * The shallow clone of HMeasureObj.
     * @return Object
     */
    public Object clone()
    {
        HMeasureObj obj = (HMeasureObj)super.clone();

        // The clone must not share the original's label. afterAddToHDocument creates a fresh label
        // for it, and the defaults are reapplied.
        obj.label = null;

        obj.getDefaultProperty();

        return obj;
    }

    /**
     * The HMeasureObj textify, get the content of label text.
     * @return String
     */
    public String toString()
    {
        return label.getText();
    }

    /**
     * label is transient but is written right after the default fields. Reading must follow that
     * same order.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        label = (HLabelObj)in.readObject();
    }

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();
        out.writeObject(label);
    }

    /**
     * Moves a handle, then refreshes the label and the measurement window.
     * @param handle int associated handle
     * @param pnt HPlatformFactory.HPoint in Canvas
     * @param toBeSquare boolean
     */
    public void moveHandleTo(int handle, HPlatformFactory.HPoint pnt, boolean toBeSquare)
    {
        // The handle moves before updateLabel so the label is computed from the new geometry. The
        // window row is refreshed after the label text changes.
        super.moveHandleTo(handle, pnt, toBeSquare);
        updateLabel();
        HMeasureModule.getInstance().getWindow().updateObject(this);
    }

    /**
     * Update the label of measure data text.
     */
    public abstract void updateLabel();

    /**
     * After add into HDocument.
     * Handle other things.
     */
    public void afterAddToHDocument()
    {
        // The first add creates the label at the preferred position. A later re-add, as in undo,
        // puts the existing label back with its old text and position.
        if(label == null)
        {
            label = new HLabelObj(document);
            document.addHDrawObj(label);
            label.translateTo(getPreferredLabelPos());
            // This runs after the label exists because subclasses return early while label is
            // null.
            updateLabel();
        }
        else
        {
            document.addHDrawObj(label);
        }

        HMeasureModule.getInstance().getWindow().addObject(this);
    }

    /**
     * Called when the object is deleted.
     */
    public void release()
    {
        // An object with no document has no label in a document to remove. The window row is
        // removed either way.
        if((label != null) && (document != null))
        {
            document.removeHDrawObj(label);
        }

        HMeasureModule.getInstance().getWindow().removeObject(this);
    }

    /**
     * Get the default properties, defined in HPreference, it's not changed untill new
     * default properties were set.
     */
    private void getDefaultProperty()
    {
        // Stored values must be a Color here and Integers below, or the casts throw
        // ClassCastException.
        Object obj = HPreference.getInstance().get("HMeasureObj.Default.Color");

        if(obj != null)
        {
            color = (Color)obj;
        }

        obj = HPreference.getInstance().get("HMeasureObj.Default.HandleColor");

        if(obj != null)
        {
            handleColor = (Color)obj;
        }

        obj = HPreference.getInstance().get("HMeasureObj.Default.HandleSize");

        if(obj != null)
        {
            handleSize = ((Integer)obj).intValue();
        }

        obj = HPreference.getInstance().get("HMeasureObj.Default.HandleShape");

        if(obj != null)
        {
            handleShape = ((Integer)obj).intValue();
        }

        obj = HPreference.getInstance().get("HMeasureObj.Default.LineWidth");

        if(obj != null)
        {
            lineWidth = ((Integer)obj).intValue();
        }
    }

    /**
     * Put the new default properties to HPreference, the next HMeasureObj will use
     * these values.
     */
    protected void putDefaultProperty()
    {
        HPreference.getInstance().put("HMeasureObj.Default.Color", color);
        HPreference.getInstance().put("HMeasureObj.Default.HandleColor", handleColor);
        HPreference.getInstance().put("HMeasureObj.Default.HandleSize", new Integer(handleSize));
        HPreference.getInstance().put("HMeasureObj.Default.HandleShape", new Integer(handleShape));
        HPreference.getInstance().put("HMeasureObj.Default.LineWidth", new Integer(lineWidth));
    }

    /**
     * Get the preferred position of label.
     * @return HPlatformFactory.HPoint
     */
    protected HPlatformFactory.HPoint getPreferredLabelPos()
    {
        // This takes the larger x and y of the bounding box, so the label sits at the bottom-right
        // corner even when width or height is negative. For example, x=10 and width=-4 gives 10.
        return new HPlatformFactory.HPoint(Math.max(position.x, position.x + position.width),
                                       Math.max(position.y, position.y + position.height));
    }
}
