/*
 * Measures the area of a rectangle. Drawing runs the parent's drawing and then adds the handles,
 * and addHandle ignores the points it is given. updateLabel converts the rectangle's absolute
 * width and height into image units and scales each by the document's proportion for its axis. It
 * then writes their product, followed by the document's area unit, into the label. Serialization
 * uses the default field handling.
 */
package cn.com.lanreno.module.measure;

import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HObjectPool;
import cn.com.lanreno.framework.HPlatformFactory;
import cn.com.lanreno.framework.HUtilities;

import java.awt.Graphics;
import java.awt.Point;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 矩形测量
 */
public class HRectangleMeasureObj extends HMeasureObj implements Serializable
{
    private static final long serialVersionUID = 1973121415L;

    public HRectangleMeasureObj(HDocument doc)
    {
        super(doc);
    }

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
    }

    private void writeObject(ObjectOutputStream out)
            throws IOException
    {
        out.defaultWriteObject();
    }

   
    public void drawOn(Graphics g, int proportionWidth, int proportionHeight)
    {
        super.drawOn(g, proportionWidth, proportionHeight);

        // 绘制手柄
        drawHandleOn(g, proportionWidth, proportionHeight);
    }

    
    /**
     * Does nothing, so points passed in never change this shape.
     */
    public void addHandle(HPlatformFactory.HPoint pnt)
    {
        ;
    }

    /**
     * 更新标签文本
     */
    public void updateLabel()
    {
        // With no label there is nothing to update, and no pooled objects are taken.
        if (label != null)
        {
            HPlatformFactory.HPoint size = HObjectPool.getHPoint();
            Point point = HObjectPool.getPoint();

            // Width or height may be negative, so Math.abs keeps the size that gets converted
            // positive.
            size.x = Math.abs(position.width);
            size.y = Math.abs(position.height);
            HPlatformFactory.getInstance().transformAnnotation2Image(document, size, point);
            // For example, an image size of (40, 20) with both proportions at 0.5 gives 20 × 10 =
            // 200, which prints as "200.00 " plus the unit when the document uses 2 decimal
            // digits.
            double realWidth = Math.abs(point.x * document.getXProportion());
            double realHeight = Math.abs(point.y * document.getYProportion());
            double realArea = realWidth * realHeight;
            // 构造标签内容
            String labelText = new HUtilities.Format(
                "%." + document.getDecimalDigits() + "f ").format(realArea)
                    + document.getAreaUnitText();
            label.setText(labelText);

            // Both pooled objects go back to the pool once the label text is built.
            HObjectPool.releaseHPoint(size);
            HObjectPool.releasePoint(point);
        }
    }
}
