package cn.com.lanreno.module.measure;

import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HObjectPool;
import cn.com.lanreno.framework.HPlatformFactory;
import cn.com.lanreno.framework.HUtilities;
import cn.com.lanreno.processor.HWisePen;

import java.awt.Graphics;
import java.awt.Point;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/*
 * The polyline object in HMeasureModule.
 */
public class HPolylineMeasureObj extends HMeasureObj implements Serializable
{
    private static final long serialVersionUID = 1973121414;
    public HPolylineMeasureObj(HDocument doc)
    {
        super(doc);
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
    }

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();
    }
    
    /**
     * Draw the objects on the canvas. The <CODE>width</CODE> and <CODE>height</CODE> is the 
     * size of the canvas
     * @param g Graphics
     * @param width int
     * @param height int
     */
    public void drawOn(Graphics g, int width, int height)
    {
        g.setColor(color);
        transformInnerHandle2Canvas(width, height);

        HWisePen.drawPolyline(g, 0, transformLineWidth2Canvas(width, height), innerHandleX, innerHandleY, innerHandleX.length);
        drawHandleOn(g, width, height);
    }
    
    public void updateLabel()
    {
        // A length needs at least two vertices. With fewer, the label keeps its previous text.
        if((label == null) || (innerHandle.size() < 2)) return;
        
        HPlatformFactory.HPoint step = HObjectPool.getHPoint();
        Point imagePoint = HObjectPool.getPoint();
        HPlatformFactory.HPoint prevPoint = innerHandle.get(0);
        HPlatformFactory.HPoint point = null;
        double length = 0;

        // The length is the sum of the segments' lengths. Each segment's x and y steps are
        // converted to image pixels and scaled by their own proportion before Pythagoras. For
        // example, vertices (0,0), (3,0), (3,4) give 3 + 4 = 7 when both proportions are 1 and
        // the transform is the identity.
        for(int i = 1; i < innerHandle.size(); i++)
        {
            point = innerHandle.get(i);
            step.x = Math.abs(point.x - prevPoint.x);
            step.y = Math.abs(point.y - prevPoint.y);
            HPlatformFactory.getInstance().transformAnnotation2Image(document, step, imagePoint);
            length += Math.hypot(imagePoint.x * document.getXProportion(), imagePoint.y * document.getYProportion());
            prevPoint = point;
        }
        
        String text = new HUtilities.Format("%." + document.getDecimalDigits() + "f ").format(length) + document.getLengthUnitText();
        label.setText(text);
        // Both pooled points are returned after the label text is set.
        HObjectPool.releaseHPoint(step);
        HObjectPool.releasePoint(imagePoint);
    }
}
