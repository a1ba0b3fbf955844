package cn.com.lanreno.processor;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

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
   * Save file; an IOException when it could not be written, also for an image with no bmp writer
   */
  public static void saveFile(BufferedImage image, String file) throws IOException
  {
    if(!ImageIO.write(image,"bmp",new File(file)))
    {
      throw new IOException("No bmp writer for this image");
    }
  }
}
