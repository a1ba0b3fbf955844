/*
 * Base platform factory built on AWT FileDialog and plain Swing defaults: non-floating toolbars, a
 * crosshair measuring cursor, a fixed previewer size and all local font families. Image and
 * annotation coordinates are identical here. The canvas transforms chain through image coordinates
 * using the parent's transformImage2Canvas and transformCanvas2Image, with a temporary Point
 * borrowed from HObjectPool. Each dialog starts in the application's last-accessed directory and
 * updates it only when a file or folder is chosen.
 */
package cn.com.lanreno.framework;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.io.File;

import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

abstract class HMacOS9Factory extends HPlatformFactory
{
    public JTabbedPane createJTabbedPane()
    {
        JTabbedPane p = new JTabbedPane();
        // With a 1x1 preferred size the pane requests almost no space, so its actual size comes
        // from the surrounding layout.
        p.setPreferredSize(new Dimension(1, 1));
        return p;
    } 
    
    public JToolBar createJToolBar()
    {
        JToolBar t = new JToolBar();
        // A non-floatable toolbar cannot be dragged out of its container.
        t.setFloatable(false);
        return t;
    }
    
    public Cursor createMeasureToolCursor()
    {
        return Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
    }
    
    public Dimension getChooserPreviewerPrefSize()
    {
        return new Dimension(150, 200);
    }
    
    public String[] getAvailableFontFamilyNames()
    {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    }
    
    public File[] showFileOpenChooser(boolean isMultiSelection)
    {
        FileDialog dlg = new FileDialog(HApplication.getInstance().getMainWindow(),
            HApplication.getInstance().getResourceString("HUtilities.Dialog.Open"));
        dlg.setMode(FileDialog.LOAD);
        dlg.setDirectory(HApplication.getInstance().getLastAccessDirectory().getAbsolutePath());
        // FileDialog takes one filename filter, so a single filter covers every supported
        // extension at once.
        dlg.setFilenameFilter(
            new HUtilities.ExampleFileFilter(
                HDocument.SUPPORTED_EXTENSIONS,
                HApplication.getInstance().getResourceString(
                    "HDocument.FileFilter.all")));
        dlg.setVisible(true);
        // At most one file is returned; isMultiSelection has no effect with this dialog. The
        // result is null on cancel.
        File[] file = new File[1];
        String fn = dlg.getFile();
        if (fn != null) {
            String dir = dlg.getDirectory();
            // For example, directory "/docs" with file "a" gives "/docs/a". A directory already
            // ending in the separator is joined directly, avoiding a doubled separator.
            if (!dir.endsWith(File.separator)) {
                file[0] = new File(dir + File.separator + fn);
            } else {
                file[0] = new File(dir + fn);
            }
            HApplication.getInstance().setLastAccessDirectory(new File(dir));
        } else
        	return null;
        return file;
    }

    public File showFileSaveChooser(String ext)
    {
        FileDialog dlg = new FileDialog(HApplication.getInstance().getMainWindow(),
            HApplication.getInstance().getResourceString("HUtilities.Dialog.Save"));
        dlg.setMode(FileDialog.SAVE);
        dlg.setDirectory(HApplication.getInstance().getLastAccessDirectory().getAbsolutePath());
        dlg.setVisible(true);
        File file = null;
        String fn = dlg.getFile(); 
        if (fn != null) {
            String dir = dlg.getDirectory();
            if (!dir.endsWith(File.separator)) {
                file = new File(dir + File.separator + fn);
            } else {
                file = new File(dir + fn);
            }
            HApplication.getInstance().setLastAccessDirectory(new File(dir));
            // The extension is added only when ext is non-null, the typed name has none, and that
            // name does not exist. For example, "report" with ext "abc" becomes "report.abc". The
            // overwrite prompt is shown only for such an added name, and any answer other than 0
            // returns null.
            if (!file.exists() && ext != null &&
                    HUtilities.getFileExtension(file.getName()) == null) {
                file = new File(file.getAbsolutePath() + "." + ext);
                if (file.exists()) {
                    int ret = HUtilities.showConfirmYN(file.getName() +
                        HApplication.getInstance().getResourceString(
                            "HApplication.Prompt.OverwriteFile"));
                    if (ret != 0) return null;
                }
            }
        }
        return file;
    }

    public File showFolderOpenChooser()
    {
        FileDialog dlg = new FileDialog(HApplication.getInstance().getMainWindow(),
            HApplication.getInstance().getResourceString("HUtilities.Dialog.OpenFolder"));
        dlg.setMode(FileDialog.LOAD);
        dlg.setDirectory(HApplication.getInstance().getLastAccessDirectory().getAbsolutePath());
        dlg.setVisible(true);
        String fn = dlg.getFile();
        File dir = null;
        if (fn != null) {
            // The folder returned is the dialog's current directory, not the entry named by
            // getFile. getFile only serves to tell approval from cancel.
            dir = new File(dlg.getDirectory());
            HApplication.getInstance().setLastAccessDirectory(dir);
            return dir;
        } else 
        	return null;
    }
    
    public void transformImage2Annotation(HDocument doc, Point imagePoint, HPoint annotationPoint)
    {
        // Image and annotation spaces coincide here, so both transforms copy x and y unchanged.
        annotationPoint.x = imagePoint.x;
        annotationPoint.y = imagePoint.y;            
    }
    
    public void transformAnnotation2Image(HDocument doc, HPoint annotationPoint, Point imagePoint)
    {
        imagePoint.x = annotationPoint.x;
        imagePoint.y = annotationPoint.y;            
    }

    public void transformAnnotation2Canvas(HDocument doc,
        int width, int height, HPoint annotationPoint, Point canvasPoint)
    {
        // The pooled Point holds the intermediate image coordinates and is released after both
        // steps. The caller's canvasPoint and annotationPoint are never pooled objects handed out
        // here.
        Point imagePoint = HObjectPool.getPoint();
        transformAnnotation2Image(doc, annotationPoint, imagePoint);
        transformImage2Canvas(doc, width, height, imagePoint, canvasPoint);
        HObjectPool.releasePoint(imagePoint);
    }
    
    public void transformCanvas2Annotation(HDocument doc,
        int width, int height, Point canvasPoint, HPoint annotationPoint)
    {
        Point imagePoint = HObjectPool.getPoint();
        transformCanvas2Image(doc, width, height, canvasPoint, imagePoint);
        transformImage2Annotation(doc, imagePoint, annotationPoint);
        HObjectPool.releasePoint(imagePoint);
    }
}
