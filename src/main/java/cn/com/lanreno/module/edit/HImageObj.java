/*
 * Represents a placed image as a movable drawing object on a document and, when it is deselected,
 * merges it permanently into the document's base image. setImage sizes the object by mapping the
 * image's pixel origin and extent into annotation coordinates. drawOn maps those coordinates back
 * to the canvas, mirroring or flipping the image when a corner was dragged past its opposite.
 * Deselection runs HSinkImageCommand through the document's history, so undo restores the old base
 * image and puts the object back selected.
 */
package cn.com.lanreno.module.edit;

import cn.com.lanreno.framework.HCommand;
import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HDrawObj;
import cn.com.lanreno.framework.HObjectPool;
import cn.com.lanreno.framework.HPlatformFactory;
import cn.com.lanreno.framework.HPreference;
import cn.com.lanreno.framework.HUtilities;
import cn.com.lanreno.processor.HFlipProcessor;
import cn.com.lanreno.processor.HMirrorProcessor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;

import javax.swing.ImageIcon;

public class HImageObj extends HDrawObj
{

    /**
     * Marked transient, so default Java serialization skips it and the field is null after
     * deserialization until setImage runs again.
     */
    private transient ImageIcon image = null;

    /**
     * Hands the icon's image to HUtilities.waitForImage before returning it, and returns null
     * while no image has been set.
     */
    public Image getImage()
    {
        if (image != null)
        {
            Image img = image.getImage();
            HUtilities.waitForImage(img);
            return img;
        }
        else
        {
            return null;
        }
    }

    public void setImage(Image img)
    {
        HUtilities.waitForImage(img);
        image = new ImageIcon(img);

        // Both points are borrowed from HObjectPool and handed back at the end. The image origin
        // (0,0) gives position.x/y, and the pixel size gives width/height. For a 320x200 image,
        // the point (320,200) is transformed and stored as the extent.
        Point imagePoint = HObjectPool.getPoint();
        HPlatformFactory.HPoint annotPoint = HObjectPool.getHPoint();

        imagePoint.x = 0;
        imagePoint.y = 0;
        HPlatformFactory.getInstance().transformImage2Annotation(document, imagePoint, annotPoint);
        position.x = annotPoint.x;
        position.y = annotPoint.y;

        // The icon must be built first, because its size is read here.
        imagePoint.x = image.getIconWidth();
        imagePoint.y = image.getIconHeight();
        HPlatformFactory.getInstance().transformImage2Annotation(document, imagePoint, annotPoint);
        position.width = annotPoint.x;
        position.height = annotPoint.y;

        HObjectPool.releasePoint(imagePoint);
        HObjectPool.releaseHPoint(annotPoint);
    }
    
    /**
     * Only a selected-to-unselected change takes the sink path, which bakes the image in, removes
     * the object and records an undoable command. Every other change goes straight to HDrawObj.
     */
    public void setSelected(boolean sel)
    {
        if (isSelected() && !sel)
        {
            // The command's constructor backs up the document image, so it has to be created
            // before execute draws over that image.
            HSinkImageCommand cmd = new HSinkImageCommand(document);
            cmd.execute(document);
            document.addCommandToHistroy(cmd);
        }

        else
        {
            super.setSelected(sel);
        }
    }

    public HImageObj(HDocument doc)
    {
        super(doc);
        getDefaultProperty();
    }

    /**
     * setImage also rewrites position from the image, and getDefaultProperty reapplies the stored
     * defaults, so the copy does not keep the source's position or colours.
     */
    public Object clone()
    {
        HImageObj obj = (HImageObj) super.clone();
        obj.setImage(image.getImage());
        obj.getDefaultProperty();
        return obj;
    }

    /**
     * The position rectangle may have a negative width or height, so the two mapped corners are
     * put back in order before drawing. Each pooled point is released at the end.
     */
    public void drawOn(Graphics g, int width, int height)
    {
        HPlatformFactory.HPoint scratch = HObjectPool.getHPoint();

        Point topLeft = HObjectPool.getPoint();
        Point bottomRight = HObjectPool.getPoint();

        scratch.x = position.x;
        scratch.y = position.y;
        HPlatformFactory.getInstance().transformAnnotation2Canvas(document, width, height, scratch, topLeft);

        scratch.x = Math.abs(position.x + position.width);
        scratch.y = Math.abs(position.y + position.height);
        HPlatformFactory.getInstance().transformAnnotation2Canvas(document, width, height, scratch, bottomRight);

        Image img = image.getImage();
        // Example: corners mapped to x=200 and x=50 are swapped to 50 and 200, giving a width of
        // 150, and the image is mirrored so that it still faces the way the drag went.
        if (topLeft.x > bottomRight.x)
        {
            scratch.x = topLeft.x;
            topLeft.x = bottomRight.x;
            bottomRight.x = scratch.x;
            img = HMirrorProcessor.process(img);
        }
        if (topLeft.y > bottomRight.y)
        {
            scratch.y = topLeft.y;
            topLeft.y = bottomRight.y;
            bottomRight.y = scratch.y;
            img = HFlipProcessor.process(img);
        }

        // The document is passed as the ImageObserver for the scaled draw.
        g.drawImage(img, topLeft.x, topLeft.y, bottomRight.x - topLeft.x, bottomRight.y - topLeft.y, document);
        img = null;

        if (isSelected())
            drawHandleOn(g, width, height);

        HObjectPool.releaseHPoint(scratch);
        HObjectPool.releasePoint(topLeft);
        HObjectPool.releasePoint(bottomRight);
    }

    /**
     * Entries with no stored preference keep their current values. A stored value of the wrong
     * type makes the cast throw ClassCastException.
     */
    private void getDefaultProperty()
    {
        Object obj = null;
        obj = HPreference.getInstance().get("HImageObj.Default.Color");
        if (obj != null)
            color = (Color) obj;
        obj = HPreference.getInstance().get("HImageObj.Default.HandleColor");
        if (obj != null)
            handleColor = (Color) obj;
        obj = HPreference.getInstance().get("HImageObj.Default.HandleSize");
        if (obj != null)
            handleSize = ((Integer) obj).intValue();
        obj = HPreference.getInstance().get("HImageObj.Default.HandleShape");
        if (obj != null)
            handleShape = ((Integer) obj).intValue();
    }

    /**
     * Writes to the same four keys that getDefaultProperty reads, so later HImageObj instances
     * start with these values.
     */
    protected void putDefaultProperty()
    {
        HPreference.getInstance().put("HImageObj.Default.Color", color);
        HPreference.getInstance().put("HImageObj.Default.HandleColor", handleColor);
        HPreference.getInstance().put("HImageObj.Default.HandleSize", new Integer(handleSize));
        HPreference.getInstance().put("HImageObj.Default.HandleShape", new Integer(handleShape));
    }

    private class HSinkImageCommand extends HCommand
    {
        public HSinkImageCommand(HDocument doc)
        {
            backupDocumentImage(doc);
        }

        public void execute(HDocument doc)
        {
            // HDrawObj's setSelected is called directly so this class's sinking override does not
            // run again. Deselecting first also keeps the handles out of drawOn's output, and so
            // out of the baked image.
            HImageObj.super.setSelected(false);
            Dimension d = doc.getSize();
            Dimension oldSize = doc.getViewSize();
            Image image = HUtilities.createMemoryImage(d.width, d.height);
            Graphics g = image.getGraphics();
            Image oimg = doc.getOriginalImage();
            HUtilities.waitForImage(oimg);
            g.drawImage(oimg, 0, 0, null);
            // The view size is set to the full document size only while drawOn runs, then set back
            // to oldSize.
            doc.setViewSize(d, false);
            drawOn(g, d.width, d.height);
            doc.setOriginalImage(image);
            g.dispose();
            doc.setViewSize(oldSize, false);
            // Removal comes after drawOn, because the object must still draw itself into the new
            // base image.
            doc.removeHDrawObj(HImageObj.this);
        }

        /**
         * Puts back the base image saved by the constructor, then re-adds the object and selects
         * it again.
         */
        public void unexecute(HDocument doc)
        {
            restoreDocumentImage(doc);
            doc.addHDrawObj(HImageObj.this);
            doc.setSelectedHDrawObj(HImageObj.this, true);
        }
    }
}
