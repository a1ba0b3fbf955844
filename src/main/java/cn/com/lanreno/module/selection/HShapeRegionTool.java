package cn.com.lanreno.module.selection;

import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HDrawObj;
import cn.com.lanreno.framework.HShapeTool;

import java.awt.Cursor;

/**
 * <p>Title: Region Tool</p>
 * <p>Description: this class represents a tool use to draw region object</p>
 */

public class HShapeRegionTool extends HShapeTool
{
  /**
   * Constructor
   */
  public HShapeRegionTool(HDrawObj obj)
  {
    super(obj);
    cursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
  }

  /**
   * Finish object creation
   */
  protected void finishObjectCreation(HDocument doc)
  {
    // The finished shape is taken out of the document's drawing objects and becomes the selected
    // region instead, so it never remains as an annotation.
    doc.removeHDrawObj(object);
    object.release();
    doc.setSelectedRegion(object);
  }
}
