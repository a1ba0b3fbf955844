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
        
        HPlatformFactory.HPoint sum = HObjectPool.getHPoint();
        Point imagePoint = HObjectPool.getPoint();
        HPlatformFactory.HPoint prevPoint = null;
        HPlatformFactory.HPoint point = null; 

        // Sum the absolute x and y steps between consecutive vertices
        prevPoint = (HPlatformFactory.HPoint)innerHandle.get(0);
        for(int i = 1; i < innerHandle.size(); i++)
        {
            point = (HPlatformFactory.HPoint)innerHandle.get(i);
            sum.x += Math.abs(point.x - prevPoint.x);
            sum.y += Math.abs(point.y - prevPoint.y);
            prevPoint = point;
        }
        // The summed steps are converted to image pixels as a single point, scaled per axis, and
        // then combined. For example, vertices (0,0), (3,0), (3,4) give sums (3,4) and a length of
        // 5 when both proportions are 1 and the transform is the identity.
        HPlatformFactory.getInstance().transformAnnotation2Image(document, sum, imagePoint);
        double lengthX = imagePoint.x * document.getXProportion();
        double lengthY = imagePoint.y * document.getYProportion();
        // lengthX is reused to hold the combined length.
        lengthX = Math.sqrt(lengthX * lengthX + lengthY * lengthY);
        
        String text = new String(
            new HUtilities.Format("%." + document.getDecimalDigits() + "f ").format(lengthX) + document.getLengthUnitText()
        );
        label.setText(text);
        // Both pooled points are returned after the label text is set.
        HObjectPool.releaseHPoint(sum);
        HObjectPool.releasePoint(imagePoint);
    }
}
