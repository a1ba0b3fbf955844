/*
 * Adds the annotation feature to the application as a lazily created singleton module. Creating
 * the module creates one dropper tool and one annotation window, which shows itself at once. The
 * framework asks the module for menu items, tool buttons and palette buttons by group, and groups
 * the module does not serve get null. A window-group check box item shows and hides the window,
 * and update() clears that check box after the window closes, so the item must exist before
 * update() runs.
 */
package cn.com.lanreno.module.annotation;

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

/**
 * Annotation module
 */
public class HAnnotationModule implements HModule {
	/**
	 * Set by the first getInstance call; the window's close listener later reaches the module
	 * through it.
	 */
	private static HAnnotationModule instance = null;

	private HDropperAnnotationTool dropper = new HDropperAnnotationTool();
	private HAnnotationWindow window = new HAnnotationWindow();
	
	public static HAnnotationModule getInstance() {
		if (instance == null) {
			instance = new HAnnotationModule();
		}
		return instance;
	}

	protected HAnnotationWindow getWindow() {
		return window;
	}

	private HAnnotationModule() {
	}

	@SuppressWarnings("fallthrough")
	public JMenuItem[] createMenuItem(int group) {
		JMenuItem[] ret = null;
		switch (group) {
		case HApplication.WINDOW_GROUP:
			ret = new JMenuItem[1];
			// Kept in menuWindow so update() can clear the check mark; it starts in the window's
			// current visibility state.
			ret[0] = menuWindow = new JCheckBoxMenuItem(window.getTitle(),
					window.isVisible());
			ret[0].addActionListener(new HMenuWindowListener());
			break;
		default:
			ret = null;
		}
		return ret;
	}

	@SuppressWarnings("fallthrough")
	public JButton[] createToolButton(int group) {
		switch (group) {
		default:
			return null;
		}
	}

	@SuppressWarnings("fallthrough")
	public JToggleButton[] createPaletteButton(int group) {
		JToggleButton[] ret = null;
		switch (group) {
		case HApplication.ANNOTATION_GROUP:
			ret = new JToggleButton[1];
			ret[0] = new JToggleButton(new ImageIcon(getClass().getResource(
					"res/dropper.gif")));
			ret[0].setToolTipText(HApplication.getInstance().getResourceString(
					"HAnnotationModule.ButtonTip.Dropper"));
			// Only selection switches the active tool to the shared dropper; deselecting leaves
			// the active tool as it is.
			ret[0].addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent evt) {
					if (evt.getStateChange() == ItemEvent.SELECTED) {
						HApplication.getInstance().setActiveHDrawTool(dropper);
					}
				}
			});
			break;
		default:
			ret = null;
		}
		return ret;
	}

	public HWindow[] registerWindow() {
		return new HWindow[] { window };
	}

	public boolean canRelease() {
		return true;
	}

	public void release() {
		window.release();
	}

	public void update() {
		// Only unchecks the item: showing the window another way does not check it again.
		if (!window.isVisible())
			menuWindow.setSelected(false);
	}
	JCheckBoxMenuItem menuWindow = null;
	private class HMenuWindowListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			window.setVisible(((JCheckBoxMenuItem) e.getSource()).isSelected());
		}
	}
}
