package cn.com.lanreno.processor;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;

/**
 * <p>Title: Bright Contrast Process</p>
 * <p>Description: this class modifies an image's bright and contrast values</p>
 */

public class HBrightContrastProcessor extends HProcessor
{
  /**
   * Constructor
   */
  private HBrightContrastProcessor()
  {
  }

  /**
   * Change bright and contrast
   */
  public static Image process(Image image, int bri_change, int con_change)
  {
    int w = image.getWidth(null);
    int h = image.getHeight(null);
    // The image must already be loaded so that the width, height and pixel count match.
    int[] pImageData = HProcessor.grabPixels(image);
    int rgb,red,green,blue,color;
    int intensity,change;
    DirectColorModel cm = (DirectColorModel) ColorModel.getRGBdefault();
    
    int[] pIntensity = null;
    int[] intensity_level = new int[256];
    double sum = 0., mean_intensity = 0.;
    int max_intensity = 0, min_intensity = 255;
    double angle;
    double slope;
    
    // Contrast maps to an angle of 45 + con*9/20 degrees: 0 gives 45 (slope 1, no change) and -100
    // gives 0 (slope 0, flat at the mean). The clamp to 89 keeps tan finite.
    angle =  con_change  * 9.0 / 20.0 + 45.0;
    if (angle > 89.)
    angle = 89.;
    else if (angle < -89.)
    angle = -89.;
    angle = angle * Math.PI / 180. ;
    slope = Math.tan(angle); 
    int imageSize = w*h;  
    pIntensity = new int[imageSize]; 
    //grey intensity of each pixel
    for(int i=0; i<imageSize; i++)
    {
      rgb = pImageData[i];
      red = cm.getRed(rgb);
      green = cm.getGreen(rgb);
      blue = cm.getBlue(rgb);
      // Luma weights 0.3, 0.59, 0.11 give the grey level used for the histogram.
      pIntensity[i] = clampPixel((int)(0.3*red + 0.59*green + 0.11*blue));
    }// end for
    
    for(int i=0; i<imageSize; i++)
    {
      if (pIntensity[i] < min_intensity)
      {
        min_intensity = pIntensity[i];
      }
      else if (pIntensity[i] > max_intensity)
      {
        max_intensity = pIntensity[i];
      }
        
      intensity_level[pIntensity[i]]++;
    }// end for
        
    for(int i = 0; i < 256; i++)
    {
      sum += i * intensity_level[i];
    }
    // An empty image would make the mean NaN.
    mean_intensity = sum / imageSize;
    //////////////////////////////////////////// CountHistogram End      
    for(int i = 0; i < imageSize; i++)
    {
     intensity = pIntensity[i];   
      // change is the intensity change. The value is stretched around the mean, then brightness
      // is added. For example, mean 100, intensity 150, slope 2 and brightness 10 give 200, so
      // change is 50+10=60.
      change = (int) ((intensity - mean_intensity) * slope + mean_intensity);
      change -= intensity;
      change += bri_change;
      intensity += change;
 
      // If the target leaves 0..255, the change is cut to land exactly on the limit.
      if(intensity < 0)
        change = -pIntensity[i];
      if(intensity > 255)
        change = 255 - pIntensity[i];
            
      //limit the change so that no color channel leaves [0,255]
      {
        // The same shift is applied to all three channels. This loop shrinks change so that no
        // channel leaves 0..255. For example, red 250 with change 30 limits change to 5.
        int limited = 0;
        rgb = pImageData[i];
        for (int l = 0; l < 3; l++) 
        {
          switch (l)
          { 
              case 0:
                color = cm.getRed(rgb);
                break;
              case 1:
                color = cm.getGreen(rgb);
                break;
              case 2:
                color = cm.getBlue(rgb);
                break;
              default:
                color = 0;
          }
                            
          if(color + change < 0)
          {
            if(limited == 1)
            {
              if(-color > change) 
              change = -color;
            }
            else
            {
              limited = 1;
              change = -color;    
            }
          }
          else if(color + change > 255)
          {
            if(limited == 1)
            {
              if(255 - color < change) 
              change = 255 - color;
            }
            else
            {
              limited = 1;
              change = 255 - color;    
            }
          }
        }
      }
            
      red = cm.getRed(rgb) + change;
      green = cm.getGreen(rgb) + change;   
      blue = cm.getBlue(rgb) + change; 
      // Alpha is kept from the source pixel.
      pImageData[i] = cm.getAlpha(rgb) << 24 | red << 16 | green << 8 | blue;
    }
    return Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(w,h,pImageData,0,w));  
  }
}
