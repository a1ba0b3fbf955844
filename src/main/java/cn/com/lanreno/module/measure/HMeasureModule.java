/*
 * Provides the measurement feature to the application: six palette buttons for drawing
 * measurements, an Edit menu item that copies measurements, and a Window menu checkbox for the
 * measurement table window. One instance, from getInstance, holds the six tools and the single
 * window. The application asks it for menu items, palette buttons and windows by group. Selecting
 * a palette button makes its tool the active draw tool. The window calls update() after its frame
 * is closed, so that the checkbox matches the window again.
 */
package cn.com.lanreno.module.measure;

import cn.com.lanreno.framework.HApplication;
import cn.com.lanreno.framework.HModule;
import cn.com.lanreno.framework.HWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;

public class HMeasureModule implements HModule
{
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static HMeasureModule instance = null;
    
    /**
     * Each tool is built once, around a measure object that has a null document. The matching
     * listener below passes this same tool to the application every time its button is selected.
     */
    private HShapeMeasureTool line = new HShapeMeasureTool(new HLineMeasureObj(null));
    private HShapeMeasureTool rectangle = new HShapeMeasureTool(new HRectangleMeasureObj(null));
    private HShapeMeasureTool ellipse = new HShapeMeasureTool(new HEllipseMeasureObj(null));
    private HShapeMeasureTool circle = new HShapeMeasureTool(new HCircleMeasureObj(null));
    private HFreehandMeasureTool polyline = new HFreehandMeasureTool(new HPolylineMeasureObj(null));
    private HFreehandMeasureTool polygon = new HFreehandMeasureTool(new HPolygonMeasureObj(null));
    /**
     * Built together with the module. The HMeasureWindow constructor makes its frame visible, so
     * the frame appears as soon as getInstance first runs.
     */
    private HMeasureWindow window = new HMeasureWindow();
    
    public static HMeasureModule getInstance()
    {
        if(instance == null)
        {
            instance = new HMeasureModule();
        }
        
        return instance;
    }
    
    /**
     * Measure objects use this to add, refresh and remove their rows in the table.
     */
    protected HMeasureWindow getWindow()
    {
        return window;
    }
    
    private HMeasureModule()
    {
    }
    
    /**
     * The Edit group gets a "copy measurements" item and the Window group gets a checkbox that
     * shows or hides the window. Every other group gets null, meaning no items.
     */
    public JMenuItem[] createMenuItem(int group)
    {
        JMenuItem ret[] = null;
        
        switch(group)
        {
            case HApplication.EDIT_GROUP :
                ret = new JMenuItem[1];
                ret[0] = new JMenuItem(HApplication.getInstance().getResourceString("HMeasureModule.Window.Menu.Copy"));
                // The mnemonic is the first character of the resource string, so that string must
                // not be empty or charAt(0) throws.
                ret[0].setMnemonic(HApplication.getInstance().getResourceString("HMeasureModule.Window.MenuGroupMnemonic.Copy").charAt(0));
                ret[0].addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        // Copies the selected rows, or all rows if none are selected, as
                        // comma-separated text.
                        window.copyMeasurementToClipboard();
                    }
                });
                break;
            case HApplication.WINDOW_GROUP :
                ret = new JMenuItem[1];
                // The checkbox starts checked only if the window is visible when the menu is
                // built.
                ret[0] = menuWindow = new JCheckBoxMenuItem(window.getTitle(), window.isVisible());
                ret[0].addActionListener(new HMenuWindowListener());
                break;
            default :
                ret = null;
                break;
        }
        
        return ret;
    }
    
    /**
     * This module adds no tool buttons for any group.
     */
    public JButton[] createToolButton(int group)
    {
        return null;
    }
    
    /**
     * Only the Measurement group gets buttons. Each button makes its shape tool the active draw
     * tool when it becomes selected.
     */
    public JToggleButton[] createPaletteButton(int group)
    {
        JToggleButton ret[] = null;
        
        switch(group)
        {
            case HApplication.MEASUREMENT_GROUP:
                // The buttons are always in the order line, rectangle, ellipse, circle, polyline,
                // polygon. Each icon is loaded from the res folder next to this class.
                ret = new JToggleButton[6];
                ret[0] = new JToggleButton(new ImageIcon(getClass().getResource("res/measure_line.gif")));
                ret[0].setToolTipText(HApplication.getInstance().getResourceString("HMeasureModule.ButtonTip.Line"));
                ret[0].addItemListener(new HButtonLineListener());
                ret[1] = new JToggleButton(new ImageIcon(getClass().getResource("res/measure_rect.gif")));
                ret[1].setToolTipText(HApplication.getInstance().getResourceString("HMeasureModule.ButtonTip.Rectangle"));
                ret[1].addItemListener(new HButtonRectangleListener());
                ret[2] = new JToggleButton(new ImageIcon(getClass().getResource("res/measure_ellipse.gif")));
                ret[2].setToolTipText(HApplication.getInstance().getResourceString("HMeasureModule.ButtonTip.Ellipse"));
                ret[2].addItemListener(new HButtonEllipseListener());
                ret[3] = new JToggleButton(new ImageIcon(getClass().getResource("res/measure_circle.gif")));
                ret[3].setToolTipText(HApplication.getInstance().getResourceString("HMeasureModule.ButtonTip.Circle"));
                ret[3].addItemListener(new HButtonCircleListener());
                ret[4] = new JToggleButton(new ImageIcon(getClass().getResource("res/measure_polyline.gif")));
                ret[4].setToolTipText(HApplication.getInstance().getResourceString("HMeasureModule.ButtonTip.Polyline"));
                ret[4].addItemListener(new HButtonPolylineListener());
                ret[5] = new JToggleButton(new ImageIcon(getClass().getResource("res/measure_polygon.gif")));
                ret[5].setToolTipText(HApplication.getInstance().getResourceString("HMeasureModule.ButtonTip.Polygon"));
                ret[5].addItemListener(new HButtonPolygonListener());
                break;
            default:
                ret = null;
        }
        
        return ret;
    }
    
    /**
     * The module registers exactly one window.
     */
    public HWindow[] registerWindow()
    {
        return new HWindow[]{window};
    }
    
    /**
     * Nothing blocks release, so this always returns true.
     */
    public boolean canRelease()
    {
        return true;
    }
    
    /**
     * Release the measurement window.
     */
    public void release()
    {
        window.release();
    }
    
    /**
     * Unchecks the window menu item when the measurement window is hidden.
     */
    public void update()
    {
        // menuWindow is assigned only by createMenuItem for the Window group. The checkbox is cleared
        // here because closing the frame does not go through the menu.
        if (!window.isVisible()) 
        {
            menuWindow.setSelected(false);
        }
    }
    
    /**
     * Set by createMenuItem(WINDOW_GROUP) and read by update().
     */
    JCheckBoxMenuItem menuWindow = null;
    
    private class HMenuWindowListener implements ActionListener
    {
        public void actionPerformed(ActionEvent evt)
        {
            // The checkbox state after the click sets visibility: checked shows the frame and
            // unchecked hides it.
            window.setVisible(((JCheckBoxMenuItem)evt.getSource()).isSelected());
        }
    }
    
    private class HButtonLineListener implements ItemListener
    {
        public void itemStateChanged(ItemEvent evt)
        {
            // Only selection acts. A button being deselected changes nothing; the next button to
            // be selected sets the tool.
            if(evt.getStateChange() == ItemEvent.SELECTED)
            {
                HApplication.getInstance().setActiveHDrawTool(line);
            }
        }
    }
    
    private class HButtonRectangleListener implements ItemListener
    {
        public void itemStateChanged(ItemEvent evt)
        {
            if(evt.getStateChange() == ItemEvent.SELECTED)
            {
                HApplication.getInstance().setActiveHDrawTool(rectangle);
            }
        }
    }
    
    private class HButtonEllipseListener implements ItemListener
    {
        public void itemStateChanged(ItemEvent evt)
        {
            if(evt.getStateChange() == ItemEvent.SELECTED)
            {
                HApplication.getInstance().setActiveHDrawTool(ellipse);
            }
        }
    }
    
    private class HButtonCircleListener implements ItemListener
    {
        public void itemStateChanged(ItemEvent evt)
        {
            if(evt.getStateChange() == ItemEvent.SELECTED)
            {
                HApplication.getInstance().setActiveHDrawTool(circle);
            }
        }
    }
    
    private class HButtonPolylineListener implements ItemListener
    {
        public void itemStateChanged(ItemEvent evt)
        {
            if(evt.getStateChange() == ItemEvent.SELECTED)
            {
                HApplication.getInstance().setActiveHDrawTool(polyline);
            }
        }
    }
    
    private class HButtonPolygonListener implements ItemListener
    {
        public void itemStateChanged(ItemEvent evt)
        {
            if(evt.getStateChange() == ItemEvent.SELECTED)
            {
                HApplication.getInstance().setActiveHDrawTool(polygon);
            }
        }
    }
}
