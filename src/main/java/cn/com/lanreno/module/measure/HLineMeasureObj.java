/*
 * Draws a straight measuring line between the two corners of the inherited position rectangle,
 * with no ends, arrowheads or perpendicular end bars, and reports its length in document units as
 * label text. Drawing, hit testing and labelling each borrow pooled points, convert between
 * annotation, image and canvas coordinates through the platform factory, and release the points
 * before returning. Two handles map onto base-class handles, so dragging an end edits the position
 * rectangle. The end style and arrowhead size are transient fields: writeObject and readObject
 * carry them after default serialization, in the same order. Defaults come from preferences at
 * construction and on clone, and the property dialog can store them back.
 */
package cn.com.lanreno.module.measure;

import cn.com.lanreno.framework.HApplication;
import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HObjectPool;
import cn.com.lanreno.framework.HPlatformFactory;
import cn.com.lanreno.framework.HPlatformFactory.HPoint;
import cn.com.lanreno.framework.HPreference;
import cn.com.lanreno.framework.HUtilities;
import cn.com.lanreno.processor.HWisePen;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class HLineMeasureObj extends HMeasureObj implements Serializable
{

  /**
   * Fixed stream version; changing it makes previously serialized objects unreadable.
   */
  private static final long serialVersionUID = 1973121412L;

  /**
   * End-style codes; they double as combo box indices in setProperty and as case labels in drawOn
   * and in the preview.
   */
  private static final int LINE_TYPE_NORMAL = 0;
  private static final int LINE_TYPE_SINGLE_ARROW = 1;
  private static final int LINE_TYPE_DOUBLE_ARROW = 2;
  private static final int LINE_TYPE_H = 3;

  /**
   * Transient, so default serialization skips these three fields; writeObject and readObject carry
   * them explicitly. The initial values stay only when no preference overrides them.
   */
  private transient int lineType = LINE_TYPE_NORMAL;
  /**
   * Arrowhead length along the line in canvas pixels; pointHeight below is the arrowhead
   * half-width and the half-length of the H-style end bars.
   */
  private transient int pointWidth = 5;
  private transient int pointHeight = 3;

  public HLineMeasureObj(HDocument doc)
  {
    super(doc);

    // Runs after the field initializers, so stored preferences override the built-in 0, 5 and 3.
    getDefaultProperty();
  }

  public Object clone()
  {
    // super.clone copies the fields; getDefaultProperty then replaces end style and point sizes
    // with the stored preferences, keeping the copied value for any key that is absent.
    HLineMeasureObj obj = (HLineMeasureObj) super.clone();

    obj.getDefaultProperty();

    return obj;
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    // The read order must match writeObject: default fields first, then lineType, pointWidth and
    // pointHeight.
    in.defaultReadObject();

    lineType = in.readInt();
    pointWidth = in.readInt();
    pointHeight = in.readInt();
  }

  private void writeObject(ObjectOutputStream out) throws IOException
  {
    out.defaultWriteObject();

    out.writeInt(lineType);
    out.writeInt(pointWidth);
    out.writeInt(pointHeight);
  }

  public void drawOn(Graphics g, int width, int height)
  {
    g.setColor(color);

    HPoint scratch = HObjectPool.getHPoint();
    Point start = HObjectPool.getPoint();
    Point end = HObjectPool.getPoint();

    // The start is the position's origin and the end is origin plus width and height; width and
    // height may be negative, so the line can point in any direction.
    scratch.x = position.x;
    scratch.y = position.y;
    HPlatformFactory.getInstance().transformAnnotation2Canvas(document, width, height, scratch, start);
    scratch.x = position.x + position.width;
    scratch.y = position.y + position.height;
    HPlatformFactory.getInstance().transformAnnotation2Canvas(document, width, height, scratch, end);

    HWisePen.drawLine(g, 0, transformLineWidth2Canvas(width, height), start.x, start.y,
        end.x, end.y);

    // Line direction in canvas coordinates; a left-to-right horizontal line gives theta 0, so sin
    // is 0 and cos is 1.
    double theta = Math.atan2(end.y - start.y, end.x - start.x);
    double sin_theta = Math.sin(theta);
    double cos_theta = Math.cos(theta);
    int[] leftX = new int[3];
    int[] leftY = new int[3];
    int[] rightX = new int[3];
    int[] rightY = new int[3];
    int x1;
    int y1;
    int x2;
    int y2;

    switch (lineType)
    {
    case LINE_TYPE_NORMAL:
      break;
    // Arrowhead at the start: the tip sits on start and the base lies pointWidth along the line
    // toward the end, spread pointHeight to each side. With theta 0, start (10,20) and sizes 5 and
    // 3, the points are (10,20), (15,23) and (15,17).
    case LINE_TYPE_SINGLE_ARROW:
      leftX[0] = start.x;
      leftY[0] = start.y;
      leftX[1] = (int) (start.x + pointWidth * cos_theta - pointHeight * sin_theta);
      leftY[1] = (int) (start.y + pointWidth * sin_theta + pointHeight * cos_theta);
      leftX[2] = (int) (start.x + pointWidth * cos_theta + pointHeight * sin_theta);
      leftY[2] = (int) (start.y + pointWidth * sin_theta - pointHeight * cos_theta);

      g.fillPolygon(leftX, leftY, 3);
      break;
    // Mirror of the start arrowhead: the tip sits on end and the base lies pointWidth back toward
    // the start. The start arrowhead is then drawn exactly as in the single-arrow case.
    case LINE_TYPE_DOUBLE_ARROW:
      rightX[0] = end.x;
      rightY[0] = end.y;
      rightX[1] = (int) (end.x - pointWidth * cos_theta - pointHeight * sin_theta);
      rightY[1] = (int) (end.y - pointWidth * sin_theta + pointHeight * cos_theta);
      rightX[2] = (int) (end.x - pointWidth * cos_theta + pointHeight * sin_theta);
      rightY[2] = (int) (end.y - pointWidth * sin_theta - pointHeight * cos_theta);

      g.fillPolygon(rightX, rightY, 3);

      leftX[0] = start.x;
      leftY[0] = start.y;
      leftX[1] = (int) (start.x + pointWidth * cos_theta - pointHeight * sin_theta);
      leftY[1] = (int) (start.y + pointWidth * sin_theta + pointHeight * cos_theta);
      leftX[2] = (int) (start.x + pointWidth * cos_theta + pointHeight * sin_theta);
      leftY[2] = (int) (start.y + pointWidth * sin_theta - pointHeight * cos_theta);

      g.fillPolygon(leftX, leftY, 3);
      break;
    // H style: a bar perpendicular to the line, 2 * pointHeight long and centred on each end. With
    // theta 0, start (10,20) and pointHeight 3, the bar runs from (10,23) to (10,17).
    case LINE_TYPE_H:
      x1 = (int) (start.x - pointHeight * sin_theta);
      y1 = (int) (start.y + pointHeight * cos_theta);
      x2 = (int) (start.x + pointHeight * sin_theta);
      y2 = (int) (start.y - pointHeight * cos_theta);
      g.drawLine(x1, y1, x2, y2);

      x1 = (int) (end.x - pointHeight * sin_theta);
      y1 = (int) (end.y + pointHeight * cos_theta);
      x2 = (int) (end.x + pointHeight * sin_theta);
      y2 = (int) (end.y - pointHeight * cos_theta);
      g.drawLine(x1, y1, x2, y2);
      break;
    default:
      break;
    }

    // Handles are drawn last so they sit on top of the line and its ends.
    drawHandleOn(g, width, height);

    HObjectPool.releaseHPoint(scratch);
    HObjectPool.releasePoint(start);
    HObjectPool.releasePoint(end);
  }

  public HPoint getHandle(int handle)
  {
    // Index 1 goes to base handle 1; every other index goes to base handle 5.
    return super.getHandle(handle == 1 ? 1 : 5);
  }

  public int getHandleCount()
  {
    return 2;
  }

  public Cursor getHandleCursor(int handle)
  {
    return Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
  }

  public void moveHandleTo(int handle, HPoint pnt, boolean toBeSquare)
  {
    // Uses the same index mapping as getHandle, so a handle is dragged at the place where it is
    // drawn.
    super.moveHandleTo(handle == 1 ? 1 : 5, pnt, toBeSquare);
  }

  /**
   * Left empty so the line always keeps exactly two ends.
   */
  public void addHandle(HPoint pnt)
  {
  }

  /**
   * Hit test: the point lies in an ellipse whose foci are the two ends. It hits when its summed
   * distance to both ends exceeds the line length by less than r. For ends (0,0) and (4,3), which
   * give length 5, point (2,1.5) sums to 5 and hits; point (4,0) sums to 4 + 3 = 7, an excess of
   * 2, and hits only if r is above 2.
   */
  public boolean intersects(HPoint pnt)
  {
    Point sizePoint = HObjectPool.getPoint();
    HPoint scratch = HObjectPool.getHPoint();

    sizePoint.x = sizePoint.y = handleSize;

    // Converts the handle size from image pixels to annotation units, so the tolerance is in the
    // same units as position.
    HPlatformFactory.getInstance().transformImage2Annotation(document, sizePoint, scratch);

    // The tolerance is the diagonal of the converted handle-size box.
    double r = Math.sqrt(scratch.x * scratch.x + scratch.y * scratch.y);

    scratch.x = pnt.x - position.x;
    scratch.y = pnt.y - position.y;

    double l1 = Math.sqrt(scratch.x * scratch.x + scratch.y * scratch.y);

    scratch.x = pnt.x - (position.x + position.width);
    scratch.y = pnt.y - (position.y + position.height);
    double l2 = Math.sqrt(scratch.x * scratch.x + scratch.y * scratch.y);

    HObjectPool.releaseHPoint(scratch);
    HObjectPool.releasePoint(sizePoint);

    // For a zero-length line both distances are equal, so the test reduces to a distance from the
    // point below r / 2.
    if ((l1 + l2) - Math.sqrt(position.width * position.width + position.height * position.height) < r)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Each key is read on its own, and a missing key leaves the current value unchanged. A stored
   * value must be an Integer, or the cast throws ClassCastException.
   */
  private void getDefaultProperty()
  {
    Object obj;

    obj = HPreference.getInstance().get("HLineMeasureObj.Default.LineType");
    if (obj != null)
    {
      lineType = ((Integer) obj).intValue();
    }
    obj = HPreference.getInstance().get("HLineMeasureObj.Default.PointWidth");
    if (obj != null)
    {
      pointWidth = ((Integer) obj).intValue();
    }
    obj = HPreference.getInstance().get("HLineMeasureObj.Default.PointHeight");
    if (obj != null)
    {
      pointHeight = ((Integer) obj).intValue();
    }
  }

  protected void putDefaultProperty()
  {
    // The base class stores its shared settings first; the three keys below are the ones
    // getDefaultProperty reads back.
    super.putDefaultProperty();

    HPreference.getInstance().put("HLineMeasureObj.Default.LineType", new Integer(lineType));
    HPreference.getInstance().put("HLineMeasureObj.Default.PointWidth", new Integer(pointWidth));
    HPreference.getInstance().put("HLineMeasureObj.Default.PointHeight", new Integer(pointHeight));
  }

  /**
   * Builds a modal dialog whose widgets hold edited copies of the settings. The copies are written
   * to the object only on OK, so Cancel discards every change.
   */
  public void setProperty()
  {
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints c = null;
    JLabel label = null;
    Insets insets = new Insets(5, 5, 5, 5);

    label = new JLabel(HApplication.getInstance().getResourceString("HDrawObj.Dialog.Property.Color"));
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.anchor = GridBagConstraints.EAST;
    c.insets = insets;
    panel.add(label, c);

    // The swatch's background holds the edited line colour until OK; a double-click opens a colour
    // chooser.
    final JPanel panelColor = new JPanel();
    panelColor.setPreferredSize(new Dimension(25, 25));
    panelColor.setBorder(BorderFactory.createRaisedBevelBorder());
    panelColor.setBackground(color);
    c = new GridBagConstraints();
    c.gridx = 1;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.insets = insets;
    panel.add(panelColor, c);

    label = new JLabel(HApplication.getInstance().getResourceString("HDrawObj.Dialog.Property.HandleColor"));
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 1;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.anchor = GridBagConstraints.EAST;
    c.insets = insets;
    panel.add(label, c);

    final JPanel panelHandleColor = new JPanel();
    panelHandleColor.setPreferredSize(new Dimension(25, 25));
    panelHandleColor.setBorder(BorderFactory.createRaisedBevelBorder());
    panelHandleColor.setBackground(handleColor);
    c = new GridBagConstraints();
    c.gridx = 1;
    c.gridy = 1;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.insets = insets;
    panel.add(panelHandleColor, c);

    label = new JLabel(HApplication.getInstance().getResourceString("HDrawObj.Dialog.Property.HandleSize"));
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 2;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.anchor = GridBagConstraints.EAST;
    c.insets = insets;
    panel.add(label, c);

    String s[] = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" };
    final JComboBox cmbSize = new JComboBox(s);
    // The index is handleSize - 1, so handleSize must lie in 1..10 or setSelectedIndex throws
    // IllegalArgumentException.
    cmbSize.setSelectedIndex(handleSize - 1);
    c = new GridBagConstraints();
    c.gridx = 1;
    c.gridy = 2;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.fill = GridBagConstraints.BOTH;
    c.weighty = 100.0;
    c.weightx = 100.0;
    c.insets = insets;
    panel.add(cmbSize, c);

    label = new JLabel(HApplication.getInstance().getResourceString("HDrawObj.Dialog.Property.HandleShape"));
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 3;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.anchor = GridBagConstraints.EAST;
    c.insets = insets;
    panel.add(label, c);

    Object shape[] = { HApplication.getInstance().getResourceString("HDrawObj.Dialog.Property.Square"),
        HApplication.getInstance().getResourceString("HDrawObj.Dialog.Property.Circle") };
    final JComboBox cmbShape = new JComboBox(shape);
    // handleShape is used directly as the index, so 0 selects the first entry (square) and 1 the
    // second (circle).
    cmbShape.setSelectedIndex(handleShape);
    c = new GridBagConstraints();
    c.gridx = 1;
    c.gridy = 3;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.fill = GridBagConstraints.BOTH;
    c.weighty = 100.0;
    c.weightx = 100.0;
    c.insets = insets;
    panel.add(cmbShape, c);

    label = new JLabel(HApplication.getInstance().getResourceString("HDrawObj.Dialog.Property.LineWidth"));
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 4;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.anchor = GridBagConstraints.EAST;
    c.insets = insets;
    panel.add(label, c);

    String l[] = { "1", "2", "3", "4", "5", "6", "7" };
    final JComboBox cmbLineWidth = new JComboBox(l);
    // lineWidth maps to index lineWidth - 1 and must lie in 1..7.
    cmbLineWidth.setSelectedIndex(lineWidth - 1);
    c = new GridBagConstraints();
    c.gridx = 1;
    c.gridy = 4;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.fill = GridBagConstraints.BOTH;
    c.weighty = 100.0;
    c.weightx = 100.0;
    c.insets = insets;
    panel.add(cmbLineWidth, c);

    label = new JLabel(HApplication.getInstance().getResourceString("HLineMeasureObj.Dialog.Property.Type"));
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 5;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.anchor = GridBagConstraints.EAST;
    c.insets = insets;
    panel.add(label, c);

    // Entry order must follow the LINE_TYPE_* values, because the selected index is stored
    // directly as lineType on OK.
    String t[] = { HApplication.getInstance().getResourceString("HLineMeasureObj.Dialog.Property.Type.Normal"),
        HApplication.getInstance().getResourceString("HLineMeasureObj.Dialog.Property.Type.SingleArrow"),
        HApplication.getInstance().getResourceString("HLineMeasureObj.Dialog.Property.Type.DoubleArrow"),
        HApplication.getInstance().getResourceString("HLineMeasureObj.Dialog.Property.Type.H") };
    final JComboBox cmbType = new JComboBox(t);
    cmbType.setSelectedIndex(lineType);
    c = new GridBagConstraints();
    c.gridx = 1;
    c.gridy = 5;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.fill = GridBagConstraints.BOTH;
    c.weighty = 100.0;
    c.weightx = 100.0;
    c.insets = insets;
    panel.add(cmbType, c);

    label = new JLabel(HApplication.getInstance().getResourceString("HLineMeasureObj.Dialog.Property.PointWidth"));
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 6;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.anchor = GridBagConstraints.EAST;
    c.insets = insets;
    panel.add(label, c);

    // JSlider throws IllegalArgumentException unless pointWidth lies in 1..40; the same rule holds
    // for pointHeight below.
    final JSlider sldWidth = new JSlider(1, 40, pointWidth);
    sldWidth.setMajorTickSpacing(2);
    sldWidth.setPaintTicks(true);
    c = new GridBagConstraints();
    c.gridx = 1;
    c.gridy = 6;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.fill = GridBagConstraints.BOTH;
    c.weighty = 100.0;
    c.weightx = 100.0;
    c.insets = insets;
    panel.add(sldWidth, c);

    label = new JLabel(HApplication.getInstance().getResourceString("HLineMeasureObj.Dialog.Property.PointHeight"));
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 7;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.anchor = GridBagConstraints.EAST;
    c.insets = insets;
    panel.add(label, c);

    final JSlider sldHeight = new JSlider(1, 40, pointHeight);
    sldHeight.setMajorTickSpacing(2);
    sldHeight.setPaintTicks(true);
    c = new GridBagConstraints();
    c.gridx = 1;
    c.gridy = 7;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.fill = GridBagConstraints.BOTH;
    c.weighty = 100.0;
    c.weightx = 100.0;
    c.insets = insets;
    panel.add(sldHeight, c);

    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 8;
    c.gridwidth = 2;
    c.gridheight = 1;
    c.fill = GridBagConstraints.BOTH;
    c.weighty = 100.0;
    c.weightx = 100.0;
    c.insets = insets;
    // The inherited "save as default" checkbox spans both columns of the last row.
    panel.add(checkAsDefault, c);

    // The preview draws a horizontal sample line from the live widget values, not from the
    // object's fields. The line runs from 10% to 90% of the width at mid-height, so a 200x40 panel
    // gives x from 20 to 180 at y 20. Being horizontal, the arrow points need no trigonometry and
    // match drawOn with theta 0.
    JPanel panelPreview = new JPanel()
    {
      public void paintComponent(Graphics g)
      {
        super.paintComponent(g);

        Dimension d = getSize();
        int x1 = d.width / 10;
        int y1 = d.height / 2;
        int x2 = d.width * 9 / 10;
        int y2 = d.height / 2;
        int w = sldWidth.getValue();
        int h = sldHeight.getValue();
        int[] left_x = new int[3];
        int[] left_y = new int[3];
        int[] right_x = new int[3];
        int[] right_y = new int[3];

        left_x[0] = x1;
        left_y[0] = y1;
        left_x[1] = x1 + w;
        left_y[1] = y1 - h;
        left_x[2] = x1 + w;
        left_y[2] = y1 + h;

        right_x[0] = x2;
        right_y[0] = y2;
        right_x[1] = x2 - w;
        right_y[1] = y2 - h;
        right_x[2] = x2 - w;
        right_y[2] = y2 + h;

        g.setColor(panelColor.getBackground());
        
        // Index + 1 gives the line width in pixels, just as lineWidth is derived on OK.
        HWisePen.drawLine(g, 0, cmbLineWidth.getSelectedIndex() + 1, x1, y1, x2, y2);

        switch (cmbType.getSelectedIndex())
        {
        case LINE_TYPE_NORMAL:
          break;
        case LINE_TYPE_SINGLE_ARROW:
          g.fillPolygon(left_x, left_y, 3);
          break;
        case LINE_TYPE_DOUBLE_ARROW:
          g.fillPolygon(left_x, left_y, 3);
          g.fillPolygon(right_x, right_y, 3);
          break;
        case LINE_TYPE_H:
          g.drawLine(x1, y1 - h, x1, y1 + h);
          g.drawLine(x2, y2 - h, x2, y2 + h);
          break;
        default:
          break;
        }

        g.setColor(panelHandleColor.getBackground());

        // Only the left end shows a sample handle: hs is its half-size, so it covers 2 * hs pixels
        // square.
        int hs = cmbSize.getSelectedIndex() + 1;

        switch (cmbShape.getSelectedIndex())
        {
        case HANDLE_SHAPE_SQUARE:
          g.fillRect(x1 - hs, y1 - hs, 2 * hs, 2 * hs);
          break;
        case HANDLE_SHAPE_CIRCLE:
          g.fillOval(x1 - hs, y1 - hs, 2 * hs, 2 * hs);
          break;
        default:
          break;
        }
      }
    };
    panelPreview.setBackground(Color.white);
    panelPreview.setPreferredSize(new Dimension(200, 40));
    panelPreview.setBorder(BorderFactory.createEtchedBorder());
    c = new GridBagConstraints();
    // The preview occupies a third column and spans rows 0 to 7, beside all the setting rows.
    c.gridx = 2;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 8;
    c.fill = GridBagConstraints.BOTH;
    c.weighty = 100.0;
    c.weightx = 100.0;
    c.insets = insets;
    panel.add(panelPreview, c);


    panelColor.addMouseListener(new MouseAdapter()
    {
          public void mouseClicked(MouseEvent evt)
          {
            // Only double-clicks open the chooser. A null result means the chooser was cancelled
            // and leaves the colour unchanged.
            if (evt.getClickCount() == 2)
            {
              Color c = JColorChooser.showDialog(null,
                  HApplication.getInstance().getResourceString("HDrawObj.Dialog.Property.Color"),
                  panelColor.getBackground());

              if (c != null)
              {
                panelColor.setBackground(c);
                panelPreview.repaint();
              }
            }
          }
        });

    panelHandleColor.addMouseListener(new MouseAdapter()
    {
          public void mouseClicked(MouseEvent evt)
          {
            if (evt.getClickCount() == 2)
            {
              Color c = JColorChooser.showDialog(null,
                  HApplication.getInstance().getResourceString("HDrawObj.Dialog.Property.HandleColor"),
                  panelHandleColor.getBackground());

              if (c != null)
              {
                panelHandleColor.setBackground(c);
                panelPreview.repaint();
              }
            }
          }
        });

    // Each listener from here on only repaints the preview, so it follows the current choice.
    cmbSize.addActionListener(new ActionListener()
    {
          public void actionPerformed(ActionEvent evt)
          {
            panelPreview.repaint();
          }
        });

    cmbShape.addActionListener(new ActionListener()
    {
          public void actionPerformed(ActionEvent evt)
          {
            panelPreview.repaint();
          }
        });

    cmbLineWidth.addActionListener(new ActionListener()
    {
          public void actionPerformed(ActionEvent evt)
          {
            panelPreview.repaint();
          }
        });

    cmbType.addActionListener(new ActionListener()
    {
          public void actionPerformed(ActionEvent evt)
          {
            panelPreview.repaint();
          }
        });

    sldWidth.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent evt)
      {
        panelPreview.repaint();
      }
    });

    sldHeight.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent evt)
      {
        panelPreview.repaint();
      }
    });

    // With null options JOptionPane shows its standard OK and Cancel buttons. Closing the window
    // returns CLOSED_OPTION, which is handled like Cancel.
    int ret = JOptionPane
        .showOptionDialog(null, panel, HApplication.getInstance().getResourceString("HDrawObj.Dialog.Property.Title"),
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);

    if (ret == JOptionPane.OK_OPTION)
    {
      color = panelColor.getBackground();
      handleColor = panelHandleColor.getBackground();
      handleSize = cmbSize.getSelectedIndex() + 1;
      handleShape = cmbShape.getSelectedIndex();
      lineWidth = cmbLineWidth.getSelectedIndex() + 1;
      lineType = cmbType.getSelectedIndex();
      pointWidth = sldWidth.getValue();
      pointHeight = sldHeight.getValue();

      // The document updates after all fields are assigned; defaults are stored only after that,
      // and only when the checkbox is ticked.
      document.update();

      if (checkAsDefault.isSelected())
      {
        putDefaultProperty();
      }
    }
  }

  /**
   * Length = sqrt((|w| * xProportion)^2 + (|h| * yProportion)^2), with w and h in image pixels.
   * For 30 and 40 pixels with both proportions 0.5, this gives 15 and 20 and a length of 25. With
   * 2 decimal digits the text is "25.00 " followed by the unit text.
   */
  public void updateLabel()
  {
    if (label != null)
    {
      HPoint scratch = HObjectPool.getHPoint();
      Point imagePoint = HObjectPool.getPoint();

      // Absolute values make the result independent of drawing direction; the extent is passed as
      // a point so the transform scales it into image pixels.
      scratch.x = Math.abs(position.width);
      scratch.y = Math.abs(position.height);
      HPlatformFactory.getInstance().transformAnnotation2Image(document, scratch, imagePoint);

      double l1 = imagePoint.x * document.getXProportion();
      double l2 = imagePoint.y * document.getYProportion();
      l1 = Math.sqrt(l1 * l1 + l2 * l2);

      String t = new HUtilities.Format("%." + document.getDecimalDigits() + "f ").format(l1)
          + document.getLengthUnitText();

      label.setText(t);

      HObjectPool.releaseHPoint(scratch);
      HObjectPool.releasePoint(imagePoint);
    }
  }

  protected HPoint getPreferredLabelPos()
  {
    // The label is placed at handle 1, which maps to base handle 1.
    return getHandle(1);
  }

}
