/*
 * Measures a closed polygon. Its label shows the area as the number of image pixels inside the
 * vertex outline, scaled by the document's x and y proportions and followed by the area unit.
 */
package cn.com.lanreno.module.measure;

import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HObjectPool;
import cn.com.lanreno.framework.HPlatformFactory;
import cn.com.lanreno.framework.HUtilities;
import cn.com.lanreno.processor.HWisePen;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/*
 * The polygon object in HMeasureModule
 */
public class HPolygonMeasureObj extends HMeasureObj implements Serializable
{
    private static final long serialVersionUID = 1973121413;

    /**
     * Constructor of HPolygonMeasureObj
     */
    public HPolygonMeasureObj(HDocument doc)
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
     * @param g graphics
     * @param width int
     * @param height int
     */
    public void drawOn(Graphics g, int width, int height)
    {
        g.setColor(color);
        transformInnerHandle2Canvas(width, height);
        
        // Drawn from the handles after they are turned into canvas coordinates for the current
        // canvas size.
        HWisePen.drawPolygon(g, 0, transformLineWidth2Canvas(width, height), innerHandleX, innerHandleY, innerHandleX.length);
        drawHandleOn(g, width, height);
    }
    
    public void updateLabel()
    {
        // With fewer than three vertices there is no area, and the label keeps its previous text.
        if((label == null) || (innerHandle.size() < 3)) return;
        
        Polygon poly = new Polygon();
        Point p = HObjectPool.getPoint();
        
        for (HPlatformFactory.HPoint e : innerHandle) 
        {
            // Each vertex is turned into image coordinates before it is added to the polygon.
            HPlatformFactory.getInstance().transformAnnotation2Image(document, e, p);
            poly.addPoint(p.x, p.y);
        }
        HObjectPool.releasePoint(p);

        // Area is the count of image pixels inside the polygon
        Rectangle r = poly.getBounds();
        int maxX = r.x + r.width;
        int maxY = r.y + r.height;
        int count = 0;
        // Tests every integer point in the bounding box, bounds included. For example, the square
        // (0,0), (2,0), (2,2), (0,2) gives a count of 4, because Polygon.contains counts points on
        // the left and top edges but not those on the right and bottom.
        for(int j = r.y; j <= maxY; j++)
        {
            for(int i = r.x; i <= maxX; i++)
            {
                if(poly.contains(i, j))
                {
                    count++;
                }
            }
        }
        
        // Uses the document's number of decimal digits, then a space and the area unit.
        String text = new HUtilities.Format("%." + document.getDecimalDigits() + "f ").format(
                        count * document.getXProportion() * document.getYProportion()) +
                        document.getAreaUnitText();
        
        label.setText(text);
    }
}
