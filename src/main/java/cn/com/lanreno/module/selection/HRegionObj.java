/*
 * Abstract base for regions that loads its drawing defaults from HPreference when it is built and
 * again when it is cloned, so a clone takes the stored defaults rather than the values of its
 * source. A key that is missing leaves the field as HDrawObj set it. putDefaultProperty writes the
 * current values back, so regions created later start with them.
 */
package cn.com.lanreno.module.selection;

import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HDrawObj;
import cn.com.lanreno.framework.HPreference;

import java.awt.Color;

public abstract class HRegionObj extends HDrawObj
{
  protected HRegionObj(HDocument doc)
  {
    super(doc);
    getDefaultProperty();
  }

  public Object clone()
  {
    HRegionObj obj = (HRegionObj) super.clone();
    obj.getDefaultProperty();
    return obj;
  }

  private void getDefaultProperty()
  {
    Object obj;

    obj = HPreference.getInstance().get("HRegionObj.Default.Color");
    // The casts expect a Color or an Integer, and a stored value of any other type throws
    // ClassCastException.
    if (obj != null)
      color = (Color) obj;

    obj = HPreference.getInstance().get("HRegionObj.Default.HandleColor");
    if (obj != null)
      handleColor = (Color) obj;

    obj = HPreference.getInstance().get("HRegionObj.Default.HandleSize");
    if (obj != null)
      handleSize = ((Integer) obj).intValue();

    obj = HPreference.getInstance().get("HRegionObj.Default.HandleShape");
    if (obj != null)
      handleShape = ((Integer) obj).intValue();

    obj = HPreference.getInstance().get("HRegionObj.Default.LineWidth");
    if (obj != null)
      lineWidth = ((Integer) obj).intValue();
  }

  protected void putDefaultProperty()
  {
    HPreference.getInstance().put("HRegionObj.Default.Color", color);
    HPreference.getInstance().put("HRegionObj.Default.HandleColor", handleColor);
    // Integer wrappers are stored here and read back with intValue in getDefaultProperty.
    HPreference.getInstance().put("HRegionObj.Default.HandleSize", new Integer(handleSize));
    HPreference.getInstance().put("HRegionObj.Default.HandleShape", new Integer(handleShape));
    HPreference.getInstance().put("HRegionObj.Default.LineWidth", new Integer(lineWidth));
  }
}
