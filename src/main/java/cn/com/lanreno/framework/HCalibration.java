/*
 * Maps pixel lengths to real lengths on each axis, with a length unit and a matching area unit.
 * getProportionX and getProportionY divide actual by pixel length to give real units per pixel.
 * Units are the localized strings in LENGTH_UNIT, so all unit checks compare that text.
 * changeLengthUnit rescales the actual lengths and then calls setLengthUnit, which only relabels
 * the unit and picks the matching area unit. Every instance field is transient and is serialized
 * by hand in a fixed order.
 */
package cn.com.lanreno.framework;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * HCalibration maintains three properties:
 * <br>
 * * pixel length of the image.
 * <br>
 * * actual length corresponding to the pixel length
 * <br>
 * * unit of actual length
 * <br>
 * It can calculate true proportion of horizontal axis against vertical axis, according to that the corresponding
 * <br>
 * relations are linked between pixel and actual length.
 */
public class HCalibration implements Cloneable,Serializable {

    private static final long serialVersionUID = 1973121402L;

    /**
     * These indexes are shared by LENGTH_UNIT and AREA_UNIT. Both arrays must keep the same order,
     * because setLengthUnit uses the length unit's index to pick the area unit.
     */
    public static final int LENGTH_UNIT_PIXEL = 0;
    public static final int LENGTH_UNIT_UM = 1;
    public static final int LENGTH_UNIT_MM = 2;
    public static final int LENGTH_UNIT_INCH = 3;
    /**
     * Filled from HApplication resource strings when the class is initialized. HApplication must
     * therefore be able to supply these strings before HCalibration is first used.
     */
    public static final String[] LENGTH_UNIT =
        {HApplication.getInstance().getResourceString("HCalibration.LengthUnit.Pixel"),
         HApplication.getInstance().getResourceString("HCalibration.LengthUnit.um"),
         HApplication.getInstance().getResourceString("HCalibration.LengthUnit.mm"),
         HApplication.getInstance().getResourceString("HCalibration.LengthUnit.inch")};
    private static final String[] AREA_UNIT =
        {HApplication.getInstance().getResourceString("HCalibration.AreaUnit.Pixel"),
         HApplication.getInstance().getResourceString("HCalibration.AreaUnit.um"),
         HApplication.getInstance().getResourceString("HCalibration.AreaUnit.mm"),
         HApplication.getInstance().getResourceString("HCalibration.AreaUnit.inch")};

    /**
     * None of these transient fields is handled by default serialization; writeObject and
     * readObject carry them explicitly.
     */
    private transient String label;

    // pixel length
    private transient int imageLengthX;
    private transient int imageLengthY;

    // actual length corresponding to the pixel length
    private transient double actualLengthX;
    private transient double actualLengthY;
    private transient String lengthUnit;
    private transient String areaUnit;
    private transient boolean isCalibrated;
    
    /**
     * The defaults map 1 pixel to 1 pixel unit, so both proportions are 1.0 and the calibration
     * starts uncalibrated.
     */
    public HCalibration() {
        label = HApplication.getInstance().getResourceString("HCalibration.DefaultLabel");
        imageLengthX = 1;
        imageLengthY = 1;
        actualLengthX = 1;
        actualLengthY = 1;
        lengthUnit = LENGTH_UNIT[LENGTH_UNIT_PIXEL];
        areaUnit = AREA_UNIT[LENGTH_UNIT_PIXEL];
        isCalibrated = false;
    }
    
    public String getLabel() {
        return label;
    }

    public void setLabel(String l) {
        label = l;
    }
    
    public int getImageLengthX() {
        return imageLengthX;
    }
    
    public void setImageLengthX(int x) {
        // Values of zero or less are silently ignored. This keeps the divisor in getProportionX
        // positive when the length is set through this method.
        if (x > 0)
            imageLengthX = x;
    }

    public int getImageLengthY() {
        return imageLengthY;
    }
    
    public void setImageLengthY(int y) {
        if (y > 0)
            imageLengthY = y;
    }

    public double getActualLengthX() {
        return actualLengthX;
    }
    
    public void setActualLengthX(double x) {
        // Values of zero or less are ignored, so proportions set through here stay positive.
        if (x > 0)
            actualLengthX = x;
    }

    public double getActualLengthY() {
        return actualLengthY;
    }
    
    public void setActualLengthY(double y) {
        if (y > 0)
            actualLengthY = y;
    }
    
    public String getLengthUnit() {
        return lengthUnit;
    }
    
    public void setLengthUnit(String u) {
        // Setting the current unit again leaves the area unit untouched. A unit string found in no
        // LENGTH_UNIT entry gets the pixel area unit. For example, the mm text matches index 2 and
        // selects AREA_UNIT[2].
        if (!lengthUnit.equals(u)) {
            lengthUnit = u;
            areaUnit = AREA_UNIT[LENGTH_UNIT_PIXEL];
            for (int i = 0; i < LENGTH_UNIT.length; i++) {
                if (LENGTH_UNIT[i].equals(lengthUnit)) {
                    areaUnit = AREA_UNIT[i];
                    break;
                }
            }
        }
    }

    public String getAreaUnit() {
        return areaUnit;
    }

    /**
     * Unlike setLengthUnit, this converts the stored actual lengths so the same physical span is
     * kept in the new unit.
     */
    public void changeLengthUnit(String u) {
        if (lengthUnit.equals(u))
            return;

        // The factor is how many old units make one new unit, and the actual lengths are divided
        // by it. For example, 5000 um to mm divides by 1000, giving 5 mm. Inch to um divides by
        // 3.937e-05, giving 25400 um per inch. Any change to or from pixel leaves the factor at 1,
        // so only the label changes.
        double factor = 1;
        if (lengthUnit.equals(LENGTH_UNIT[LENGTH_UNIT_UM])) {
            if (u.equals(LENGTH_UNIT[LENGTH_UNIT_MM]))
                factor = 1000;
            else if (u.equals(LENGTH_UNIT[LENGTH_UNIT_INCH]))
                factor = 25400;
        } else if (lengthUnit.equals(LENGTH_UNIT[LENGTH_UNIT_MM])) {
            if (u.equals(LENGTH_UNIT[LENGTH_UNIT_UM]))
                factor = 1 / 1000.0;
            else if (u.equals(LENGTH_UNIT[LENGTH_UNIT_INCH]))
                factor = 25.4;
        } else if (lengthUnit.equals(LENGTH_UNIT[LENGTH_UNIT_INCH])) {
            if (u.equals(LENGTH_UNIT[LENGTH_UNIT_UM]))
                factor = 3.9370078740157485e-05;
            else if (u.equals(LENGTH_UNIT[LENGTH_UNIT_MM]))
                factor = 0.03937007874015748;
        }
        // The lengths go through the setters; a positive length divided by a positive factor stays
        // positive, so they accept it.
        setActualLengthX(getActualLengthX() / factor);
        setActualLengthY(getActualLengthY() / factor);
        // The unit is changed last because the factor selection above compares against the old
        // unit. This call also updates the area unit.
        setLengthUnit(u);
    }
    
    public boolean isCalibrated() {
        return isCalibrated;
    }
    
    public void setCalibrated(boolean b) {
        isCalibrated = b;
    }

    /**
     * Gives real units per pixel. For example, 100 pixels spanning 50 um gives 0.5 um per pixel.
     */
    public double getProportionX() {
        return actualLengthX / imageLengthX;
    }

    public double getProportionY() {
        return actualLengthY / imageLengthY;
    }

    /**
     * Reads the integer in front of " X " in the label. For example, "40 X objective" gives 40. It
     * returns 0 when " X " is absent or at the very start, or when the prefix is not an integer.
     */
    public int getLensMultiple() {
        int ret = 0;
        int i = label.indexOf(" X ");
        if (i > 0) {
            String s = label.substring(0, i);
            try {
                ret = Integer.parseInt(s);
            } catch (Exception e) {}
        }
        return ret;
    }
    
    /**
     * super.clone already copies every field, because the class implements Cloneable. The setters
     * then reassign the same values. setLengthUnit sees an equal unit and leaves the copied
     * areaUnit as it is.
     */
    public Object clone() {
        HCalibration obj = null;
        try{
           obj = (HCalibration)super.clone();
           obj.setLabel(getLabel());
           obj.setImageLengthX(getImageLengthX());
           obj.setImageLengthY(getImageLengthY());
           obj.setActualLengthX(getActualLengthX());
           obj.setActualLengthY(getActualLengthY());
           obj.setLengthUnit(getLengthUnit());
           obj.setCalibrated(isCalibrated());
        }catch(CloneNotSupportedException e) {} 
        return obj;
    }
    
    public String toString() {
        return label;
    }
    
    /**
     * Must read in exactly the order writeObject writes, because the values are raw, untagged
     * stream entries.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        label = (String)in.readObject();
        imageLengthX = in.readInt();
        imageLengthY = in.readInt();
        actualLengthX = in.readDouble();
        actualLengthY = in.readDouble();
        lengthUnit = (String)in.readObject();
        areaUnit = (String)in.readObject();
        isCalibrated = in.readBoolean();
    }

    /**
     * defaultWriteObject writes no instance data here, since all fields are transient. The
     * explicit writes below form the whole stored state.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(label);
        out.writeInt(imageLengthX);
        out.writeInt(imageLengthY);
        out.writeDouble(actualLengthX);
        out.writeDouble(actualLengthY);
        out.writeObject(lengthUnit);
        out.writeObject(areaUnit);
        out.writeBoolean(isCalibrated);
    }
}
