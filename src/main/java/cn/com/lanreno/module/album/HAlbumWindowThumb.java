/*
 * Provides a thumbnail for one open document window: its label is the window title, its image is
 * scaled from the document's original image, and a double-click shows the window again. Each use
 * checks the window against the application's window list. Once the window is gone, the thumb
 * drops its reference, clears thumbImage and removes itself from its parent panel.
 */
package cn.com.lanreno.module.album;

import cn.com.lanreno.framework.HApplication;
import cn.com.lanreno.framework.HDocumentWindow;
import cn.com.lanreno.framework.HUtilities;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * HAlbumWindowThumb
 */
class HAlbumWindowThumb extends HAlbumThumb {
    protected HAlbumWindowThumb(HDocumentWindow win) {
        super();

        thumbLabel.setText(win.getTitle());
        thumbCanvas.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                if (evt.getClickCount() == 2) {
                    // Only act while the window is still open
                    if (thumbWindow != null && !isWindowClosed()) {
                        thumbWindow.setVisible(true);
                    }
                }
            }
        });

        thumbWindow = win;
    }

    @Override
    protected Image createThumbImage() {
        Image ret = null;

        if (!isWindowClosed()) {
            // The document size is fitted into the canvas's current size, so the thumb image keeps
            // the document's proportions.
            Dimension d = HUtilities.getConstraintImageSize(
                    thumbWindow.getHDocument().getSize(),
                    thumbCanvas.getSize());
            ret = thumbWindow.getHDocument().getOriginalImage()
                    .getScaledInstance(d.width, d.height, Image.SCALE_FAST);
        }

        return ret;
    }

    /**
     * Window is a closable object, may be invalid anytime.
     * 
     * @return Return true if the given HDocumentWindow object has closed,
     *         otherwise return false.
     */
    private boolean isWindowClosed() {
        // A null thumbWindow counts as closed.
        boolean ret = true;

        if (thumbWindow != null) {
            ArrayList<HDocumentWindow> windows = HApplication.getInstance().getHDocumentWindowList();
            if (windows.contains(thumbWindow)) {
                ret = false;
            } else {
                // After the window leaves the list the reference is dropped, so later checks skip
                // the list lookup.
                thumbWindow = null;
            }
        }

        if (ret) {
            thumbImage = null;
            // getParent may be null after an earlier removal, or may not be a JPanel. Either
            // exception is swallowed.
            try {
                JPanel panel = (JPanel) getParent();
                panel.remove(this);
                panel.revalidate();
                panel.repaint();
            } catch (Exception e) {
            } // Nothing to do
        }

        return ret;
    }

    /**
     * @see HAlbumThumb#checkThumbIsValid()
     */
    @Override
    protected void checkThumbIsValid() {
        isWindowClosed();
    }

    private HDocumentWindow thumbWindow = null;
}
