package cn.com.lanreno.framework;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

/**
 * A HPlatformFactory provides separation and gaurd between the ImageSj  
 * application and different user interface. It consists of a number of methods
 * for the ImageSj application to interact with the hosting system, such as 
 * file operations and input/output devices.<br>
 * 
 * Most of methods provided in this class are platform dependent therefore 
 * they are implemented in specific implementations of this class.
 */
public abstract class HPlatformFactory
{
    /**
     * This class extends the java.awt.Point class with double type parameters
     * to ImageSj coordinates.
     */
    public static class HPoint extends Point
    {
        private static final long serialVersionUID = 1973121405L;
        
        public HPoint()
        {
            super();
        }
        
        public HPoint(int x, int y)
        {
            super(x, y);
        }
        
        public HPoint(double x, double y)
        {
            // The casts drop the fraction toward zero, so (2.7, -2.7) becomes (2, -2).
            super((int)x, (int)y);
        }
        
        public HPoint(HPoint p)
        {
            super(p.x, p.y);
        }
    }
    
    /**
     * This class extends the java.awt.Rectangle class with double type parameters
     * to ImageSj coordinates. It also has more functions than the super class.
     */
    public static class HRectangle extends Rectangle
    {
        private static final long serialVersionUID = 1973121406L;
        
        public HRectangle()
        {
            super();
        }
        
        public HRectangle(int x, int y, int width, int height)
        {
            super(x, y, width, height);
        }
        
        public HRectangle(double x, double y, double width, double height)
        {
            // Every value is cut toward zero, so (1.9, 0.5, 3.9, 2.2) becomes (1, 0, 3, 2).
            super((int)x, (int)y, (int)width, (int)height);
        }
        
        public HRectangle(HRectangle r)
        {
            super(r.x, r.y, r.width, r.height);
        }
        
        public boolean contains(double x, double y)
        {
            // A negative width or height is allowed. The box is rebuilt from its corner values
            // first, so x=10, width=-4 covers 6..10. Both edges count as inside.
            double x1 = Math.min(this.x, this.x+width);
            double y1 = Math.min(this.y, this.y+height);
            double x2 = x1+Math.abs(width);
            double y2 = y1+Math.abs(height);
            if (x1 <= x && x <= x2 && y1 <= y && y <= y2) return true;
            else return false;
        }
        
        /**
         * Checks whether or not this HRectangle contains
         * the point at the specified location <code>(x,y)</code>.
         * @param  x,y  the specified coordinates
         * @return      <code>true</code> if the point
         *                  (<i>x</i>,&nbsp;<i>y</i>) is inside this
         *                  <code>HRectangle</code>;
         *                  <code>false</code> otherwise.
         */
        public boolean contains(int x, int y)
        {
            return contains((double)x, (double)y);
        }
        
        /**
         * Returns true if this HRectangle intersects the specified
         * HRectangle.
         */
        public boolean intersects(HRectangle r)
        {
            // Both rectangles are turned into boxes with positive size. They count as meeting when
            // the overlap is empty but not negative, so boxes that only touch at an edge or corner
            // return true.
            double tx1 = Math.min(x, x+width);
            double ty1 = Math.min(y, y+height);
            double tx2 = tx1+Math.abs(width);
            double ty2 = ty1+Math.abs(height);

            double rx1 = Math.min(r.x, r.x+r.width);
            double ry1 = Math.min(r.y, r.y+r.height);
            double rx2 = rx1+Math.abs(r.width);
            double ry2 = ry1+Math.abs(r.height);
    
            tx1 = Math.max(tx1, rx1);
            ty1 = Math.max(ty1, ry1);
            tx2 = Math.min(tx2, rx2);
            ty2 = Math.min(ty2, ry2);
    
            if (tx1 <= tx2 && ty1 <= ty2) return true;
            else return false;
        }

        /**
         * Returns a bounding box that contains both this
         * rectangle and the specified rectangle.
         *
         * @param r The specified rectangle.
         * @return The bounding box.
         */
        public HRectangle union(HRectangle r) 
        {
            // The result always has a width and height of zero or more, even when either input has
            // a negative one.
            double tx1 = Math.min(x, x+width);
            double ty1 = Math.min(y, y+height);
            double tx2 = tx1+Math.abs(width);
            double ty2 = ty1+Math.abs(height);
            
            double rx1 = Math.min(r.x, r.x+r.width);
            double ry1 = Math.min(r.y, r.y+r.height);
            double rx2 = rx1+Math.abs(r.width);
            double ry2 = ry1+Math.abs(r.height);
            
            tx1 = Math.min(tx1, rx1);
            ty1 = Math.min(ty1, ry1);
            tx2 = Math.max(tx2, rx2);
            ty2 = Math.max(ty2, ry2);
            return new HRectangle(tx1, ty1, tx2-tx1, ty2-ty1);
        }
    }
    
    /**
     * The flag is static, so it changes the clipping of every factory instance at once.
     */
    public static void setTransformClip(boolean clip)
    {
        transformClip = clip;
    }
    
    /**
     * Once an instance has been made, this always returns the same HLinuxFactory.
     */
    public static HPlatformFactory getInstance()
    {
        if (instance == null)
        {
            instance = new HLinuxFactory();
        }
        return instance;
    }
    
    public abstract JTabbedPane createJTabbedPane();
    
    public abstract JToolBar createJToolBar();
    
    public abstract Cursor createMeasureToolCursor();
    
    public abstract Dimension getChooserPreviewerPrefSize();
    
    public abstract String[] getAvailableFontFamilyNames();
    
    public abstract File[] showFileOpenChooser(boolean multiSelect);
    
    public abstract File showVideoSaveChooser();
    
    public abstract File showFileSaveChooser(String ext);
    
    public abstract File showFolderOpenChooser();
    
    
    public abstract void transformImage2Annotation(HDocument doc, Point src, HPoint dst);
    
    public abstract void transformAnnotation2Image(HDocument doc, HPoint src, Point dst);
    
    public void transformImage2Canvas(HDocument doc, int width, int height, Point src, Point dst)
    {
        Dimension vsize = doc.getViewSize();
        Dimension size = doc.getSize();
        // If the canvas is wider than the view, the view is centered with a margin of t/2 on the
        // left. Example: size.width=1000, vsize.width=500, width=700 gives t=200, and src.x=400
        // maps to 100+200=300. Adding 0.5 before the cast rounds results that are not negative.
        int t = 0;
        if (width <= vsize.width)
        {
            dst.x = (int)(((double)src.x/size.width)*vsize.width+0.5);
            if (transformClip) dst.x = HUtilities.clamp(dst.x, 0, width);
        }
        else
        {
            t = width-vsize.width;
            dst.x = (int)(t/2.0+((double)src.x/size.width)*vsize.width+0.5);
            if (transformClip)
            {
                // The integer halving rounds down, so an odd margin of 201 clips to
                // 100..width-100, while the point was shifted by 100.5.
                t = t/2;
                dst.x = HUtilities.clamp(dst.x, t, width-t);
            }
        }
        if (height <= vsize.height)
        {
            dst.y = (int)(((double)src.y/size.height)*vsize.height+0.5);
            if (transformClip) dst.y = HUtilities.clamp(dst.y, 0, height);
        }
        else
        {
            t = height-vsize.height;
            dst.y = (int)(t/2.0+((double)src.y/size.height)*vsize.height+0.5);
            if (transformClip)
            {
                t = t/2;
                dst.y = HUtilities.clamp(dst.y, t, height-t);
            }
        }
    }
    
    /**
     * This is the reverse of transformImage2Canvas. Example: width=700, vsize.width=500,
     * size.width=1000, src.x=300 gives (300-100)/500*1000 = 400. Clipping limits the result to the
     * image size, not to the view.
     */
    public void transformCanvas2Image(HDocument doc, int width, int height, Point src, Point dst)
    {
        Dimension vsize = doc.getViewSize();
        Dimension size = doc.getSize();
        if (width <= vsize.width)
            dst.x = (int)(((double)src.x/vsize.width)*size.width+0.5);
        else
            dst.x = (int)((src.x-(width-vsize.width)/2.0)/vsize.width*size.width+0.5);
        if (height <= vsize.height)
            dst.y = (int)(((double)src.y/vsize.height)*size.height+0.5);
        else
            dst.y = (int)((src.y-(height-vsize.height)/2.0)/vsize.height*size.height+0.5);
        if (transformClip)
        {
            dst.x = HUtilities.clamp(dst.x, 0, size.width);
            dst.y = HUtilities.clamp(dst.y, 0, size.height);
        }
    }
    
    public abstract void transformAnnotation2Canvas(HDocument doc, int width, int height, HPoint src, Point dst);
    
    public abstract void transformCanvas2Annotation(HDocument doc, int width, int height, Point src, HPoint dst);
    
    public Rectangle getWindowBounds(JFrame w)
    {
        return w.getBounds();
    }
    
    public Point getWindowLocation(JFrame w)
    {
        return w.getLocation();
    }
    
    private static HPlatformFactory instance = null;
    
    /**
     * Clipping is on until setTransformClip(false) is called.
     */
    protected static boolean transformClip = true;
}
