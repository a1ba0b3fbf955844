/*
 * Supplies Swing versions of the parent factory's tabbed pane, file dialogs and window geometry.
 * Each chooser starts in the application's last-accessed directory and writes the browsed
 * directory back. The open chooser offers one filter per supported document extension and feeds a
 * previewer accessory through a selected-file listener. The two save choosers add an extension
 * when the typed name has none and ask before overwriting. Toolbars, cursors, fonts and coordinate
 * transforms are inherited from HMacOS9Factory.
 */
package cn.com.lanreno.framework;

import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.filechooser.FileFilter;

class HLinuxFactory extends HMacOS9Factory
{
    public JTabbedPane createJTabbedPane()
    {
        // Scroll layout keeps all tabs in one row with scroll arrows instead of wrapping them into
        // extra rows. It also drops the 1x1 preferred size the parent sets.
        return new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
    } 

    public File[] showFileOpenChooser(boolean isMultiSelection)
    {
        JFileChooser chooser = new JFileChooser();
        chooser.setMultiSelectionEnabled(isMultiSelection);
        chooser.setCurrentDirectory(HApplication.getInstance().getLastAccessDirectory());
        for (int i = 0; i < HDocument.SUPPORTED_EXTENSIONS.length; i++) {
            chooser.addChoosableFileFilter(
                new HUtilities.ExampleFileFilter(
                    HDocument.SUPPORTED_EXTENSIONS[i],
                    HApplication.getInstance().getResourceString("HDocument.FileFilter." +
                        HDocument.SUPPORTED_EXTENSIONS[i])
                ));
        }  
        // The previewer shows the file under the selection while the check box is on; its
        // release stores the check box's state for the next chooser.
        final HChooserPreviewer previewer = new HChooserPreviewer();
        chooser.setAccessory(previewer);
        // The listener fires on every selection change. Only regular files reach the previewer, so
        // directories and a cleared selection (null) are ignored.
        chooser.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY,
            new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    File f = (File) evt.getNewValue();
                    if (f != null && f.isFile())
                        previewer.browseDocument(f.getAbsolutePath());
                }
            });
        int ret;
        try {
            // The finally block releases the previewer even if showing the dialog throws, so its
            // check-box state is still stored.
            ret = chooser.showOpenDialog(null);
        } finally {
            previewer.release();
        }
        // The directory is remembered whether the user approved or cancelled. The save choosers
        // below record it only on approval.
        HApplication.getInstance().setLastAccessDirectory(chooser.getCurrentDirectory());

        File[] files = null;
        File file = null;
        if (ret == JFileChooser.APPROVE_OPTION) {
            files = chooser.getSelectedFiles();
            // When multi-selection is off, getSelectedFiles returns an empty array, so the single
            // selected file is wrapped into a one-element array. The result is null when the
            // dialog is cancelled.
            if (files.length==0) {
            	file = chooser.getSelectedFile();
            	if (file != null) {
            		files = new File[1];
            		files[0] = file;
            	}
            }
        }
        return files;
    }
    
    public File showFileSaveChooser(String ext)
    {
        JFileChooser chooser = new JFileChooser();
        chooser.setMultiSelectionEnabled(false);  // default
        chooser.setCurrentDirectory(HApplication.getInstance().getLastAccessDirectory());
        // The filters are kept in an array so that after the dialog the active filter can be
        // matched by identity back to its extension index.
        HUtilities.ExampleFileFilter[] filters =
            new HUtilities.ExampleFileFilter[HDocument.SUPPORTED_EXTENSIONS.length];
        for (int i = 0; i < HDocument.SUPPORTED_EXTENSIONS.length; i++) {
            filters[i] = new HUtilities.ExampleFileFilter(
                HDocument.SUPPORTED_EXTENSIONS[i],
                HApplication.getInstance().getResourceString("HDocument.FileFilter." +
                    HDocument.SUPPORTED_EXTENSIONS[i]));
            chooser.addChoosableFileFilter(filters[i]);
            // Since Java 7 adding a filter no longer makes it the active one, so the filter of
            // ext is chosen here; otherwise "All Files" stays active and a name typed with no
            // extension could not be saved.
            if (HDocument.SUPPORTED_EXTENSIONS[i].equals(ext))
                chooser.setFileFilter(filters[i]);
        }

        int ret = chooser.showSaveDialog(null);
        File f = null;
        if (ret == JFileChooser.APPROVE_OPTION) {
            HApplication.getInstance().setLastAccessDirectory(chooser.getCurrentDirectory());
            f = chooser.getSelectedFile();
            if (f != null) {
                // if the filename does't have extension, use current filter as ext.
                if (HUtilities.getFileExtension(f.getName()) == null) {
                    // For example, if the user types "scan" while the filter at index i is active,
                    // the result is "scan." plus SUPPORTED_EXTENSIONS[i]. If no listed filter is
                    // active, nothing matches and the name stays without an extension.
                    FileFilter flt = chooser.getFileFilter();
                    for (int i = 0; i < filters.length; i++) {
                        if (flt == filters[i]) {
                            f = new File(f.getAbsolutePath()+"." +
                                HDocument.SUPPORTED_EXTENSIONS[i]);
                        }
                    }
                }

                // The overwrite check runs after the extension is appended, so it tests the final
                // file name. Any answer other than 0 cancels the save with null.
                if (f.exists()) {
                    ret = HUtilities.showConfirmYN(f.getName() +
                        HApplication.getInstance().getResourceString(
                            "HApplication.Prompt.OverwriteFile"));
                    if (ret != 0) return null;
                }
            }
        }
        return f;
    }
    
    public File showVideoSaveChooser()
    {
        JFileChooser chooser = new JFileChooser();
        chooser.setMultiSelectionEnabled(false);  // default
        chooser.setCurrentDirectory(HApplication.getInstance().getLastAccessDirectory());
        chooser.addChoosableFileFilter(new HUtilities.ExampleFileFilter("mov",
                HApplication.getInstance().getResourceString("Movie.FileFilter")));

        int ret = chooser.showSaveDialog(null);
        File f = null;
        if (ret == JFileChooser.APPROVE_OPTION) {
            HApplication.getInstance().setLastAccessDirectory(chooser.getCurrentDirectory());
            f = chooser.getSelectedFile();
            if (f != null) {
                // if the filename does't have extension, use "mov" as ext.
                if (HUtilities.getFileExtension(f.getName()) == null) {
                    // For example, a typed name "clip" becomes "clip.mov" in the same directory. A
                    // name that already has any extension is kept as typed.
                    f = new File(f.getAbsolutePath()+"." +
                        "mov");
                }

                if (f.exists()) {
                    ret = HUtilities.showConfirmYN(f.getName() +
                        HApplication.getInstance().getResourceString(
                            "HApplication.Prompt.OverwriteFile"));
                    if (ret != 0) return null;
                }
            }
        }
        return f;
    }
    
    public File showFolderOpenChooser()
    {
        JFileChooser chooser = new JFileChooser();
        chooser.setCurrentDirectory(HApplication.getInstance().getLastAccessDirectory());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // With DIRECTORIES_ONLY only a folder can be approved. Cancelling returns null, but the
        // browsed directory is still remembered.
        int ret = chooser.showOpenDialog(null);
        HApplication.getInstance().setLastAccessDirectory(chooser.getCurrentDirectory());

        File file = null;
        if (ret == JFileChooser.APPROVE_OPTION) {
            file = chooser.getSelectedFile();
        }
        return file;
    }
    
    public Rectangle getWindowBounds(JFrame w)
    {
        Rectangle r = w.getBounds();
        try {
            // The location is replaced by the content pane's screen origin, so it excludes the
            // frame decorations while the width and height stay the frame's. AWT throws if the
            // pane is not showing on screen; then the plain frame bounds are returned.
            Point p = w.getContentPane().getLocationOnScreen();
            r.setLocation(p);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }

    public Point getWindowLocation(JFrame w)
    {
        Point p = w.getLocation();
        try {
            // Same fallback as getWindowBounds: if the content pane is not on screen, the frame's
            // own location is kept.
            p = w.getContentPane().getLocationOnScreen();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return p;
    }

}
