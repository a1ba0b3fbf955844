/*
 * Base class for document operations. execute and unexecute do nothing by default. A subclass can
 * snapshot the document's original image before changing it and restore it later, keeping the view
 * size it had before the restore.
 */
package cn.com.lanreno.framework;

import java.awt.Dimension;

import javax.swing.ImageIcon;

public abstract class HCommand {

    private ImageIcon backupImage = null;
    
    public HCommand() {}
    
    public void execute(HDocument doc) {}

    public void unexecute(HDocument doc) {}

    protected void backupDocumentImage(HDocument doc) {
        backupImage = new ImageIcon(doc.getOriginalImage());
    }
    
    protected void restoreDocumentImage(HDocument doc) {
        // Does nothing if backupDocumentImage was never called.
        if (backupImage != null) {
            Dimension oldSize = doc.getViewSize();
            doc.setOriginalImage(backupImage.getImage());
            doc.setViewSize(oldSize, true);
        }
    }
}
