/*
 * Selection tool that drags out a plain HDrawObj as a temporary frame under the default cursor.
 * When the drag ends, the frame is removed and every object inside its position is marked as
 * selected.
 */
package cn.com.lanreno.module.selection;

import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HDrawObj;
import cn.com.lanreno.framework.HShapeTool;

import java.awt.Cursor;
import java.util.ArrayList;

/**
 * 选择工具类。
 *
 * 当选择选择工具时，用户可以选择一个或多个图形对象(标记、线段、矩形等)。
 */
public class HSelectTool extends HShapeTool
{
  /**
   * 构造函数。
   */
  public HSelectTool()
  {
    // The prototype object has no document.
    super(new HDrawObj(null));
    cursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
  }

  /**
   * 结束图形创建过程。这里是指创建选择框。
   *
   * @param doc 要添加图形对象的目标文档。
   */
  protected void finishObjectCreation(HDocument doc)
  {
    //移除临时图形对象。
    doc.removeHDrawObj(object);
    object.release();

    //获取在选择框中的所有图形对象。
    ArrayList<HDrawObj> inFrame = doc.getHDrawObjIn(object.getPosition());
    // Objects are only added to the selection here; anything already selected stays selected.
    for (HDrawObj obj : inFrame)
      doc.setSelectedHDrawObj(obj, true);
  }
}
