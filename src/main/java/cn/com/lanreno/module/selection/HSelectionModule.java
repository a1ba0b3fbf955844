/*
 * Provides the selection features as one shared module: Edit menu items for selecting the whole
 * image or clearing the selected region, an Image menu zoom submenu, and palette toggle buttons
 * that make the select tool or the rectangle region tool active. The zoom radio items are built
 * once in the constructor and reused by every createMenuItem call. Choosing an item runs
 * HMenuZoomListener, which calls zoomDocument. update() enables the items and selects the one
 * matching the active document's current scale. Each action works on the active document window
 * and does nothing when there is none.
 */
package cn.com.lanreno.module.selection;

import cn.com.lanreno.framework.HApplication;
import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HDocumentWindow;
import cn.com.lanreno.framework.HDrawObj;
import cn.com.lanreno.framework.HModule;
import cn.com.lanreno.framework.HObjectPool;
import cn.com.lanreno.framework.HPlatformFactory;
import cn.com.lanreno.framework.HWindow;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

/**
 * <p>Title: Selection Module</p>
 * <p>Description: this class provides a module to support selection</p>
 */

public class HSelectionModule implements HModule
{
  /**
   * Instance
   */
  private static HSelectionModule instance = null;

  /**
   * Tool
   */
  private HShapeRegionTool rectRegionTool = new HShapeRegionTool(new HRectangleRegionObj(null));

  /**
   * Tool
   */
  private HSelectTool selectTool = new HSelectTool();

  /**
   * View menu item
   */
  private int[] zoomFactor = new int[]{25,50,75,100,200,300,400};
  /**
   * Parallel to zoomFactor: item i shows and applies zoomFactor[i]. There is only one set of
   * items, so every submenu made by createMenuItem holds these same objects.
   */
  private JRadioButtonMenuItem[] zoomMenuItem = new JRadioButtonMenuItem[zoomFactor.length];


  /**
   * Return object
   */
  public static HSelectionModule getInstance()
  {
    // The first call creates the module; every later call returns that same object.
    if(instance==null)
    {
      instance = new HSelectionModule();
    }
    return instance;
  }

  /**
   * Constructor
   */
  private HSelectionModule()
  {
    int i;
    // A single listener serves all items and finds the source item by identity.
    HMenuZoomListener zoomListener = new HMenuZoomListener();
    for(i=0; i<zoomFactor.length; i++)
    {
      // Each label is the factor followed by a percent sign, for example "25%".
      zoomMenuItem[i] = new JRadioButtonMenuItem(zoomFactor[i] + "%");
      zoomMenuItem[i].addItemListener(zoomListener);
    }
  }

  /**
   * Get menu items
   */
  public JMenuItem[] createMenuItem(int group)
  {
    JMenuItem[] ret = null;
    // The Edit group gives the select-all and cancel-region items, the Image group the zoom
    // submenu; any other group gets null.
    if(group==HApplication.EDIT_GROUP)
    {
      ret = new JMenuItem[2];
      // The mnemonic is the first character of a resource string. The accelerator is A with the
      // platform's menu shortcut modifier.
      ret[0] = new JMenuItem(HApplication.getInstance().getResourceString("HSelectionModule.MenuItem.SelectAll"),HApplication.getInstance().getResourceString("HSelectionModule.MenuItemMnemonic.SelectAll").charAt(0));
      ret[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
      ret[0].addActionListener(new HActionSelectAllListener());
      ret[1] = new JMenuItem(HApplication.getInstance().getResourceString("HSelectionModule.MenuItem.CancelRegion"),HApplication.getInstance().getResourceString("HSelectionModule.MenuItemMnemonic.CancelRegion").charAt(0));
      ret[1].addActionListener(new HActionCancelRegionListener());
    }
    else if(group==HApplication.IMAGE_GROUP)
    {
      ret = new JMenuItem[1];
      ret[0] = new JMenu(HApplication.getInstance().getResourceString("HSelectionModule.MenuItem.Zoom"));
      ret[0].setMnemonic(HApplication.getInstance().getResourceString("HSelectionModule.MenuItemMnemonic.Zoom").charAt(0));
      ret[0].setIcon(new ImageIcon(getClass().getResource("res/zoom.gif")));
      // The group makes the zoom items mutually exclusive, so selecting one deselects the previous
      // one. The listener ignores the DESELECTED event that this produces.
      ButtonGroup btnGroup = new ButtonGroup();
      for(int i=0; i<zoomFactor.length; i++)
      {
        btnGroup.add(zoomMenuItem[i]);
        ((JMenu)(ret[0])).add(zoomMenuItem[i]);
      }
    }
    return ret;
  }

  /**
   * Get tool buttons
   */
  public JButton[] createToolButton(int group)
  {
    return null;
  }

  /**
   * Get palette buttons
   */
  public JToggleButton[] createPaletteButton(int group)
  {
    JToggleButton[] ret = null;
    // The General group gives the select tool and the Selection group the rectangle region tool;
    // any other group gets null.
    if(group==HApplication.GENERAL_GROUP)
    {
      ret = new JToggleButton[1];
      ret[0] = new JToggleButton(new ImageIcon(getClass().getResource("res/select.gif")));
      ret[0].setToolTipText(HApplication.getInstance().getResourceString("HSelectionModule.ButtonTip.Select"));
      ret[0].addItemListener(new HButtonSelectListener());
      // The listener is added first, so this call fires a SELECTED event and makes selectTool the
      // active tool as soon as the button is created.
      ret[0].setSelected(true);
    }
    else if(group==HApplication.SELECTION_GROUP)
    {
      ret = new JToggleButton[1];
      ret[0] = new JToggleButton(new ImageIcon(getClass().getResource("res/select_rectangle.gif")));
      ret[0].setToolTipText(HApplication.getInstance().getResourceString("HSelectionModule.ButtonTip.RectRegion"));
      ret[0].addItemListener(new HButtonRectRegionListener());
    }
    return ret;
  }

  /**
   * Get windows
   */
  public HWindow[] registerWindow()
  {
    return null;
  }

  /**
   * Can release
   */
  public boolean canRelease()
  {
    return true;
  }

  /**
   * Release
   */
  public void release()
  {
  }

  /**
   * Update
   */
  public void update()
  {
    HDocumentWindow win = HApplication.getInstance().getActiveHDocumentWindow();
    int i;
    if(win!=null)
    {
      HDocument doc = win.getHDocument();
      Dimension s = doc.getSize();
      Dimension v = doc.getViewSize();
      // The current scale as an integer percentage of image width. For example, image width 800
      // and view width 600 give 75. A factor within 5 of that is selected; since the factors are
      // at least 25 apart, at most one matches. If f is 150, none matches and the old selection
      // stays. Selecting an item that was not already selected fires its listener, so the view
      // then snaps to the exact factor.
      int f = 100*v.width/s.width;
      for(i=0; i<zoomFactor.length; i++)
      {
        zoomMenuItem[i].setEnabled(true);
        if(Math.abs(f - zoomFactor[i])<5)
        {
          zoomMenuItem[i].setSelected(true);
        }
      }
    }
    else
    {
      for(i=0; i<zoomFactor.length; i++)
      {
        // With no active window, items are disabled but their selection is left unchanged.
        zoomMenuItem[i].setEnabled(false);
      }
    }
  }

  /**
   * Select all region
   */
  private void selectAll()
  {
    HDocumentWindow win = HApplication.getInstance().getActiveHDocumentWindow();
    if(win!=null)
    {
      HDocument doc = win.getHDocument();
      if(doc!=null)
      {
        // Both objects are borrowed from HObjectPool and returned at the end of the method.
        Point point = HObjectPool.getPoint();
        HPlatformFactory.HPoint hPoint = HObjectPool.getHPoint();
        Dimension d;

        // The region object is bound to this document, unlike the template in rectRegionTool,
        // which has none.
        HDrawObj obj = new HRectangleRegionObj(doc);
        HPlatformFactory.getInstance().transformImage2Annotation(doc,point,hPoint);
        // Handle 1 takes the first image point after it is converted to annotation coordinates.
        obj.moveHandleTo(1,hPoint,false);
        d = doc.getSize();
        // The last pixel is inclusive: a 640x480 image gives image point (639,479) for handle 5.
        point.x = d.width - 1;
        point.y = d.height - 1;
        HPlatformFactory.getInstance().transformImage2Annotation(doc,point,hPoint);
        obj.moveHandleTo(5,hPoint,false);
        // This replaces any region already selected; the document is then updated.
        doc.setSelectedRegion(obj);
        doc.update();
        HObjectPool.releasePoint(point);
        HObjectPool.releaseHPoint(hPoint);
      }
    }
  }
  
  /**
   * Cancel region
   */
  private void cancelRegion()
  {
    HDocumentWindow win = HApplication.getInstance().getActiveHDocumentWindow();
    if(win!=null)
    {
      HDocument doc = win.getHDocument();
      if(doc!=null)
      {
        // A null region clears the selection.
        doc.setSelectedRegion(null);
        doc.update();
      }
    }
  }
  
  /**
   * Zoom
   */
  private void zoomDocument(int index)
  {
    HDocumentWindow win = HApplication.getInstance().getActiveHDocumentWindow();
    if(win!=null)
    {
      HDocument doc = win.getHDocument();
      Dimension s = doc.getSize();
      Dimension v = HObjectPool.getDimension();
      // Integer arithmetic truncates. For example, 801 pixels at 25% gives 200, and 800x600 at
      // 200% gives 1600x1200.
      v.width = s.width*zoomFactor[index]/100;
      v.height = s.height*zoomFactor[index]/100;
      doc.setViewSize(v,true);
      HObjectPool.releaseDimension(v);
    }
  }

  /**
   * Select all listener
   */
  private class HActionSelectAllListener implements ActionListener
  {
    public void actionPerformed(ActionEvent evt)
    {
      selectAll();
    }
  }
  
  /**
   * Cancel region listener
   */
  private class HActionCancelRegionListener implements ActionListener
  {
    public void actionPerformed(ActionEvent evt)
    {
      cancelRegion();
    }
  }
  
  /**
   * Zoom listener
   */
  private class HMenuZoomListener implements ItemListener
  {
    public void itemStateChanged(ItemEvent evt)
    {
      if(evt.getStateChange()==ItemEvent.SELECTED)
      {
        for(int i=0; i<zoomFactor.length; i++)
        {
          // The matching item's index selects the factor passed to zoomDocument.
          if(zoomMenuItem[i]==evt.getSource())
          {
            zoomDocument(i);
          }
        }
      }
    }
  }
  
  /**
   * Select listener
   */
  private class HButtonSelectListener implements ItemListener
  {
    public void itemStateChanged(ItemEvent evt)
    {
      if(evt.getStateChange()==ItemEvent.SELECTED)
      {
        // One tool object per kind is kept in the module and reused on every activation.
        HApplication.getInstance().setActiveHDrawTool(selectTool);
      }
    }
  }

  /**
   * Rectangle region listener
   */
  private class HButtonRectRegionListener implements ItemListener
  {
    public void itemStateChanged(ItemEvent evt)
    {
      if(evt.getStateChange()==ItemEvent.SELECTED)
      {
        HApplication.getInstance().setActiveHDrawTool(rectRegionTool);
      }
    }
  }
}
