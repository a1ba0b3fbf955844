package cn.com.lanreno.framework;

/** 
 *  The null tool which does not respond to any action.
 */

public class HNullTool extends HDrawTool
{
    /**
     * Every mouse handler returns false, so no event is ever reported handled by this tool.
     */
    public HNullTool() {
        super();
    }

    /** Respond to left mouse button press. */
    public boolean onLButtonDown(HDocument doc, int keyMask, HPlatformFactory.HPoint pnt)
    {
        return false;
    }

    /** Respond to mouse drag. */
    public boolean onMouseDrag(HDocument doc, int keyMask, HPlatformFactory.HPoint pnt)
    {
        return false;
    }

    /** Respond to mouse move. */
    public boolean onMouseMove(HDocument doc, int keyMask, HPlatformFactory.HPoint pnt)
    {
        // The cursor is still set so this tool's cursor shows over the document.
        doc.setCursor(cursor);
        return false;
    }

    /** Respond to left mouse button up. */
    public boolean onLButtonUp(HDocument doc, int keyMask, HPlatformFactory.HPoint pnt)
    {
        return false;
    }

    /** Respond to left mouse button double click. */
    public boolean onLButtonDblClick(HDocument doc, int keyMask)
    {
        return false;
    }

    /** Respond to right mouse button. */
    public boolean onRButtonDown(HDocument doc, int keyMask, HPlatformFactory.HPoint pnt)
    {
        // override HDrawTool
        return false;
    }
    
    /** Respond to key pressed. */
    public boolean onKeyPressed(HDocument doc, int keyMask,
    		int keyCode, char keyChar)
    {
        // override HDrawTool
    	return false;
    }
}
