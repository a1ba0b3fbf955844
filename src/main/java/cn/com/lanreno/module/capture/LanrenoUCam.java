/*
 * Wraps a native camera library through JNI, keeping one native handle found at construction and
 * passing it to each native call. The constructor finds and opens the camera and sizes a reusable
 * frame buffer. getFrame then fills that same buffer on every call until release frees the handle.
 * Settings calls return the native success flag, and range and ROI queries use one-element arrays
 * as out-parameters. Two static helpers run native routines directly on the backing bytes of BGR
 * images and skip other image types.
 */
package cn.com.lanreno.module.capture;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;

class LanrenoUCam {

	/**
	 * Zero means no camera was found or it was released; getFrame, release and toString check this
	 * value, but the other calls pass it to native code as is.
	 */
	private long cameraHandle = 0;
	/**
	 * Stays null when no camera is found.
	 */
	private byte[] frameBuf = null;
	
	static {
		// Runs once when the class is initialised, before any native method can be called; if the
		// library cannot be found, class initialisation fails with UnsatisfiedLinkError.
		System.loadLibrary("jmucam");
	}

	public LanrenoUCam() {
		this.cameraHandle = MUCam_findCamera();
		if (this.cameraHandle != 0) {
			// The camera is opened before binning and format are queried, and the result of open
			// is not checked.
			open();
			int cnt = MUCam_getBinningCount(this.cameraHandle);
			int[] w = new int[cnt];
			int[] h = new int[cnt];
			MUCam_getBinningList(this.cameraHandle, w, h);
			int fmt = MUCam_getFrameFormat(cameraHandle);
			// The buffer uses the first binning entry: one byte per pixel for monochrome, three
			// otherwise, so 1280x1024 needs 1,310,720 or 3,932,160 bytes.
			if (fmt == MUCAM_FORMAT_MONOCHROM) {
				frameBuf = new byte[w[0] * h[0]];
			} else {
				frameBuf = new byte[w[0] * h[0] * 3];
			}

		}
	}

	public void release() {
		if (this.cameraHandle != 0) {
			// Zeroing the handle makes a second release a no-op; after release, getFrame returns
			// null and toString reports no camera.
			MUCam_releaseCamera(this.cameraHandle);
			this.cameraHandle = 0;
		}
	}

	public boolean open() {
		return MUCam_openCamera(this.cameraHandle);
	}

	public void close() {
		MUCam_closeCamera(this.cameraHandle);
	}

	public String toString() {
		// A zero handle is reported without calling native code; other values map a model code to
		// a display label.
		if (this.cameraHandle == 0) {
			return "No Camera Found";
		} else {
			switch (MUCam_getType(this.cameraHandle)) {
			case MUCAM_TYPE_UNKNOWN:
				return "Unknown";
			case MUCAM_TYPE_MC1001:
				return "Lanreno 1.3MP";
			case MUCAM_TYPE_MC2001:
				return "Lanreno 2.0MP";
			case MUCAM_TYPE_MC3001:
				return "Lanreno 3.0MP";
			case MUCAM_TYPE_MC2001B:
				return "Lanreno 1.3MP  ";
			case MUCAM_TYPE_MC1002:
				return "Lanreno 1.3MP ";
			case MUCAM_TYPE_MC2002:
				return "Lanreno 2.0MP ";
			case MUCAM_TYPE_MA205:
				return "Lanreno CCD 205";
			case MUCAM_TYPE_MA285:
				return "Lanreno CCD 285";
			case MUCAM_TYPE_MA252:
				return "Lanreno CCD 252";
			case MUCAM_TYPE_MC5001:
				return "Lanreno 5.0MP";
			case MUCAM_TYPE_MC3111:
				return "Lanreno 1.3MP   ";
			case MUCAM_TYPE_MC3222:
				return "Lanreno 2.0MP  ";
			case MUCAM_TYPE_MC3022:
				return "Lanreno 2.0MP   ";
			case MUCAM_TYPE_SWIFT_MC1002:
				return "SwiftCam 1.3MP";
			default:
				return "Unknown";
			}
		}
	}

	public int getFrameType() {
		// Formats outside the three known codes map to TYPE_CUSTOM.
		switch (MUCam_getFrameFormat(this.cameraHandle)) {
		case MUCAM_FORMAT_COLOR_RGB:
			return BufferedImage.TYPE_INT_RGB;
		case MUCAM_FORMAT_COLOR_BGR:
			return BufferedImage.TYPE_3BYTE_BGR;
		case MUCAM_FORMAT_MONOCHROM:
			return BufferedImage.TYPE_BYTE_GRAY;
		}
		return BufferedImage.TYPE_CUSTOM;
	}

	/**
	 * Returns the shared buffer itself, not a copy, so the next call overwrites data a caller
	 * still holds; null means no camera or a failed read.
	 */
	public byte[] getFrame() {
		byte[] ret = null;
		if (this.cameraHandle != 0) {
			if (MUCam_getFrame(this.cameraHandle, this.frameBuf)) {
				ret = this.frameBuf;
			}
		}
		return ret;
	}

	public int getBinningCount() {
		return MUCam_getBinningCount(this.cameraHandle);
	}

	public void getBinningList(int[] w, int[] h) {
		MUCam_getBinningList(this.cameraHandle, w, h);
	}

	public boolean setBinningIndex(int idx) {
		return MUCam_setBinningIndex(this.cameraHandle, idx);
	}

	/**
	 * Converts the rectangle to inclusive corners: x=10, y=20, width 100, height 50 gives top 20,
	 * left 10, bottom 69, right 109.
	 */
	public boolean setROI(Rectangle r) {
		int[] top = new int[1];
		top[0] = r.y;
		int[] left = new int[1];
		left[0] = r.x;
		int[] bottom = new int[1];
		bottom[0] = r.y + r.height - 1;
		int[] right = new int[1];
		right[0] = r.x + r.width - 1;

		boolean ret = MUCam_setROI(this.cameraHandle, top, left, bottom,
				right);
		// On success the rectangle is rewritten from the corners the native call returns, so the
		// caller sees the region actually applied.
		if (ret) {
			r.setBounds(left[0], top[0], right[0] - left[0] + 1, bottom[0]
					- top[0] + 1);
		}
		return ret;
	}

	public boolean setFlip(boolean flip) {
		return MUCam_setFlip(this.cameraHandle, flip);
	}

	public boolean setMirror(boolean mirror) {
		return MUCam_setMirror(this.cameraHandle, mirror);
	}

	public int getGainCount() {
		return MUCam_getGainCount(this.cameraHandle);
	}

	public boolean getGainList(float[] g) {
		return MUCam_getGainList(this.cameraHandle, g);
	}

	public boolean setRGBGainIndex(int r, int g, int b) {
		return MUCam_setRGBGainIndex(this.cameraHandle, r, g, b);
	}

	/**
	 * The three int arrays receive gain indices from the native call.
	 */
	public boolean setRGBGainValue(float r, float g, float b, int[] ri,
			int[] gi, int[] bi) {
		return MUCam_setRGBGainValue(this.cameraHandle, r, g, b, ri, gi,
				bi);
	}

	/**
	 * Each call queries the full range and keeps only one end; getOffsetMax does the same for the
	 * upper end.
	 */
	public int getOffsetMin() {
		int[] min = new int[1];
		int[] max = new int[1];
		MUCam_getOffsetRange(this.cameraHandle, min, max);
		return min[0];
	}

	public int getOffsetMax() {
		int[] min = new int[1];
		int[] max = new int[1];
		MUCam_getOffsetRange(this.cameraHandle, min, max);
		return max[0];
	}

	public boolean setRGBOffset(int r, int g, int b) {
		return MUCam_setRGBOffset(this.cameraHandle, r, g, b);
	}

	/**
	 * Same pattern as the offset range, with float bounds.
	 */
	public float getExposureMin() {
		float[] min = new float[1];
		float[] max = new float[1];
		MUCam_getExposureRange(this.cameraHandle, min, max);
		return min[0];
	}

	public float getExposureMax() {
		float[] min = new float[1];
		float[] max = new float[1];
		MUCam_getExposureRange(this.cameraHandle, min, max);
		return max[0];
	}

	public boolean setExposure(float exposure) {
		return MUCam_setExposure(this.cameraHandle, exposure);
	}

	/**
	 * Returns 128 without any native call for any type other than TYPE_3BYTE_BGR. A BGR image's
	 * raster bytes go straight to native code, with width and height as the layout.
	 */
	public static int GetImageAverageBrightness(BufferedImage img) {
		int ret = 128;
		int type = img.getType();
		if (type == BufferedImage.TYPE_3BYTE_BGR) {
			DataBufferByte db = (DataBufferByte) img.getRaster()
					.getDataBuffer();
			ret = MBL_GetImageAverageBrightnessBGR8(db.getData(),
					img.getWidth(), img.getHeight());
		}
		return ret;
	}

	/**
	 * Does nothing for images that are not TYPE_3BYTE_BGR; otherwise the region and the three gain
	 * arrays are handed to the native routine along with the image's bytes.
	 */
	public static void WhiteBalanceImage(BufferedImage img, int left, int top,
			int width, int height, float[] r, float[] g, float[] b) {
		int type = img.getType();
		if (type == BufferedImage.TYPE_3BYTE_BGR) {
			DataBufferByte db = (DataBufferByte) img.getRaster()
					.getDataBuffer();
			MBL_WhiteBalanceImageBGR8(db.getData(), img.getWidth(),
					img.getHeight(), left, top, width, height, r, g, b);
		}
	}

	/**
	 * Model codes returned by MUCam_getType and matched in toString.
	 */
	private static final int MUCAM_TYPE_UNKNOWN = 0;
	private static final int MUCAM_TYPE_MC1001 = 1;
	private static final int MUCAM_TYPE_MC2001 = 2;
	private static final int MUCAM_TYPE_MC3001 = 3;
	private static final int MUCAM_TYPE_MC2001B = 4;
	private static final int MUCAM_TYPE_MC1002 = 5;
	private static final int MUCAM_TYPE_MC2002 = 6;
	private static final int MUCAM_TYPE_MA205 = 7;
	private static final int MUCAM_TYPE_MA285 = 8;
	private static final int MUCAM_TYPE_MA252 = 9;
	private static final int MUCAM_TYPE_SWIFT_MC1002 = 10;
	private static final int MUCAM_TYPE_MC5001 = 12;
	private static final int MUCAM_TYPE_MC3111 = 13;
	private static final int MUCAM_TYPE_MC3222 = 14;
	private static final int MUCAM_TYPE_MC3022 = 15;

	/**
	 * Frame format codes returned by MUCam_getFrameFormat, used both to size the frame buffer and
	 * in getFrameType.
	 */
	private static final int MUCAM_FORMAT_COLOR_RGB = 4;
	private static final int MUCAM_FORMAT_COLOR_BGR = 5;
	private static final int MUCAM_FORMAT_MONOCHROM = 6;

	/**
	 * Returns the handle for a found camera, or zero if none is found.
	 */
	private static native long MUCam_findCamera();

	private static native void MUCam_releaseCamera(long handle);

	private static native int MUCam_getType(long handle);

	private static native boolean MUCam_openCamera(long handle);

	private static native void MUCam_closeCamera(long handle);

	private static native int MUCam_getFrameFormat(long handle);

	/**
	 * Fills the given buffer, which must already be sized for the current frame format.
	 */
	private static native boolean MUCam_getFrame(long handle, byte[] buffer);

	private static native int MUCam_getBinningCount(long handle);

	private static native boolean MUCam_getBinningList(long handle, int[] w,
			int[] h);

	private static native boolean MUCam_setBinningIndex(long handle, int index);

	private static native boolean MUCam_setROI(long handle, int[] top, int[] left,
			int[] bottom, int[] right);

	private static native boolean MUCam_setFlip(long handle, boolean flip);

	private static native boolean MUCam_setMirror(long handle, boolean mirror);

	private static native int MUCam_getGainCount(long handle);

	private static native boolean MUCam_getGainList(long handle, float[] gains);

	private static native boolean MUCam_setRGBGainIndex(long handle, int r,
			int g, int b);

	private static native boolean MUCam_setRGBGainValue(long handle, float r,
			float g, float b, int[] rIndex, int[] gIndex, int[] bIndex);

	private static native boolean MUCam_getOffsetRange(long handle, int[] min,
			int[] max);

	private static native boolean MUCam_setRGBOffset(long handle, int r, int g,
			int b);

	private static native boolean MUCam_getExposureRange(long handle,
			float[] min, float[] max);

	private static native boolean MUCam_setExposure(long handle, float exposure);

	/**
	 * Static image routines that take raw BGR bytes and no camera handle.
	 */
	private static native int MBL_GetImageAverageBrightnessBGR8(byte[] data,
			int width, int height);

	private static native void MBL_WhiteBalanceImageBGR8(byte[] data,
			int imageWidth, int imageHeight, int left, int top, int width,
			int height, float[] rGain, float[] gGain, float[] bGain);

}
