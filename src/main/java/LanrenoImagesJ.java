/*
 * Starts the application. It shows a splash image and sets the about image, icon and title on the
 * shared HApplication instance. It then passes a fixed array of module instances and calls run().
 * The splash is released only after run() returns.
 */
import cn.com.lanreno.framework.HApplication;
import cn.com.lanreno.framework.HModule;
import cn.com.lanreno.framework.HSplash;
import cn.com.lanreno.module.album.HAlbumModule;
import cn.com.lanreno.module.amalgamation.HAmalgamationModule;
import cn.com.lanreno.module.annotation.HAnnotationModule;
import cn.com.lanreno.module.calibration.HCalibrationModule;
import cn.com.lanreno.module.capture.HCaptureModule;
import cn.com.lanreno.module.edit.HEditModule;
import cn.com.lanreno.module.file.HFileModule;
import cn.com.lanreno.module.image.HImageModule;
import cn.com.lanreno.module.measure.HMeasureModule;
import cn.com.lanreno.module.network.HNetworkModule;
import cn.com.lanreno.module.print.HPrintModule;
import cn.com.lanreno.module.selection.HSelectionModule;

public class LanrenoImagesJ {

	public static void main(String[] args) {
		
		// The splash is obtained before any other setup and released last, so it covers all
		// configuration and the run() call.
		HSplash splash = HSplash.getInstance(LanrenoImagesJ.class.getResource("res/images.jpg"));
		
		// The about screen reuses the splash picture. Both are looked up relative to this class
		// with Class.getResource.
		HApplication.getInstance().setAboutURL(LanrenoImagesJ.class.getResource("res/images.jpg"));
		HApplication.getInstance().setIconURL(LanrenoImagesJ.class.getResource("res/images_icon.gif"));
		// The title text comes from the application's resource strings, so it follows whatever
		// resources HApplication has loaded.
		HApplication.getInstance().setTitle(HApplication.getInstance().getResourceString("HApplication.Title.Images"));
		
		// The modules in the system are loaded in turn by the following array.
		HApplication.getInstance().setHModules(new HModule[] { HFileModule.getInstance(), HCaptureModule.getInstance(), HPrintModule.getInstance(), HNetworkModule.getInstance(), HEditModule.getInstance(), 
				HImageModule.getInstance(), HAmalgamationModule.getInstance(), 
				HSelectionModule.getInstance(), HMeasureModule.getInstance(), HAnnotationModule.getInstance(), 
				HAlbumModule.getInstance(), HCalibrationModule.getInstance() });
		HApplication.getInstance().run();
		
		splash.release();
	}
}
