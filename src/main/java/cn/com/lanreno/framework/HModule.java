package cn.com.lanreno.framework;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;

/** HModule interface defines the interface of a set of classes which together
 *  implements one or more related functions.
 */
public interface HModule
{
    /** Create HMenuItems for one or more menu.
     *  @param group the menu group, one of the HApplication ..._GROUP values
     */
    JMenuItem[] createMenuItem(int group);

    /** Create HToolButtons for one or more toolbar.
     *  @param group the menu group, one of the HApplication ..._GROUP values
     */
    JButton[] createToolButton(int group);
    
    /** Create HPaletteButton buttons for one or more palettes.
     *  @param group the menu group, one of the HApplication ..._GROUP values
     */
    JToggleButton[] createPaletteButton(int group);

    /** Register new HWindows.
     */
    HWindow[] registerWindow();

    /** Return if this module can be released. If the module is the only one
     *  which can process this kind of files, it can't be released. */
    boolean canRelease();

    /** Close this module and release all system resouces. */
    void release();
    
    /** Update this module. */
    void update();
}
