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
     *  @param sublangIndex subLanguage index
     */
    JMenuItem[] createMenuItem(int sublangIndex);

    /** Create HToolButtons for one or more toolbar.
     *  @param sublangIndex subLanguage index
     */
    JButton[] createToolButton(int sublangIndex);
    
    /** Create HPaletteButton buttons for one or more palettes.
     *  @param sublangIndex subLanguage index
     */
    JToggleButton[] createPaletteButton(int sublangIndex);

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
