/*
 * Rectangular region that draws its outline through HRegionObj, adds handles when it is selected,
 * and hit-tests points against its four edges, not its interior. The edge tolerance comes from the
 * handle size converted to annotation coordinates. A rectangle counts only when it has zero width
 * or height, and is then tested by its corner point.
 */
package cn.com.lanreno.module.selection;

import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HObjectPool;
import cn.com.lanreno.framework.HPlatformFactory;
import cn.com.lanreno.framework.HPlatformFactory.HPoint;
import cn.com.lanreno.framework.HPlatformFactory.HRectangle;

import java.awt.Graphics;
import java.awt.Point;

public class HRectangleRegionObj extends HRegionObj
{
  public HRectangleRegionObj(HDocument doc)
  {
    super(doc);
  }

  public void drawOn(Graphics g, int canvasWidth, int canvasHeight)
  {
    super.drawOn(g, canvasWidth, canvasHeight);
    if (isSelected())
      drawHandleOn(g, canvasWidth, canvasHeight);
  }

  public boolean intersects(HPoint pnt)
  {
    Point sizePoint = HObjectPool.getPoint();
    HPoint annotSize = HObjectPool.getHPoint();
    // The handle size is converted as an (s, s) offset, and r is the length of the result; an
    // offset that converts to (3, 4) gives r of 5.
    sizePoint.x = sizePoint.y = handleSize;
    HPlatformFactory.getInstance().transformImage2Annotation(document, sizePoint, annotSize);
    double r = Math.sqrt(annotSize.x * annotSize.x + annotSize.y * annotSize.y);
    HObjectPool.releaseHPoint(annotSize);
    HObjectPool.releasePoint(sizePoint);

    int left = 0, right = 0, top = 0, bottom = 0;
    // A negative width or height is normalised; x 10 with width -4 gives left 6 and right 10.
    if (position.width >= 0) {
      left = position.x;
      right = position.x + position.width;
    }
    else {
      right = position.x;
      left = position.x + position.width;
    }
    if (position.height >= 0) {
      top = position.y;
      bottom = position.y + position.height;
    }
    else {
      bottom = position.y;
      top = position.y + position.height;
    }

    // A point well inside the rectangle, away from every edge, returns false.
    boolean ret = false;
    // All four edges use tolerance r.
    if ((Math.abs(pnt.x - left) < r || Math.abs(pnt.x - right) < r) && top <= pnt.y && pnt.y <= bottom)
      ret = true;
    else if ((Math.abs(pnt.y - top) < r || Math.abs(pnt.y - bottom) < r) && left <= pnt.x && pnt.x <= right)
      ret = true;

    return ret;
  }

  public boolean intersects(HRectangle rect)
  {
    // Only zero-width or zero-height rectangles, such as a single click, are tested, and any other
    // rectangle returns false.
    if (rect.width != 0 && rect.height != 0)
      return false;

    HPoint p = HObjectPool.getHPoint();
    p.x = rect.x;
    p.y = rect.y;
    boolean ret = intersects(p);
    HObjectPool.releaseHPoint(p);

    return ret;
  }
}
