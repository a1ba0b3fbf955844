/*
 * Supplies the application's default interface text as one table of key/value string pairs, read
 * through Java's ResourceBundle lookup. getContents hands the table to ListResourceBundle, which
 * turns the rows into its lookup map the first time a key is requested, and callers then fetch
 * each message by its dotted key. Keys are grouped by a prefix naming the area that uses them,
 * with parallel families for menu labels, mnemonic letters, button tips, dialog text and error
 * messages. A few values carry format placeholders and one holds a number as text, so callers fill
 * in or convert those before display.
 */
package cn.com.lanreno.framework;

import java.util.ListResourceBundle;

/**
 * Base resource bundle, found by ResourceBundle.getBundle under the name
 * cn.com.lanreno.framework.StringTable. A locale-specific table would be a class in this package
 * named StringTable_ plus the locale suffix. Keys that such a table leaves out are looked up here.
 * A key found in neither place makes getString throw MissingResourceException rather than return
 * null, so every key a caller asks for has to appear in this table. Because the values here are
 * all Strings, getString can be used for any key. A cast to another type would fail with
 * ClassCastException.
 */
public class StringTable extends ListResourceBundle
{
	/**
	 * Called by ListResourceBundle the first time it needs to resolve a key; it returns the shared
	 * static table, and the superclass copies each row into its own lookup map, reading only the
	 * first two elements of a row. A row shorter than two elements would fail with an index error,
	 * and a null key or value makes loading throw NullPointerException, so every row must be a
	 * complete non-null pair. If a key appeared twice, the later row would replace the earlier one
	 * in that map.
	 */
	public Object[][] getContents()
	{
		// The array itself is returned, not a copy, so the rows declared below are exactly what
		// the bundle loads.
		return contents;
	}

	final static Object [][] contents = {
		{"Runtime.QuickTime",
		 "You must install a full version of QuickTime Player 6 before you can run Lanreno Images J.\n You can download QuickTime Player 6 from www.apple.com/quicktime/download."
		},

		/**
		* HApplication messages
		*/
		{"HApplication.Title.Images",    "Lanreno Images J 1.0"},
		{"HApplication.CopyrightRows",   "5"},
		{"HApplication.Copyright",       "Warning:\n"+"This computer program is protected by copyright law and"+" international treaties."+"Unauthorized reproduction or distribution of this program, or any portion of it"+"may result in severe civil and criminal penalties, and will be prosecuted to"+" the maximum extent possible under the law.\n"+"Copyright 1999-2008 by Lanreno China Group CO., LTD."},
		{"HApplication.Exception.FileNotFound",       "The file is not found"},
		{"HApplication.Exception.IllegalFileFormat",  "Illegal file format"},
		{"HApplication.Exception.DiskReadWriteError", "Errors occurred while reading and writing disk"},
		{"HApplication.Exception.NumberIsInvalid",  "Invalid numeric format."},
		{"HApplication.Exception.CaptureFailed",    "Fail to capture image."},
		{"HApplication.Prompt.OverwriteFile", " The file already exists."
				+ "  Are you sure you want to overwrite it?"},
		{"HApplication.Prompt.FileModified", " The file has been changed."
				+ "  Do you want to save the changes?"},
		{"HApplication.Prompt.DeleteObject", "Are you sure you want to delete the selected object?"},
		{"HApplication.Prompt.TooManyDocument",
                    "You have opened too many image documents. Please close some documents first."},
		{"HApplication.Exception.NoBrowser",      "You should install a Web Browser first."},
		{"HApplication.Exception.NoAcrobat",      "You should install the Adobe Acrobat first."},

		{"HApplication.MenuGroup.File",        "File"},
		{"HApplication.MenuGroup.Edit",        "Edit"},
		{"HApplication.MenuGroup.General",     "General"},
		{"HApplication.MenuGroup.Selection",   "Selection"},
		{"HApplication.MenuGroup.Image",       "Image"},
		{"HApplication.MenuGroup.Annotation",  "Annotation"},
		{"HApplication.MenuGroup.Measurement", "Measure"},
		{"HApplication.MenuGroup.Module",      "Modules"},
		{"HApplication.MenuGroup.Window",      "Window"},
		{"HApplication.MenuGroup.Help",        "Help"},

		{"HApplication.MenuGroupMnemonic.File",        "F"},
		{"HApplication.MenuGroupMnemonic.Edit",        "E"},
		{"HApplication.MenuGroupMnemonic.General",     "G"},
		{"HApplication.MenuGroupMnemonic.Selection",   "S"},
		{"HApplication.MenuGroupMnemonic.Image",       "I"},
		{"HApplication.MenuGroupMnemonic.Annotation",  "A"},
		{"HApplication.MenuGroupMnemonic.Measurement", "M"},
		{"HApplication.MenuGroupMnemonic.Module",      "O"},
		{"HApplication.MenuGroupMnemonic.Window",      "W"},
		{"HApplication.MenuGroupMnemonic.Help",        "H"},

		{"HApplication.PaletteGroup.File",        "File"},
		{"HApplication.PaletteGroup.Edit",        "Edit"},
		{"HApplication.PaletteGroup.General",     "General"},
		{"HApplication.PaletteGroup.Selection",   "Select Sub-Region"},
		{"HApplication.PaletteGroup.Image",       "Image"},
		{"HApplication.PaletteGroup.Annotation",  "Annotation"},
		{"HApplication.PaletteGroup.Measurement", "Measure"},
		{"HApplication.PaletteGroup.Module",      "Modules"},
		{"HApplication.PaletteGroup.Window",      "Window"},
		{"HApplication.PaletteGroup.Help",        "Help"},

		{"HApplication.MenuItem.Exit",              "Exit"},
		{"HApplication.MenuItem.Preferences",       "Preferences..."},
		{"HApplication.MenuItem.Window.Cascade",    "Cascade"},
		{"HApplication.MenuItem.Window.HTile",      "Tile Horizontally"},
		{"HApplication.MenuItem.Window.VTile",      "Tile Vertically"},
		{"HApplication.MenuItem.Window.Previous",   "Previous"},
		{"HApplication.MenuItem.Window.Next",       "Next"},
		{"HApplication.MenuItem.Content",           "Contents"},
		{"HApplication.MenuItem.Index",             "Index"},
		{"HApplication.MenuItem.Web",               "Lanreno Web site"},
		{"HApplication.MenuItem.About",             "About..."},

		{"HApplication.MenuItemMnemonic.Exit",           "X"},
		{"HApplication.MenuItemMnemonic.Preferences",    "E"},
		{"HApplication.MenuItemMnemonic.Window.Cascade", "C"},
		{"HApplication.MenuItemMnemonic.Window.HTile",   "H"},
		{"HApplication.MenuItemMnemonic.Window.VTile",   "V"},
		{"HApplication.MenuItemMnemonic.Window.Previous","P"},
		{"HApplication.MenuItemMnemonic.Window.Next",    "N"},
		{"HApplication.MenuItemMnemonic.Content",        "C"},
		{"HApplication.MenuItemMnemonic.Index",          "I"},
		{"HApplication.MenuItemMnemonic.Web",            "W"},
		{"HApplication.MenuItemMnemonic.About",          "A"},

		{"HApplication.ButtonTip.PreviousWindow",   "Previous Image Window"},
		{"HApplication.ButtonTip.NextWindow",       "Next Image Window"},

		{"HApplication.Dialog.About.Title",    "About "},
		{"HApplication.Dialog.About.About",    "About"},
		{"HApplication.Dialog.About.Info",     "System Info."},
		{"HApplication.Dialog.About.Name",     "Name"},
		{"HApplication.Dialog.About.Value",    "Values"},
		{"HApplication.Dialog.About.ForceGC",  "Collect Resource"},
		{"HApplication.Dialog.About.Close",    "Close"},

		{"HApplication.ChooserDialog.DoPreview",    "Image Preview"},
		{"HApplication.DefaultName", "Untitled-"},

		/**
		 * HDocument messages
		 */
		{"HDocument.FileFilter.mjb", "LanrenoJ Specified file format"},
		{"HDocument.FileFilter.jpg", "Compressed JPEG file format"},
		{"HDocument.FileFilter.bmp", "BMP file format"},
		{"HDocument.FileFilter.all", "All supported format"},
		{"HDocument.FileFilter.NoSupport", "This image format is not supported."},
                {"Movie.FileFilter",     "Video files"},

		/**
		 * HDrawObj messages
		 */
		{"HDrawObj.Dialog.Property.AsDefault", "As Default"},
		{"HDrawObj.Dialog.Property.Title", "Object Properties"},
		{"HDrawObj.Dialog.Property.Color", "Object Color"},
		{"HDrawObj.Dialog.Property.HandleColor", "Handle Color"},
		{"HDrawObj.Dialog.Property.HandleSize", "Handle Size"},
		{"HDrawObj.Dialog.Property.HandleShape", "Handle Shape"},
		{"HDrawObj.Dialog.Property.Square", "Square"},
		{"HDrawObj.Dialog.Property.Circle", "Circle"},
		{"HDrawObj.Dialog.Property.LineWidth", "Line Width"},

		/**
		 * HLineMeasureObj messages
		 */
		{"HLineMeasureObj.Dialog.Property.Type",  "Line Type"},
		{"HLineMeasureObj.Dialog.Property.Type.Normal",  "Normal"},
		{"HLineMeasureObj.Dialog.Property.Type.SingleArrow",  "Single Arrow"},
		{"HLineMeasureObj.Dialog.Property.Type.DoubleArrow",  "Double Arrow"},
		{"HLineMeasureObj.Dialog.Property.Type.H",  "H Type"},
		{"HLineMeasureObj.Dialog.Property.PointWidth",  "Point Width"},
		{"HLineMeasureObj.Dialog.Property.PointHeight",  "Point Height"},

		/**
		 * HTextObj messages
		 */
		{"HTextObj.Dialog.Property.ForeColor", "Text Color"},
		{"HTextObj.Dialog.Property.BackgroundColor", "Background Color"},
		{"HTextObj.Dialog.Property.Font", "Font"},
		{"HTextObj.Dialog.Property.FontSize", "Font Size"},
		{"HTextObj.Dialog.Property.Bold", "Bold Style"},
		{"HTextObj.Dialog.Property.Italic", "Italic Style"},
		{"HTextObj.Dialog.Property.Align", "Align"},
		{"HTextObj.Dialog.Property.Align.Left", "Left"},
		{"HTextObj.Dialog.Property.Align.Center", "Center"},
		{"HTextObj.Dialog.Property.Align.Right", "Right"},
		{"HTextObj.Dialog.Property.DrawBackground", "Draw Background"},

		/**
		 * HUtilities messages
		 */
		{"HUtilities.Dialog.Open", "Open File"},
		{"HUtilities.Dialog.Save", "Save File"},
		{"HUtilities.Dialog.OpenFolder", "Open Folder"},

		/**
		 * HCalibration messages
		 */
		{"HCalibration.DefaultLabel",    "Default"},
		{"HCalibration.LengthUnit.Pixel",  "pixel"},
		{"HCalibration.LengthUnit.um",     "um"},
		{"HCalibration.LengthUnit.mm",     "mm"},
		{"HCalibration.LengthUnit.inch",   "inch"},
		{"HCalibration.AreaUnit.Pixel",  "sq.pixel"},
		{"HCalibration.AreaUnit.um",     "sq.um"},
		{"HCalibration.AreaUnit.mm",     "sq.mm"},
		{"HCalibration.AreaUnit.inch",   "sq.inch"},
		{"HCalibration.ObjectLens",      "Objectives"},

		/**
		* HFileModule messages
		*/
		{"HFileModule.MenuItem.New",   "New..."},
		{"HFileModule.MenuItem.Open",  "Open..."},
		{"HFileModule.MenuItem.Recent","Open Recent"},
		{"HFileModule.MenuItem.Save",  "Save"},
		{"HFileModule.MenuItem.SaveAs","Save As..."},
		{"HFileModule.MenuItem.Close", "Close"},
		{"HFileModule.MenuItem.CloseAll", "Close All"},

		{"HFileModule.MenuItemMnemonic.New",   "N"},
		{"HFileModule.MenuItemMnemonic.Open",  "O"},
		{"HFileModule.MenuItemMnemonic.Recent",""},
		{"HFileModule.MenuItemMnemonic.Save",  "S"},
		{"HFileModule.MenuItemMnemonic.SaveAs","A"},
		{"HFileModule.MenuItemMnemonic.Close", "C"},
		{"HFileModule.MenuItemMnemonic.CloseAll", "L"},

		{"HFileModule.ButtonTip.New",  "New"},
		{"HFileModule.ButtonTip.Open", "Open"},
		{"HFileModule.ButtonTip.Save", "Save"},

		{"HFileModule.Dialog.New.Title",  "New Image File"},
		{"HFileModule.Dialog.New.Frame",  "Image Properties"},
		{"HFileModule.Dialog.New.Name",   "Name"},
		{"HFileModule.Dialog.New.Width",  "Width(pixel)"},
		{"HFileModule.Dialog.New.Height", "Height(pixel)"},

		{"HFileModule.Dialog.New.Err.NameIsNull", "Null file name.  Please input a file name."},

		/**
		* HPrintModule messages
		*/
		{"HPrintModule.MenuItem.PageSetup", "Print Page Setup..."},
		{"HPrintModule.MenuItem.Print",     "Print..."},
		{"HPrintModule.MenuItem.Preview",   "Preview"},

		{"HPrintModule.MenuItemMnemonic.PageSetup", "U"},
		{"HPrintModule.MenuItemMnemonic.Print",     "P"},
		{"HPrintModule.MenuItemMnemonic.Preview",   "V"},
		{"HPrintModule.ButtonTip.Print",      "Print"},
		{"HPrintModule.ButtonTip.Preview",    "Preview"},

		{"HPrintModule.Dialog.PageSetup.Title", "Print Page Setup"},
		{"HPrintModule.Dialog.PageSetup.Frame", "Print Setup"},
		{"HPrintModule.Dialog.PageSetup.OriginalSize", "Original Image Size"},
		{"HPrintModule.Dialog.PageSetup.WholePage", "Whole Page"},
		{"HPrintModule.Dialog.Preview.Title", "Preview"},
		{"HPrintModule.Dialog.Preview.Print", "Print"},
		{"HPrintModule.Dialog.Preview.Close", "Close"},
		{"HPrintModule.Dialog.NoPrinter", "You should install a printer first."},

        /**
         * Hint for the Java printing problem with CUPS.
         */
        {"HPrintModule.Msg.CUPS", "The problem is Java & Cups is not understand together.\n" +
                "You can have it work by specifying the Orientation in every printers in Cups.\n" +
                "System -> Printing\n" +
                "For each printer select Job Options tab and specify Orientation to whatever else instead of \"Automatic Rotation\".",},


		/**
		* HEditModule messages
		*/
		{"HEditModule.MenuItem.Undo",     "Undo"},
		{"HEditModule.MenuItem.Redo",     "Redo"},
		{"HEditModule.MenuItem.Cut",      "Cut"},
		{"HEditModule.MenuItem.Copy",     "Copy"},
		{"HEditModule.MenuItem.Paste",    "Paste"},
		{"HEditModule.MenuItem.Lock",     "Lock"},
		{"HEditModule.MenuItem.Unlock",   "Unlock"},
		{"HEditModule.MenuItem.ToFront",  "To Front"},
		{"HEditModule.MenuItem.ToBack",   "To Back"},
		{"HEditModule.MenuItem.Property", "Object Properties"},

		{"HEditModule.MenuItemMnemonic.Undo",     "U"},
		{"HEditModule.MenuItemMnemonic.Redo",     "R"},
		{"HEditModule.MenuItemMnemonic.Cut",      "T"},
		{"HEditModule.MenuItemMnemonic.Copy",     "C"},
		{"HEditModule.MenuItemMnemonic.Paste",    "P"},
		{"HEditModule.MenuItemMnemonic.Lock",     "L"},
		{"HEditModule.MenuItemMnemonic.Unlock",   "O"},
		{"HEditModule.MenuItemMnemonic.ToFront",  "F"},
		{"HEditModule.MenuItemMnemonic.ToBack",   "B"},
		{"HEditModule.MenuItemMnemonic.Property", "E"},

		{"HEditModule.ButtonTip.Undo",     "Undo"},
		{"HEditModule.ButtonTip.Redo",     "Redo"},
		{"HEditModule.ButtonTip.Cut",      "Cut"},
		{"HEditModule.ButtonTip.Copy",     "Copy"},
		{"HEditModule.ButtonTip.Paste",    "Paste"},
		{"HEditModule.ButtonTip.Property", "Set object properties"},
		{"HEditModule.ButtonTip.ToFront",  "Bring selected object to front"},
		{"HEditModule.ButtonTip.ToBack",   "Send selected object to back"},

		/**
		* HSelectionModule messages
		*/
		{"HSelectionModule.ButtonTip.Select",    "Select"},
		{"HSelectionModule.ButtonTip.RectRegion","Select Rectangular Sub-Region"},

		{"HSelectionModule.MenuItem.Zoom",  "Zoom"},
		{"HSelectionModule.MenuItem.SelectAll",  "Select All"},
		{"HSelectionModule.MenuItem.CancelRegion",  "Deselect Sub-Region"},

		{"HSelectionModule.MenuItemMnemonic.Zoom",  "Z"},
		{"HSelectionModule.MenuItemMnemonic.SelectAll",  "A"},
		{"HSelectionModule.MenuItemMnemonic.CancelRegion",  "S"},

		/**
		* HMeasureModule messages
		*/
		{"HMeasureModule.ButtonTip.Line",      "Line"},
		{"HMeasureModule.ButtonTip.Rectangle", "Rectangle"},
		{"HMeasureModule.ButtonTip.Ellipse",   "Ellipse"},
		{"HMeasureModule.ButtonTip.Circle",    "Circle"},
		{"HMeasureModule.ButtonTip.Polyline",  "Poly Line"},
		{"HMeasureModule.ButtonTip.Polygon",   "Polygon"},

		{"HMeasureModule.Window.Title",      "Measurement Table"},
		{"HMeasureModule.Window.No",         "No."},
		{"HMeasureModule.Window.Result",     "Measurement Results"},
		{"HMeasureModule.Window.Document",   "File Name"},
		{"HMeasureModule.Window.Type",       "Type"},
		{"HMeasureModule.Window.Type.Length","Length"},
		{"HMeasureModule.Window.Type.Area",  "Area"},

		{"HMeasureModule.Window.Prompt.Delete",	"Are you sure you want to delete the data?"},
		{"HMeasureModule.Window.Menu.Edit",	"Edit"},
		{"HMeasureModule.Window.MenuGroupMnemonic.Edit",	"E"},
		{"HMeasureModule.Window.Menu.Copy",	"Copy Measurement"},
		{"HMeasureModule.Window.MenuGroupMnemonic.Copy",	"C"},

		/**
		* HAlbumModule messages
		*/
		{"HAlbumModule.Window.Title",     "Album"},

		{"HAlbumModule.ButtonTip.Horizontal",  "Array horizontally"},
		{"HAlbumModule.ButtonTip.Vertical",    "Array vertically"},
		{"HAlbumModule.ButtonTip.Add",         "Add album"},
		{"HAlbumModule.ButtonTip.Remove",      "Remove album"},

        {"HAlbumModule.Node.Opened",         "Opened Image"},
        {"HAlbumModule.Node.Favorite",         "My Favourite"},
		{"HAlbumModule.Node.Sample",         "Samples Folder"},
		{"HAlbumModule.Node.Capture",         "Capture Folder"},

		{"HAlbumModule.Dialog.Title",   "Add an album"},
		{"HAlbumModule.Dialog.Label",	"Album name"},
		{"HAlbumModule.Dialog.DefaultLabel",	"Untitled album"},
		{"HAlbumModule.Dialog.Path",	"Holder disk folder"},
		{"HAlbumModule.Dialog.LabelIsNull",	"Null folder name.  Please input a folder name."},
		{"HAlbumModule.Dialog.PathIsNull",	"Please specify a holder disk folder."},
		{"HAlbumModule.Dialog.MakedirFailed",	"Can't create disk folder. Please make sure the holder folder is available."},
		{"HAlbumModule.Dialog.PathInvalid",	"The specified corresponding disk folder does not exist."},
		{"HAlbumModule.Dialog.Can'tAdd",	"You cannot add sub folders to this folder."},
		{"HAlbumModule.Dialog.Can'tRemove",	"You cannot delete this folder."},
		{"HAlbumModule.Dialog.RemovePrompt",	"Are you sure you want to delete the folder '%s'?\n"+"All the sub folders will be deleted,\nbut the corresponding disk folder will not be deleted."},

		/**
		* HAnnotationModule messages
		*/
		{"HAnnotationModule.ButtonTip.Dropper",	"Color dropper"},

		{"HAnnotationModule.Window.Title",	"Annotation"},

		{"HAnnotationModule.Window.Tab.Paint",	"Paint"},
		{"HAnnotationModule.Window.Paint.Red",	"Red:"},
		{"HAnnotationModule.Window.Paint.Green","Green:"},
		{"HAnnotationModule.Window.Paint.Blue",	"Blue:"},
		{"HAnnotationModule.Window.Paint.X",	"X"},
		{"HAnnotationModule.Window.Paint.Y",	"Y"},

		{"HAnnotationModule.Window.Tab.Text",	"Text"},
		{"HAnnotationModule.Window.Text.Label.Font",			"Font"},
		{"HAnnotationModule.Window.Text.Label.Size",			"Size"},
		{"HAnnotationModule.Window.Text.Label.Bold",			"Bold"},
		{"HAnnotationModule.Window.Text.Label.Italic",			"Italic"},
		{"HAnnotationModule.Window.Text.Label.Color",			"Color"},
		{"HAnnotationModule.Window.Text.Label.DrawBackground",	"Background"},
		{"HAnnotationModule.Window.Text.Label.Text",			"Text"},
		{"HAnnotationModule.Window.Text.Button.Add",			"Add to the image"},
		{"HAnnotationModule.Window.Text.DefaultSample",	"Lanreno Samples"},
		{"HAnnotationModule.Window.Text.Color.Title",	"Select the font color"},
		{"HAnnotationModule.Window.Text.Background.Title",	"Select the background color"},

		{"HAnnotationModule.Window.Tab.Icon",	"Icon"},
		{"HAnnotationModule.Window.Icon.Add",	"Add to the image"},

		/**
		* HImageModule messages
		*/
		{"HImageModule.MenuItem.Adjust",      "Adjust"},
		{"HImageModule.MenuItem.Adjust.Gray",     "Grayscale"},
		{"HImageModule.MenuItem.Adjust.Invert",   "Invert"},
		{"HImageModule.MenuItem.Adjust.Balance",  "Color Balance"},
		{"HImageModule.MenuItem.Adjust.Bright", "Brightness/Contrast..."},
		{"HImageModule.MenuItem.Adjust.Hue",      "Hue/Saturation..."},
		{"HImageModule.MenuItem.Adjust.Sharp",    "Sharpen..."},
		{"HImageModule.MenuItem.Adjust.Relief",   "Relief..."},
		{"HImageModule.MenuItem.Adjust.Smooth",	  "Smooth"},
		{"HImageModule.MenuItem.Adjust.Mosaic",   "Mosaic..."},
		{"HImageModule.MenuItem.ImageProperty",   "Image Properties..."},
		{"HImageModule.MenuItem.Rotate", "Rotate"},
		{"HImageModule.MenuItem.Rotate.90", "90 degrees(Clockwise)"},
		{"HImageModule.MenuItem.Rotate.Flip", "Flip Y"},
		{"HImageModule.MenuItem.Rotate.Mirror", "Flip X"},

		{"HImageModule.MenuItemMnemonic.Adjust",  "A"},
		{"HImageModule.MenuItemMnemonic.ImageProperty",  "P"},
		{"HImageModule.MenuItemMnemonic.Rotate", "E"},

		{"HImageModule.Dialog.Adjust.Title", "Adjust"},
		{"HImageModule.Dialog.Property.Title", "Set Image Properties"},
		{"HImageModule.Dialog.Property.Size", "Image Size"},
		{"HImageModule.Dialog.Property.Width", "Width(pixel)"},
		{"HImageModule.Dialog.Property.Height", "Height(pixel)"},
		{"HImageModule.Dialog.Property.Constraint", "Proportional Constraint"},
		{"HImageModule.Dialog.Property.Calibration", "Calibration"},
		{"HImageModule.Dialog.Property.CalibrationValue", "Calibration Value"},
		{"HImageModule.Dialog.Property.DecimalDigits", "Show the decimal digits"},
		{"HImageModule.Dialog.Property.Unit", "Show the unit"},
		{"HImageModule.Dialog.Relief.Label", "Relief"},
		{"HImageModule.Dialog.Sharp.Label", "Sharpen"},
		{"HImageModule.Dialog.Mosaic.Label", "Mosaic"},
		{"HImageModule.Dialog.Balance.R", "Red"},
		{"HImageModule.Dialog.Balance.G", "Green"},
		{"HImageModule.Dialog.Balance.B", "Blue"},
		{"HImageModule.Dialog.Bright.Bright", "Brightness"},
		{"HImageModule.Dialog.Bright.Contrast", "Contrast"},
		{"HImageModule.Dialog.Hue.Hue", "Hue"},
		{"HImageModule.Dialog.Hue.Saturation", "Saturation"},
		{"HImageModule.Dialog.Hue.Intensity", "Intensity"},

		/**
		* HCalibrationModule messages
		*/
		{"HCalibrationModule.MenuItem.Calibration",	"Calibration"},
		{"HCalibrationModule.MenuItemMnemonic.Calibration",	"C"},

		{"HCalibrationModule.Dialog.Title",	"Calibrate the microscope"},
		{"HCalibrationModule.Dialog.Tab.Circle",	"Calibrate with Calibration Circle"},

		{"HCalibrationModule.Dialog.Circle.Tip", " 1. Load an image with a calibration circle;\n"+" 2. Confirm the (multiple) object lens used to capture the selected image;\n"+" 3. Input the diameter of the calibration circle;\n"+" 4. Press the 'Calibration' button."},
		{"HCalibrationModule.Dialog.Circle.Diameter",	"The diameter of the calibration circle"},
		{"HCalibrationModule.Dialog.ObjectLens",	"This image is captured with an objective magnification:"},

		{"HCalibrationModule.Dialog.Load",	"Load"},
		{"HCalibrationModule.Dialog.Calibrate",	"Calibration"},
		{"HCalibrationModule.Dialog.Close",	"Close"},

		{"HCalibrationModule.Dialog.NoImage",	"You must load an image first."},
		{"HCalibrationModule.Dialog.ActualLengthError",	"Please input valid actual values."},
		{"HCalibrationModule.Dialog.CalibrationComplete",	"'%s'"+" Calibration completed.  The calibration result:\nX(horizontal) %f(%s/pixel), Y(vertical) %f(%s/pixel)."},
		
		
		/**
		* HCaptureModule messages
		*/
		{"HCaptureModule.MenuItem.DSCapture",	"Start the digital microscope"},
		{"HCaptureModule.MenuItemMnemonic.DSCapture",	"M"},
		{"HCaptureModule.ButtonTip.DSCapture",	"Capture images with Lanreno digital microscopes"},

		/**
		* HDSCapture messages
		*/
		{"HDSCapture.Window.Title",	"Live Image"},
		{"HDSCapture.Window.PausedTitle",	"Live Image (paused)"},
		{"HDSCapture.Window.Tip.Setup",	"Set digital microscopy device properties"},
		{"HDSCapture.Window.Tip.Record",	"Start record movie"},
		{"HDSCapture.Window.Tip.Stop",	"Stop record"},
		{"HDSCapture.Window.Tip.AutoCapture",	"Auto capture image"},
		{"HDSCapture.Window.Tip.Capture",	"Capture single frame"},
		{"HDSCapture.Window.Tip.Properties",	"Set capture properties"},
		
		{"HDSCapture.Window.Msg.DeviceFailed",	"You must connect the Lanreno digital microscope to this computer first, before you run this program."},
		{"HDSCapture.Window.Msg.CaptureFailed",	"Capture image failed. Please re-open the Capture Window."},
		{"HDSCapture.Window.Msg.M300CaptureFailed",	"The image is too big to capture.  Please dwindle the size of the Capture Window."},

        {"HDSCapture.Window.Msg.StartRecord",	"Press OK buttuon to start capture."},
        {"HDSCapture.Window.Msg.StopRecord",	"Video capture was completed. The video file size is %.2fM."},
 
        /**
         * HDSCapture messages for movie
         */
        {"HDSCapture.Movie.Tip.Capture",	"Capture single frame from the movie"},
        {"HDSCapture.Movie.Tip.Close",	"Close movie window"},

		{"HDSCapture.AutoCapture.Title",	"Auto Capture Setting"},
		{"HDSCapture.AutoCapture.Interval",	"Capture Interval"},
		{"HDSCapture.AutoCapture.Number",	"Capture Number"},
		{"HDSCapture.AutoCapture.Format",	"Image Format"},
		{"HDSCapture.AutoCapture.Sec",	"Second"},
		{"HDSCapture.AutoCapture.Min",	"Minute"},
		{"HDSCapture.AutoCapture.Hur",	"Hour"},
		{"HDSCapture.SettingDialog.Title",	"Lanreno Capture Setting"},

		{"HDSCapture.SettingDialog.Format",	"Select capture image format:"},
		{"HDSCapture.SettingDialog.BMP",	"Bitmap Format (bmp)"},
		{"HDSCapture.SettingDialog.JPG",	"JPEG Format (jpg)"},

		/**
		 * HMUCam messages
		 */
		{"HMUCam.Msg.DeviceFailed",	"You must connect the Lanreno digital microscope to this computer first, before you run this program."},
		{"HMUCam.Window.Title",   "Lanreno Live Imaging Module"},
		{"HMUCam.Window.PausedTitle",   "Lanreno Live Imaging Module (paused)"},

		{"HMUCam.Video.Title",   "Video Device"},
		{"HMUCam.Capture.Title",   "Capture"},

		{"HMUCam.Display.Mirror",   "Mirror"},
		{"HMUCam.Display.Flip",   "Flip"},
		{"HMUCam.Display.Fit",   "Fit to Window"},

		{"HMUCam.Capture.Auto",   "Auto Capture..."},
		{"HMUCam.Capture.Record",   "Record..."},
		{"HMUCam.Capture.Stop",   "Stop"},

		{"HMUCam.Label.RecordProgress",   "%.1f sec"},
		{"HMUCam.Label.Device",   "Device:"},
		{"HMUCam.Label.Size",   "Size:"},
		{"HMUCam.Label.ROI",   "ROI"},
		{"HMUCam.Label.Fun",   "Function:"},
		{"HMUCam.Label.AE",   "Auto Exposure"},
		{"HMUCam.Label.FullAuto",   "Full Auto"},
		{"HMUCam.Label.AWB",   "White Balance"},
		{"HMUCam.Label.RGain",   "R Gain:"},
		{"HMUCam.Label.GGain",   "G Gain:"},
		{"HMUCam.Label.BGain",   "B Gain:"},
		{"HMUCam.Label.Exposure",   "Exposure:"},
		{"HMUCam.Label.Rotation",   "Rotation:"},
		{"HMUCam.Label.Display",   "Display:"},
		{"HMUCam.Label.Format",   "Format:"},
		{"HMUCam.Label.Bitmap",   "Bitmap"},
		{"HMUCam.Label.JPEG",   "JPEG"},
		{"HMUCam.Label.Capture",   "Capture"},
		

		/**
		* HNetworkModule messages
		*/
		{"HNetworkModule.MenuItem.Email",	"Send Email..."},
		{"HNetworkModule.MenuItemMnemonic.Email",	"E"},

		{"HNetworkModule.Dialog.SendEmail.Title",	"Send Email"},
		{"HNetworkModule.Dialog.SendEmail.SMTPServer",	"SMTP Mail Server"},
		{"HNetworkModule.Dialog.SendEmail.NeedAuthentic", "Authentic identification is required."},
		{"HNetworkModule.Dialog.SendEmail.User",	"User"},
		{"HNetworkModule.Dialog.SendEmail.Password",	"Password"},
		{"HNetworkModule.Dialog.SendEmail.From",	"From"},
		{"HNetworkModule.Dialog.SendEmail.To",	"To"},
		{"HNetworkModule.Dialog.SendEmail.CC",	"CC"},
		{"HNetworkModule.Dialog.SendEmail.Subject",	"Subject"},
		{"HNetworkModule.Dialog.SendEmail.Footer",	"This Email is sent by Lanreno Images J."},
		{"HNetworkModule.Dialog.Sending.Title",	"Delivering Email"},

		{"HNetworkModule.Exception.InvalidAddress",	"The inputted Email address is incorrect."},
		{"HNetworkModule.Exception.MessageError",	"The Email is not correctly sent."},
		{"HNetworkModule.Exception.SendFailed",	"Errors occurred while delivering the Email."},

		{"HNetworkModule.Information.WaitForSend",	"Delivering Email.  This might take a few minutes.  Please wait...."},
		{"HNetworkModule.Information.SendComplete",	"Your Email has been successfully sent out."},

		/**
		* HAmalgamationModule messages
		*/
		{"HAmalgamationModule.MenuItem.Amalgamation",	"Image Combination..."},
		{"HAmalgamationModule.MenuItemMnemonic.Amalgamation",	"M"},

		{"HAmalgamationModule.Dialog.Title",	"Image Combination"},
		{"HAmalgamationModule.Dialog.Amalgamate",	"Combine"},
		{"HAmalgamationModule.Dialog.Open",	"Export"},
		{"HAmalgamationModule.Dialog.Close",	"Close"},
		{"HAmalgamationModule.Dialog.Add",	"Add Image..."},
		{"HAmalgamationModule.Dialog.Remove",	"Remove"},
		{"HAmalgamationModule.Dialog.Method",	"Operator"},
		{"HAmalgamationModule.Dialog.Tolerance",	"Tolerance"},
		{"HAmalgamationModule.Dialog.Enhance",	"Enhance"},

		{"HAmalgamationModule.Amalgamator.Proportionment",	"Proportionment"},
		{"HAmalgamationModule.Amalgamator.Add",	"Add"},
		{"HAmalgamationModule.Amalgamator.Subtract",	"Subtract"},
		{"HAmalgamationModule.Amalgamator.And",	"And"},
		{"HAmalgamationModule.Amalgamator.Or",	"Or"},
		{"HAmalgamationModule.Amalgamator.Difference",	"Difference"},
		{"HAmalgamationModule.Amalgamator.Multiply",	"Multiply"},
		{"HAmalgamationModule.Amalgamator.Darkest",	"Darkest"},
		{"HAmalgamationModule.Amalgamator.Lightest",	"Lightest"}
	};
}
