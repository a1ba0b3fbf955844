/*
 * Adds a capture entry to the File menu and the File toolbar group and turns a finished capture
 * into a new document window. The menu item and the toolbar button each get their own listener,
 * but both share the module's single capturer field: the first click creates the capturer and
 * every click shows it. While that capturer reports it is recording, the module refuses to be
 * released. The two captureComplete overloads open the result either from a saved file or from an
 * in-memory image.
 */
package cn.com.lanreno.module.capture;

import cn.com.lanreno.framework.HApplication;
import cn.com.lanreno.framework.HCommand;
import cn.com.lanreno.framework.HDocumentWindow;
import cn.com.lanreno.framework.HModule;
import cn.com.lanreno.framework.HUtilities;
import cn.com.lanreno.framework.HWindow;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;

public class HCaptureModule implements HModule {

	/**
	 * Created on the first getInstance call; the private constructor keeps it the only instance.
	 */
	static private HCaptureModule instance = null;

	/**
	 * Null until the first click succeeds in creating a device, and again after creation fails, so
	 * a later click retries.
	 */
	private HCapturer capturer = null;

	static public HCaptureModule getInstance() {
		if (instance == null) {
			instance = new HCaptureModule();
		}
		return instance;
	}

	private HCaptureModule() {
	}

	@Override
	public JMenuItem[] createMenuItem(int group) {
		JMenuItem[] ret = null;
		// Only the File group gets an item. Every other group gets null, not an empty array.
		if (group == HApplication.FILE_GROUP) {
			ret = new JMenuItem[1];
			ret[0] = new JMenuItem(
					HApplication
							.getInstance()
							.getResourceString(
									"HCaptureModule.MenuItem.DSCapture"),
					HApplication
							.getInstance()
							.getResourceString(
									"HCaptureModule.MenuItemMnemonic.DSCapture")
							.charAt(0));
			// The path is resolved relative to this class's package, and the same icon is used by
			// the toolbar button.
			ImageIcon icon = new ImageIcon(getClass().getResource(
					"res/ds_capture.gif"));
			ret[0].setIcon(icon);
			ret[0].addActionListener(new HActionCaptureListener());
		} else {
			ret = null;
		}
		return ret;
	}

	@Override
	public JButton[] createToolButton(int group) {
		JButton[] ret = null;
		// As with the menu, only the File group gets a button; other groups get null.
		if (group == HApplication.FILE_GROUP) {
			ret = new JButton[1];
			ImageIcon icon = new ImageIcon(getClass().getResource(
					"res/ds_capture.gif"));
			ret[0] = new JButton(icon);
			ret[0].setToolTipText(HApplication
					.getInstance()
					.getResourceString("HCaptureModule.ButtonTip.DSCapture"));
			ret[0].addActionListener(new HActionCaptureListener());
		} else {
			ret = null;
		}
		return ret;
	}

	@Override
	public JToggleButton[] createPaletteButton(int group) {
		return null;
	}

	@Override
	public HWindow[] registerWindow() {
		return null;
	}

	@Override
	public boolean canRelease() {
		// With no capturer yet there is nothing recording, so release is allowed.
		if (capturer != null && capturer.isRecording()) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void release() {
		// Releases the device but keeps the reference, so a later click calls show on the same
		// object.
		if (capturer != null) {
			capturer.release();
		}
	}

	@Override
	public void update() {
	}

	private class HActionCaptureListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent evt) {
			if (capturer == null) {
				try {
					capturer = new MUCamCapture();
				} catch (RuntimeException e) {
					HUtilities.showError(HApplication.getInstance()
							.getResourceString("HMUCam.Msg.DeviceFailed"));
					capturer = null;
				}
			}
			if (capturer != null)
				capturer.show();
		}
	}

	/**
	 * Any exception while opening the file is reported with the generic capture-failed message; no
	 * window is added.
	 */
	protected void captureComplete(String fileName) {
		try {
			HDocumentWindow win = new HDocumentWindow(fileName);
			HApplication.getInstance().addHDocumentWindow(win);
			HApplication.getInstance().update();
		} catch (Exception e) {
			HUtilities
					.showError(HApplication
							.getInstance()
							.getResourceString(
									"HApplication.Exception.CaptureFailed"));
		}
	}

	protected void captureComplete(Image image) {
		try {
			// The window takes the image's own size, and the default name is advanced only after
			// the window is built, so a failed construction does not use up a name.
			HDocumentWindow win = new HDocumentWindow(HApplication
					.getInstance().getDefaultDocumentName(),
					image.getWidth(null), image.getHeight(null));
			HApplication.getInstance().createNextDefaultDocumentName();
			win.getHDocument().setOriginalImage(image);
			win.getHDocument().addCommandToHistroy(new HCommand() {
			});
			HApplication.getInstance().addHDocumentWindow(win);
		} catch (Exception e) {
			HUtilities
					.showError(HApplication
							.getInstance()
							.getResourceString(
									"HApplication.Exception.CaptureFailed"));
		}
	}

}
