/*
 * Finds the bounding box of the largest dark object in an image. Pixels are turned to grey, a
 * threshold is chosen from their histogram by HThresholdSegmentProcessor, and pixels at or below
 * it are marked as object. The mask is smoothed twice, the outer two rows and columns are passed
 * to WriteRow, and then the image is scanned row by row. Each object pixel found is measured with
 * HMeasureProcessor.DetectObjectParameter, and the biggest area wins. The private helpers label
 * 8-connected regions breadth-first.
 */
package cn.com.lanreno.processor;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;

import javax.swing.ImageIcon;

/**
 * Utility class for circle calibration.
 *
 */

public class HCircleCalibrationProcessor extends HProcessor {

  public static void main(String[] args) {
		// Loads test.jpg from the working directory and prints the rectangle that process returns.
		Image img = new ImageIcon("test.jpg").getImage();
		System.out.println(HCircleCalibrationProcessor.process(img).toString());
	}

  private HCircleCalibrationProcessor() {
  }

  /**
   * Perform threshold segmentation and find the largest object.
   * @param image
   * @return bounds of the largest object
   */
  public static Rectangle process(Image image) {

    int w = image.getWidth(null);
    int h = image.getHeight(null);
    // This one array is overwritten in place: first with grey levels, then with marker values.
    int[] pixels = HProcessor.grabPixels(image);
    int rgb, red, green, blue;
    DirectColorModel cm = (DirectColorModel) ColorModel.getRGBdefault();
    int[] histogram = new int[256];
    int n = pixels.length;
    int i;

    //Get image's histogram
    for(i=0; i<n; i++) {
      rgb = pixels[i];
      red = cm.getRed(rgb);
      green = cm.getGreen(rgb);
      blue = cm.getBlue(rgb);
      // Grey level uses weights 0.3, 0.59 and 0.11; for example, pure red 255 gives 76. clampPixel
      // keeps the value within 0..255 so it is a valid histogram index.
      pixels[i] = clampPixel((int)(0.3*red+0.59*green+0.11*blue));
      histogram[pixels[i]]++;
    }

    //Threshold
    int threshold = HThresholdSegmentProcessor.getThreshold(histogram);

    int objColor = 1021; //6 * 170 + 1
    // Three distinct marker values are passed to DetectObjectParameter.
    int afterColor = objColor + 1;
    int boundColor = objColor + 2;

    for(i=0; i<n; i++) {
      // Darker pixels, at or below the threshold, become the object value; all others become 0.
      if(pixels[i] <= threshold) {
        pixels[i] = objColor;
      }
      else {
        pixels[i] = 0;
      }
    }


    // The two smoothing passes ping-pong between buffers, so the result ends up back in pixels.
    int[] sm_pixels = new int[pixels.length];
    HSmoothProcessor.process(pixels, w, h, sm_pixels);
    HSmoothProcessor.process(sm_pixels, w, h, pixels);
    sm_pixels = null;

    int start_line = 0;
    int start_pixel = 0;
    int end_line = h - 1;
    int end_pixel = w - 1;

    int[] buf = new int[w];
    HMeasureProcessor.ObjectParameter parameter = null;

    //Add border
    HMeasureProcessor.WriteRow(pixels, w, start_pixel, end_pixel, start_line, buf);
    // The top two and bottom two rows are written here; the loop below covers the two leftmost and
    // two rightmost columns of every row.
    HMeasureProcessor.WriteRow(pixels, w, start_pixel, end_pixel, end_line, buf);
    HMeasureProcessor.WriteRow(pixels, w, start_pixel, end_pixel, start_line+1, buf);
    HMeasureProcessor.WriteRow(pixels, w, start_pixel, end_pixel, end_line-1, buf);

    for(i=start_line; i<=end_line; i++) {
      HMeasureProcessor.WriteRow(pixels, w, start_pixel, start_pixel+1, i, buf);
      HMeasureProcessor.WriteRow(pixels, w, end_pixel-1, end_pixel, i, buf);
    }

    double size = 0.0;
    Rectangle rect = new Rectangle();
    //Get largest obj
    for( int line = start_line; line < end_line; ++line ) {
      //Read row
      HMeasureProcessor.ReadRow(pixels, w, 0, w - 1, line, buf);

      // The scan stops before the last row and the last column.
      for( int pixel = start_pixel; pixel < end_pixel; ++pixel ) {
        if( buf[ pixel ] == objColor ) {
          // After a measurement, the row is read again so buf reflects anything
          // DetectObjectParameter wrote into pixels before the scan continues.
          parameter = HMeasureProcessor.DetectObjectParameter(pixels, w, h, line, pixel, objColor, afterColor, boundColor);

          //Restore buffer
          HMeasureProcessor.ReadRow(pixels, w, 0, w - 1, line, buf);

          // Ties keep the object found first. The bounds are padded by 2 on each side and clipped
          // to the image; for example, (10,10,50,40) in a 100x100 image becomes (8,8,54,44).
          if(parameter.Area > size){
            size = parameter.Area;
            rect.setBounds(parameter.Boundary);
            rect.x = Math.max(rect.x - 2, 0);
            rect.y = Math.max(rect.y - 2, 0);
            rect.width = Math.min(rect.width + 4, w - rect.x);
            rect.height = Math.min(rect.height + 4, h - rect.y);
          }
        }
      }
    }

    // If no object pixel is found, this is an empty rectangle at the origin.
    return rect;
  }

  /**
   * label objects in image
   * @param data[] int[]
   */

  //label every connected region by breadth-first search
  private static int wzzLabelImage(int[] data, int width, int height, int n_object) {
      // Labels start at 1; every pixel equal to n_object in a region takes the label of that
      // region.
      int rtn_num = 1;

      // The circular queue holds half as many entries as the image has pixels, and its indices
      // wrap modulo that size.
      int size_queue = width * height / 2;
      int front, rear;
      front = rear = 0;
      int[] ptr_queue = new int[size_queue];

      int[] p_neigh = new int[8];
      int p_temp = width;

      // The outermost row and column on each side are never used as seeds.
      for (int y = 1; y < height - 1; y++) {
          for (int x = 1; x < width - 1; x++) {
              if (data[p_temp + x] == n_object) {
                  data[p_temp + x] = rtn_num;

                  rear = (rear + 1) % size_queue;
                  ptr_queue[rear] = p_temp + x;

                  while (front != rear) {
                      front = (front + 1) % size_queue;
                      int p_buf = ptr_queue[front];

                      wzzGetNeighbour(p_buf, p_neigh, width, height);

                      for (int i = 0; i < 8; i++) {
                          if (data[p_neigh[i]] == n_object) {
                              data[p_neigh[i]] = data[p_buf];
                              rear = (rear + 1) % size_queue;
                              ptr_queue[rear] = p_neigh[i];
                          }
                      }
                  }
                  rtn_num++;
                  // Labelling stops after 250 regions and returns 250.
                  if (rtn_num > 250) {
                      rtn_num--;
                      return rtn_num; //overflow
                  }
              }
          }
          p_temp += width;
      }

      // This returns the number of regions labelled.
      rtn_num--;
      return rtn_num;
  }


  //get the 8 neighbours of a point, clamped to the image
  private static void wzzGetNeighbour(int point, int[] p_neigh, int width, int height) {
      // These are row-major offsets for the eight neighbours, from top-left to bottom-right.
      p_neigh[0] = point - width - 1;
      p_neigh[1] = point - width;
      p_neigh[2] = point - width + 1;
      p_neigh[3] = point - 1;
      p_neigh[4] = point + 1;
      p_neigh[5] = point + width - 1;
      p_neigh[6] = point + width;
      p_neigh[7] = point + width + 1;

      //judge the boundary
      for (int i = 0; i < 8; i++) {
          // Java's % and / truncate toward zero. For example, with width 10, point 0's top-left
          // neighbour -11 gives x=-1 and y=-1, which clamp to index 0.
          int x = p_neigh[i] % width;
          int y = p_neigh[i] / width;

          if (x < 0)
              x = 0;
          else if (x >= width)
              x = width - 1;

          if (y < 0)
              y = 0;
          else if (y >= height)
              y = height - 1;

          p_neigh[i] = y * width + x;
      }
  }
}
