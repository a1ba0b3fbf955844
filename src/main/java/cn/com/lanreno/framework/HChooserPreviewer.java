/*
 * A chooser accessory panel that shows a scaled preview of the file given to browseDocument, with
 * a checkbox to turn previewing on or off. The constructor loads the checkbox state from
 * HPreference and release() stores it back, so release must be called for the choice to persist.
 * .mjb files are read as a GZIP-compressed serialized HDocument and rendered off-screen. .bmp
 * files load through HBitmap, and other files load through the AWT Toolkit.
 */
package cn.com.lanreno.framework;

import cn.com.lanreno.processor.HBitmap;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.zip.GZIPInputStream;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class HChooserPreviewer extends JPanel {

    private Image previewImage = null;
    private JCheckBox checkDoPreview = new JCheckBox(HApplication.getInstance().
        getResourceString("HApplication.ChooserDialog.DoPreview"));

    public HChooserPreviewer() {
        super();
        setLayout(new BorderLayout());
        
        // Draws the preview at the top-left, scaled to fit the panel. Nothing is drawn until the
        // image reports a positive width and height, which a Toolkit image may not do while it is
        // still loading.
        JPanel p = new JPanel() {
            public void paintComponent(Graphics g) {
                super.paintComponent(g);
                if (previewImage != null) {
                    int imageWidth = previewImage.getWidth(this);
                    int imageHeight = previewImage.getHeight(this);
                    if (imageWidth > 0 && imageHeight > 0) {
                        // The Dimension is borrowed from a pool and handed back after drawing, so
                        // no reference to it may be kept.
                        Dimension imageSize = HObjectPool.getDimension();
                        imageSize.setSize(imageWidth, imageHeight);
                        Dimension showSize = HUtilities.getConstraintImageSize(imageSize, getSize());
                        g.drawImage(previewImage, 0, 0, showSize.width, showSize.height, this);
                        HObjectPool.releaseDimension(imageSize);
                    }
                }                
            }
        };
        p.setPreferredSize(HPlatformFactory.getInstance().getChooserPreviewerPrefSize());
        p.setBorder(BorderFactory.createEtchedBorder());
        add(p, BorderLayout.CENTER);
        
        // If no preference is stored, the checkbox keeps its default unselected state.
        Boolean b = (Boolean)HPreference.getInstance().get("HChooserPreviewer.DoPreview");
        if (b != null)
            checkDoPreview.setSelected(b);
        add(checkDoPreview, BorderLayout.SOUTH);
    }
    
    /**
     * Any failure while loading clears the preview instead of throwing. An unrecognized or
     * unreadable file therefore just shows an empty panel.
     */
    public void browseDocument(String file) {
        if (checkDoPreview.isSelected()) {
            String ext = HUtilities.getFileExtension(file);
            try {
                if (ext.equals("mjb")) {
                    HDocument doc;
                    try (FileInputStream fin = new FileInputStream(file)) {
                        ObjectInputStream in = new ObjectInputStream(
                            new GZIPInputStream(fin));
                        // The filter restricts which classes the stream may create while reading
                        // the document.
                        in.setObjectInputFilter(HDocument.FILE_FILTER);
                        doc = (HDocument)in.readObject();
                        in.close();
                    }
                    
                    Dimension d = doc.getSize();
                    // The view is set to the document's own size and the image is created at that
                    // size, so the full document rectangle is drawn into it unscaled. The panel
                    // scales it later.
                    doc.setViewSize(d, false);
                    previewImage = createImage(d.width, d.height);
                    doc.drawOn(previewImage.getGraphics(), d.width, d.height, new Rectangle(d));
                    doc = null;
                } else if (ext.equals("bmp")) {
                    previewImage = HBitmap.loadFile(file);
                } else
                    previewImage = Toolkit.getDefaultToolkit().createImage(file);
            } catch (Exception e) {
                previewImage = null;
                repaint();
            }
        } else
            previewImage = null;
        // Repaints on every path, so switching the checkbox off clears the panel on the next
        // browse.
        repaint();
    }
    
    public void release() {
        // Saves the checkbox state for the next chooser session.
        HPreference.getInstance().put("HChooserPreviewer.DoPreview", new Boolean(checkDoPreview.isSelected()));
    }
}
