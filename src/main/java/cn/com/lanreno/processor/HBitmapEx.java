package cn.com.lanreno.processor;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * <p>Title: Bitmap Extender</p>
 * <p>Description: this class saves an image as a bmp file</p>
 */

public class HBitmapEx
{
  /**
   * Constructor
   */
  private HBitmapEx()
  {
  }
  
  /**
   * Save file
   */
  public static void saveFile(BufferedImage image, String file)
  {
    try
    {
      // Any error is only printed, so the caller cannot tell whether the file was written.
      ImageIO.write(image,"bmp",new File(file));
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
}
