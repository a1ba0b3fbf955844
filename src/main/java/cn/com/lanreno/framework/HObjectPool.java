/*
 * Keeps fixed pools of reusable Dimension, Point, HPoint, Rectangle and HRectangle objects, plus
 * one shared StringBuffer. Each pool pairs an object array with a boolean in-use array of the same
 * index. A get method takes the first free slot, zeroes it and marks it in use; the matching
 * release finds the slot by identity and frees it. When a pool is full, a message is printed and a
 * new unpooled object is returned. All state is static and the methods use no locking.
 */
package cn.com.lanreno.framework;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/** Store a pool of some commonly used objects to save memory.
 *  If the object is used, call the method in the form of getXX()
 *  to get the object. If the object won't be needed any more,
 *  call the method in the form of releaseXX() to let the object
 *  be reused later.
 */ 

public class HObjectPool
{
    // The number of pooled objects of each type.
    private static final int POOL_SIZE          = 30;
    
    /**
     * Invariant: poolDimension[i] has been handed out and not yet released exactly when
     * poolDimensionRef[i] is true. The same pairing holds for each of the other four pools.
     */
    private static Dimension[]      poolDimension    = new Dimension[POOL_SIZE];
    private static boolean[]        poolDimensionRef = new boolean[POOL_SIZE];
    private static HPlatformFactory.HPoint[]     poolHPoint       = new HPlatformFactory.HPoint[POOL_SIZE];
    private static boolean[]        poolHPointRef    = new boolean[POOL_SIZE];
    private static Point[]          poolPoint        = new Point[POOL_SIZE];
    private static boolean[]        poolPointRef     = new boolean[POOL_SIZE];
    private static HPlatformFactory.HRectangle[] poolHRectangle   = new HPlatformFactory.HRectangle[POOL_SIZE];
    private static boolean[]        poolHRectangleRef= new boolean[POOL_SIZE];
    private static Rectangle[]     poolRectangle     = new Rectangle[POOL_SIZE];
    private static boolean[]        poolRectangleRef = new boolean[POOL_SIZE];

    /**
     * One shared buffer for all callers; 256 is only its initial capacity, and it grows as needed.
     */
    private static StringBuffer strBuf      = new StringBuffer(256);
    
    static {
        int i = 0;
        // All five pools of POOL_SIZE objects (150 in total) are created once at class load, so
        // get methods allocate only when a pool is exhausted.
        for (i=0; i<POOL_SIZE; i++) {
            poolDimension[i]    = new Dimension();
            poolHPoint[i]       = new HPlatformFactory.HPoint();
            poolPoint[i]        = new Point();
            poolHRectangle[i]   = new HPlatformFactory.HRectangle();
            poolRectangle[i]    = new Rectangle();          
        }
    }

    public static Dimension getDimension() {
        for (int i=0; i<POOL_SIZE; i++) {
            if (!poolDimensionRef[i]) {
                // Zeroing here means a caller never sees values left by the previous user of the
                // slot.
                poolDimension[i].width = poolDimension[i].height = 0;
                poolDimensionRef[i] = true;
                return poolDimension[i];
            }
        }
        // pool is too small
        System.out.println("Dimension pool too small");
        // The fallback object is not stored in the array. Releasing it later matches no slot and
        // does nothing, leaving it to the garbage collector.
        return new Dimension();
    }

    public static void releaseDimension(Dimension d) {
        for (int i=0; i<POOL_SIZE; i++) {
            // Identity comparison is used because several pooled objects can hold equal values,
            // for example all zeros; equals would free the wrong slot.
            if (poolDimension[i] == d) {
                poolDimensionRef[i] = false;
                break;
            }
        }
    }

    public static HPlatformFactory.HPoint getHPoint() {
        for (int i=0; i<POOL_SIZE; i++) {
            if (!poolHPointRef[i]) {
                // Each slot is searched from index 0, so the lowest free slot is always handed out
                // first.
                poolHPoint[i].x = poolHPoint[i].y = 0;
                poolHPointRef[i] = true;
                return poolHPoint[i];
            }
        }
        // pool is too small
        System.out.println("HPoint pool too small");
        return new HPlatformFactory.HPoint();
    }

    public static void releaseHPoint(HPlatformFactory.HPoint pnt) {
        for (int i=0; i<POOL_SIZE; i++) {
            // Releasing the same object twice just clears an already-false flag. Releasing an
            // object still in use elsewhere would let it be handed out again.
            if (poolHPoint[i] == pnt) {
                poolHPointRef[i] = false;
                break;
            }
        }
    }
    
    public static Point getPoint() {
        for (int i=0; i<POOL_SIZE; i++) {
            if (!poolPointRef[i]) {
                poolPoint[i].x = poolPoint[i].y = 0;
                poolPointRef[i] = true;
                return poolPoint[i];
            }
        }
        // pool is too small
        System.out.println("Point pool too small");
        return new Point();
    }

    public static void releasePoint(Point pnt) {
        for (int i=0; i<POOL_SIZE; i++) {
            if (poolPoint[i] == pnt) {
                poolPointRef[i] = false;
                break;
            }
        }
    }

    public static HPlatformFactory.HRectangle getHRectangle() {
        for (int i=0; i<POOL_SIZE; i++) {
            if (!poolHRectangleRef[i]) {
                // Both the origin and the size are cleared, so a reused rectangle starts empty at
                // (0,0).
                poolHRectangle[i].x = poolHRectangle[i].y = 0;
                poolHRectangle[i].width = poolHRectangle[i].height = 0;
                poolHRectangleRef[i] = true;
                return poolHRectangle[i];
            }
        }
        // pool is too small
        System.out.println("HRectangle pool too small");
        return new HPlatformFactory.HRectangle();
    }
    
    public static void releaseHRectangle(HPlatformFactory.HRectangle r) {
        for (int i=0; i<POOL_SIZE; i++) {
            if (poolHRectangle[i] == r) {
                poolHRectangleRef[i] = false;
                break;
            }
        }
    }

    public static Rectangle getRectangle() {
        for (int i=0; i<POOL_SIZE; i++) {
            if (!poolRectangleRef[i]) {
                poolRectangle[i].x = poolRectangle[i].y = 0;
                poolRectangle[i].width = poolRectangle[i].height = 0;
                poolRectangleRef[i] = true;
                return poolRectangle[i];
            }
        }
        // pool is too small
        System.out.println("Rectangle pool too small");
        // As with the other pools, this object lives outside the pool and is never reused.
        return new Rectangle();
    }
    
    public static void releaseRectangle(Rectangle r) {
        for (int i=0; i<POOL_SIZE; i++) {
            if (poolRectangle[i] == r) {
                poolRectangleRef[i] = false;
                break;
            }
        }
    }

    public static StringBuffer getStringBuffer() {
        // Every call returns the same instance after emptying it, so a second call erases text an
        // earlier caller may still be building.
        strBuf.setLength(0);
        return strBuf;
    }

    // No one can instantiate HObjectPool
    private HObjectPool() {}
}
