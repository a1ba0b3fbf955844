/*
 * Keeps a table of measurement results: one row per measure object, showing its number, result
 * text, document and kind. Measure objects add, refresh and remove their rows through addObject,
 * updateObject and removeObject, and each row is found by the object's identity in the Result
 * column. The table is shown through a sort decorator, so view row order can differ from model row
 * order. Pressing Delete or Backspace removes the selected measurements. Objects that have a
 * document are removed through one undoable command per document. The frame's position and size
 * are saved to preferences on close or release, and read back on construction.
 */
package cn.com.lanreno.module.measure;

import cn.com.lanreno.framework.HApplication;
import cn.com.lanreno.framework.HCommand;
import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HPlatformFactory;
import cn.com.lanreno.framework.HPreference;
import cn.com.lanreno.framework.HUtilities;
import cn.com.lanreno.framework.HWindow;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class HMeasureWindow implements HWindow
{
    /**
     * Holds one key for each object that has a row. The add, remove and update methods use it to
     * check for a row before touching the model.
     */
    private Hashtable<HMeasureObj, Integer> measureObjects = new Hashtable<HMeasureObj, Integer>();
    private int serialNum = 1;
    private JTable measureTable = null;
    
    public HMeasureWindow()
    {
        window = new JFrame(HApplication.getInstance().getResourceString("HMeasureModule.Window.Title"));
        window.setIconImage(new ImageIcon(getClass().getResource("res/measure.gif")).getImage());
        window.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        window.addWindowListener(
            new WindowAdapter()
            {
                public void windowClosing(WindowEvent evt)
                {
                    saveUISettings();
                    window.setVisible(false);
                    HMeasureModule.getInstance().update();
                }
            }
        );
        
        // With no saved settings, the frame sits at the bottom left corner, spans the full screen
        // width and is 200 pixels high. For example, on a 1920×1080 screen it is placed at (0,
        // 880) with size 1920×200.
        Dimension ds = Toolkit.getDefaultToolkit().getScreenSize();
        // These values are written by saveUISettings, so the frame reopens where it was last
        // closed.
        Point p = (Point)HPreference.getInstance().get("HMeasureModule.Window.Location");
        if(p != null)
        {
            window.setLocation(p.x, p.y);
        }
        else
        {
            window.setLocation(0, ds.height - 200);
        }
        Dimension d = (Dimension)HPreference.getInstance().get("HMeasureModule.Window.Size");
        if(d != null)
        {
            window.setSize(d);
        }
        else
        {
            window.setSize(ds.width, 200);
        }
        
        // No cell can be edited, so rows change only through this class's methods and the delete
        // key.
        model = new DefaultTableModel()
        {
            public boolean isCellEditable(int row, int col)
            {
                return false;
            }
        };
        model.addColumn(HApplication.getInstance().getResourceString("HMeasureModule.Window.No"));
        // The Result column stores the measure object itself. JTable displays it through toString,
        // which returns the label's text.
        model.addColumn(HApplication.getInstance().getResourceString("HMeasureModule.Window.Result"));
        model.addColumn(HApplication.getInstance().getResourceString("HMeasureModule.Window.Document"));
        model.addColumn(HApplication.getInstance().getResourceString("HMeasureModule.Window.Type"));
        
        // The table reads the model through the decorator. View indexes from the table therefore
        // apply to the decorator, while findObjectRow works on model indexes.
        HUtilities.TableSortDecorator sorter = new HUtilities.TableSortDecorator(model);
        measureTable = new JTable(sorter);
        measureTable.addKeyListener(new HTableKeyListener());
        window.getContentPane().add(new JScrollPane(measureTable), BorderLayout.CENTER);
        sorter.addMouseListener(measureTable);
        
        window.setVisible(true);
    }
    
    /**
     * Indicates whether this window is an activated window.
     */
    public boolean isActivated()
    {
        return true;
    }
    
    public String getTitle()
    {
        return window.getTitle();
    }
    
    public boolean isVisible()
    {
        return window.isVisible();
    }
    
    public void setVisible(boolean v)
    {
        if(v)
        {
            window.setVisible(true);
        }
        else
        {
            window.setVisible(false);
        }
    }
    
    private void saveUISettings()
    {
        HPreference.getInstance().put(
                "HMeasureModule.Window.Location", HPlatformFactory.getInstance().getWindowLocation(window));
        HPreference.getInstance().put("HMeasureModule.Window.Size", window.getSize());
    }
    
    /**
     * Called before closed, release resource that won't release by self.
     */
    public boolean release()
    {
        // Settings are saved only while the frame is visible, because closing the frame has
        // already saved them in windowClosing.
        if(window.isVisible())
        {
            saveUISettings();
        }
        window.dispose();
        // The frame is now null, so no other method of this window may be called after release.
        window = null;
        return true;
    }
    
    protected void addObject(HMeasureObj obj)
    {
        // Adding an object that already has a row does nothing. Objects removed earlier were also
        // dropped from the map, so they get a new row when added again.
        if(!measureObjects.containsKey(obj))
        {
            measureObjects.put(obj, new Integer(serialNum));
            Object row[] = new Object[4];
            // The number is one more than the last model row's number, or 1 for an empty table.
            // For example, with rows 1, 2, 3, removing row 3 leaves 2 as the last number, so the
            // next row is 3 again.
            int idx = 1;
            if(model.getRowCount() > 0)
            {
                idx = (Integer)model.getValueAt(model.getRowCount() - 1, 0);
                idx++;
            }
            row[0] = new Integer(idx);
            row[1] = obj;
            row[2] = obj.getHDocument();
            // Line and polyline objects are listed as lengths, and every other kind as an area.
            if((obj instanceof HLineMeasureObj) || (obj instanceof HPolylineMeasureObj))
            {
                row[3] = HApplication.getInstance().getResourceString("HMeasureModule.Window.Type.Length");
            }
            else
            {
                row[3] = HApplication.getInstance().getResourceString("HMeasureModule.Window.Type.Area");
            }
            model.addRow(row);
        }
    }
    
    protected void removeObject(HMeasureObj obj)
    {
        if(measureObjects.containsKey(obj))
        {
            // If the object has no row, the map entry stays in place.
            int i = findObjectRow(obj);
            if(i >= 0)
            {
                model.removeRow(i);
                measureObjects.remove(obj);
            }
        }
    }
    
    protected void updateObject(HMeasureObj obj)
    {
        if(measureObjects.containsKey(obj))
        {
            int i = findObjectRow(obj);
            if(i >= 0)
            {
                // Only the Result cell is redrawn, which shows the new label text after a handle
                // move.
                model.fireTableCellUpdated(i, 1);
            }
        }
    }
    
    /**
     * Each value is followed by a comma, including the last one in a row, and each row ends with a
     * newline. Selected rows are copied if there are any, otherwise all rows, both read through the
     * table so they come in the order and columns it shows once a header click has sorted it. An
     * empty table copies an empty string.
     */
    protected void copyMeasurementToClipboard()
    {
        StringBuffer buf = new StringBuffer();
        int cols = measureTable.getColumnCount();
        int n;
        
        int rows[] = measureTable.getSelectedRows();
        if(rows.length > 0)
        {
            for(int i = 0; i < rows.length; i++)
            {
                for(int j = 0; j < cols; j++)
                {
                    buf.append(measureTable.getValueAt(rows[i], j));
                    buf.append(",");
                }
                buf.append("\n");
            }
        }
        else
        {
            n = measureTable.getRowCount();
            for(int i = 0; i < n; i++)
            {
                for(int j = 0; j < cols; j++)
                {
                    buf.append(measureTable.getValueAt(i, j));
                    buf.append(",");
                }
                buf.append("\n");
            }
        }
        StringSelection s = new StringSelection(buf.toString());
        
        // The StringSelection serves as both the clipboard contents and their owner.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(s, s);
    }
    
    /**
     * Scans model rows in order and compares objects by identity, not equals. Returns the first
     * match, or -1 if there is none.
     */
    private int findObjectRow(HMeasureObj obj)
    {
        int n = model.getRowCount();
        int i;
        for(i = 0; i < n; i++)
        {
            if(model.getValueAt(i, 1) == obj)
            {
                break;
            }
        }
        
        if(i < n)
        {
            return i;
        }
        else
        {
            return -1;
        }
    }
    
    private JFrame window = null;
    private DefaultTableModel model = null;
    
    private class HTableKeyListener extends KeyAdapter
    {
        public void keyPressed(KeyEvent evt)
        {
            JTable table = (JTable)evt.getSource();


            switch(evt.getKeyCode())
            {
                case KeyEvent.VK_BACK_SPACE :
                case KeyEvent.VK_DELETE :
                    int rowSelected[] = table.getSelectedRows();
                    // Nothing happens unless a row is selected and the user confirms the prompt
                    // with Yes.
                    if((rowSelected.length > 0)
                        && (HUtilities.showConfirmYN(
                            HApplication.getInstance().getResourceString("HMeasureModule.Window.Prompt.Delete")) == JOptionPane.YES_OPTION
                           )
                      )
                    {
                        HDocument doc = null;
                        HMeasureObj obj = null;
                        ArrayList<HMeasureObj> canUndo = new ArrayList<HMeasureObj>();
                        // Objects with a document are collected for undoable removal. Objects with
                        // no document are released at once and cannot be undone.
                        for(int i = rowSelected.length - 1; i >= 0; i--)
                        {
                            // Selected rows are the table's (sorted) rows, so they are read
                            // through its sort decorator, whose column 1 is the object.
                            obj = (HMeasureObj)table.getModel().getValueAt(rowSelected[i], 1);
                            if(obj != null)
                            {
                                doc = obj.getHDocument();
                                if(doc != null)
                                {
                                    canUndo.add(obj);
                                }
                                else
                                {
                                    obj.release();
                                }
                            }
                        }

                        int n = canUndo.size();
                        if(n > 0)
                        {
                    	    ArrayList<HMeasureObj> group = null;
                            HMeasureObj objs[] = null;
                            HRemoveMeasureObjCommand cmd;
                            int j;
                            // Remove objects grouped by document, one undoable command per document
                            for(int i = 0; i < n; i++)
                            {
                                // Null entries are objects already added to an earlier document's
                                // group.
                                obj = canUndo.get(i);
                                if(obj != null)
                                {
                                    group = new ArrayList<HMeasureObj>();
                                    doc = obj.getHDocument();
                                    group.add(obj);
                                    for(j = i + 1; j < n; j++)
                                    {
                                        // Collects later objects from the same document and clears
                                        // their slots. For example, A (document 1), B (document
                                        // 2), C (document 1) give one command for [A, C] and one
                                        // for [B].
                                        if(doc == canUndo.get(j).getHDocument())
                                        {
                                            group.add(canUndo.get(j));
                                            canUndo.set(j, null);
                                        }
                                    }

                                    objs = new HMeasureObj[group.size()]; 
                                    for(j = 0; j < objs.length; j++)
                                    {
                                        objs[j] = group.get(j);
                                    }
                                    cmd = new HRemoveMeasureObjCommand(objs);
                                    // The command runs first, then goes into the document's
                                    // history so it can be undone, and then the document redraws.
                                    cmd.execute(doc);
                                    doc.addCommandToHistroy(cmd);
                                    doc.update();
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }
    
    /**
     * Undoable removal of a fixed set of measure objects from a single document.
     */
    private class HRemoveMeasureObjCommand extends HCommand
    {
        HMeasureObj objects[] = null;
        
        public HRemoveMeasureObjCommand(HMeasureObj objs[])
        {
            objects = objs;
        }
        
        public void execute(HDocument doc)
        {
            for(int i = 0; i < objects.length; i++)
            {
                // Releasing the object after removing it also takes away its label and its table
                // row.
                doc.removeHDrawObj(objects[i]);
                objects[i].release();
            }
        }
    
        public void unexecute(HDocument doc)
        {
            for(int i = 0; i < objects.length; i++)
            {
                // Re-adding an object to the document and calling afterAddToHDocument puts back
                // its label, which release kept. It also gives the object a new table row with a
                // new number.
                doc.addHDrawObj(objects[i]);
                objects[i].afterAddToHDocument();
            }
        }
    }
}
