package cn.com.lanreno.processor;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

/**
 * <p>Title: Cut Filter</p>
 * <p>Description: this class creates an image filter that can be used to remove
 * filled rectangle backgraound</p>
 */

public class HCutFilter extends RGBImageFilter
{
  /**
   * Members
   */
  private static final int blackRGB = Color.black.getRGB();
  private int left = 0;
  private int right = 0;
  private int top = 0;
  private int bottom = 0;
  
  /**
   * Constructor
   */
  public HCutFilter(int x, int y, int width, int height)
  {
    // A negative width or height is flipped so that left<=right and top<=bottom. For example, x 10
    // with width -4 gives 6..10.
    if(width>=0)
    {
      left = x;
      right = x + width;
    }
    else
    {
      left = x + width;
      right = x;
    }
    if(height>=0) 
    {
      top = y;
      bottom = y + height;
    }
    else
    {
      top = y + height;
      bottom = y;
    }
  }
  
  /**
   * Filter rgb
   */
  public int filterRGB(int x, int y, int rgb)
  {
    // Bounds are inclusive, so a width of 4 blackens 5 columns.
    if(left<=x && x<=right && top<=y && y<=bottom)
    {
      return blackRGB;
    }
    else
    {
      return rgb;
    }
  }
}
