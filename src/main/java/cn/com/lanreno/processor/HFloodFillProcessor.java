package cn.com.lanreno.processor;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;

/**
 * <p>Title: FloodFill process</p>
 * <p>Description: this class can be used to fill a region on an image</p>
 */

public class HFloodFillProcessor extends HProcessor
{
  /**
   * Constructor.
   *
   */
  private HFloodFillProcessor()
  {
  }

  /**
   *Limit region = pixels range * tolerance % 
   *@param image Image
   *@param x int
   *@param y int
   *@param color Color
   *@param tolerance int
   *@param opacity	int [0~100]
   *@return Image
   */
  public static Image process(Image image, int x, int y, Color color, int tolerance, int opacity)
  {
    int w = image.getWidth(null);
    int h = image.getHeight(null);
    // A seed outside the image returns the input unchanged.
    if(x<0 || x>=w || y<0 || y>=h)
    {
      return image;
    }
    tolerance = HProcessor.clampPixel(tolerance);
    if(opacity<0)
    	opacity = 0;
    else if(opacity>100)
    	opacity = 100;
    
    int[] pixels = HProcessor.grabPixels(image); 
    int c, minr, maxr, ming, maxg, minb, maxb,
    	r,g,b, exchangeb, exchanger, exchangeg, rc, gc, bc, op;
    int location = w * y + x; 
    int[] buf;
    byte[] mark;
    int i, j, rowloc,neighbour;
    int stackSize = 0; //number of element in buf

    DirectColorModel cm = (DirectColorModel)ColorModel.getRGBdefault();
    c = pixels[location];
    // Each channel accepts the seed value plus or minus tolerance, clipped to 0..255. For example,
    // seed red 250 with tolerance 10 accepts 240..255.
    minr = Math.max(0, cm.getRed(c)-tolerance); 
    maxr = Math.min(255, cm.getRed(c)+tolerance);
    ming = Math.max(0, cm.getGreen(c)-tolerance);
    maxg = Math.min(255, cm.getGreen(c)+tolerance);
    minb = Math.max(0, cm.getBlue(c)-tolerance);
    maxb = Math.min(255, cm.getBlue(c)+tolerance);

    buf = new int[pixels.length]; 
    mark = new byte[pixels.length];
    
    // Each filled channel becomes (fill*opacity + old*(100-opacity))/100. For example, fill 255
    // over old 55 at 50 gives (12750+2750)/100 = 155.
    rc = color.getRed() * opacity;
    gc = color.getGreen() * opacity;
    bc = color.getBlue() * opacity;
    op = 100 - opacity;
    while(true)
    {
      //each pixel is pushed into buf at most once, as it is marked when pushed
      for(i = -1; i < 2; i++)//up to down
      {
        rowloc = location + i * w;
        for(j = -1; j < 2; j++) //left to right
        {
          neighbour = rowloc + j;
          // Skips pixels outside the array and pixels already filled. At the left or right column
          // it also skips the side neighbours so they don't wrap into the next row.
          if(neighbour<0 || neighbour>=pixels.length || mark[neighbour]>0 ||
            (j==-1 && (rowloc%w)==0) || (j==1 && ((rowloc+1)%w)==0))
          {
            continue;
          }
          c = pixels[neighbour];
          if((r = cm.getRed(c))<minr || r>maxr)
          {
            continue;
          }
          if((g = cm.getGreen(c))<ming || g>maxg)
          {
            continue;
          }
          if((b = cm.getBlue(c))<minb || b>maxb)
          {
            continue;
          }
          exchanger = (rc + r * op)/100;
          exchangeg = (gc + g * op)/100;
          exchangeb = (bc + b * op)/100;
          pixels[neighbour] = cm.getAlpha(c)<<24 | exchanger<<16 | exchangeg <<8 | exchangeb ;
          // Marking keeps a pixel from being filled again or pushed twice, even if its new colour
          // is still inside the window.
          mark[neighbour] = 1;
          buf[stackSize++] = neighbour;
        }

      }
      // Works as a stack: the last pixel pushed is expanded next, and the fill ends when the stack
      // is empty.
      if(stackSize>0)
      {
        location = buf[--stackSize];
      }
      else
      {
        buf = null;
        mark = null;
        return Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(w,h,pixels,0,w));
      }
    }
  }
}
