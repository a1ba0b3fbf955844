/*
 * Supplies the simplified Chinese (zh_CN) user-interface text as a single static table of key and
 * value pairs, which the standard ResourceBundle machinery reads through getContents. Keys are
 * dotted strings grouped by the class or module that uses them, such as
 * "HFileModule.MenuItem.Open", and each value is the displayed text. Menu labels carry their
 * accelerator letter in parentheses, and the matching "MenuItemMnemonic" or "MenuGroupMnemonic"
 * key holds that letter alone. For example, "文件(F)" pairs with "F". Some values are English, some
 * hold "\n" line breaks, and a few hold printf-style placeholders such as %s, %f and %.2f.
 */
package cn.com.lanreno.framework;

import java.util.ListResourceBundle;

/**
 * Chinese (zh_CN) strings for the ResourceBundle family whose base name is
 * cn.com.lanreno.framework.StringTable. ResourceBundle.getBundle finds this class only by its exact
 * package and name, which is the base name plus "_zh_CN". If the class is renamed or moved,
 * lookups for this locale skip it and fall back to a parent bundle or throw
 * MissingResourceException. A key missing here is looked for in the parent bundles ("_zh", then
 * the base), if those classes exist.
 */
public class StringTable_zh_CN extends ListResourceBundle
{
	public Object[][] getContents() {
		// Returns the shared static array itself, not a copy, so every call sees the same rows.
		return contents;
	}

	/**
	 * Each row is a two-element {key, value} array. Keys must match exactly, including case and
	 * dots, because a key spelled differently here is treated as absent and lookup falls through
	 * to the parent bundles. Placeholder values such as
	 * "HCalibrationModule.Dialog.CalibrationComplete" hold %s, %f, %s, %f, %s in that order, so a
	 * translation must keep the same count, order and kinds of placeholders. Trailing commas after
	 * the last row and inside the "HPrintModule.Msg.CUPS" row are legal Java array-initializer
	 * syntax and add no element.
	 */
	static final Object[][] contents = {
		{ "Runtime.QuickTime",						"您必须先完全安装“QuickTime 6 Player”，才能运行本软件。“QuickTime 6 Player”\n可以从www.apple.com/quicktime/download处下载。" },

		/* Application Name */
		{ "HApplication.Title.Images", 				"Veltrix Images J 1.0" },
		{ "HApplication.CopyrightRows", 			"4" },
		{ "HApplication.Copyright", 				"警告：\n该计算机程序受著作权法和国际公约的保护。未经授权擅自复制或传播本程序的部分或全部，可能受到严厉的民事及刑事制裁，并将在法律许可的范围内受到最大可能的起诉。\n版权所有 1999-2008 Veltrix" },

		/* General Exceptions */
		{ "HApplication.Exception.FileNotFound", 	"文件没有找到" },
		{ "HApplication.Exception.IllegalFileFormat", "无效的文件格式" },
		{ "HApplication.Exception.DiskReadWriteError", "磁盘读写错误" },
		{ "HApplication.Exception.NumberIsInvalid", "输入的数字格式不正确。" },
		{ "HApplication.Exception.CaptureFailed",	"读取采集图像失败。" },

		/* General Prompts */
		{ "HApplication.Prompt.OverwriteFile", 		"文件已经存在，您确认要覆盖它吗？" },
		{ "HApplication.Prompt.FileModified", 		"文件已经修改，您需要保存它吗？" },
		{ "HApplication.Prompt.DeleteObject",		"您确认要删除该图形对象吗？" },
		{ "HApplication.Prompt.TooManyDocument",	"您同时打开了太多的图像文档，请关闭一些再进行该操作。" },

		{ "HApplication.Exception.NoBrowser",		"您必须先安装一个Internet浏览器。" },
		{ "HApplication.Exception.NoAcrobat",		"您必须先安装 Adobe Acrobat。" },

		/* General Application Function Menu Group */
		{ "HApplication.MenuGroup.File", 			"文件(F)" },
		{ "HApplication.MenuGroup.Edit", 			"编辑(E)" },
		{ "HApplication.MenuGroup.General", 		"常规(G)" },
		{ "HApplication.MenuGroup.Selection", 		"选择(S)" },
		{ "HApplication.MenuGroup.Image", 			"图像(I)" },
		{ "HApplication.MenuGroup.Annotation", 		"标注(A)" },
		{ "HApplication.MenuGroup.Measurement", 	"测量(M)" },
		{ "HApplication.MenuGroup.Module", 			"模块(O)" },
		{ "HApplication.MenuGroup.Window", 			"窗口(W)" },
		{ "HApplication.MenuGroup.Help", 			"帮助(H)" },

		/* General Application Function Menu Group Mnemonic */
		{ "HApplication.MenuGroupMnemonic.File", 	"F" },
		{ "HApplication.MenuGroupMnemonic.Edit", 	"E" },
		{ "HApplication.MenuGroupMnemonic.General", "G" },
		{ "HApplication.MenuGroupMnemonic.Selection", "S" },
		{ "HApplication.MenuGroupMnemonic.Image", 	"I" },
		{ "HApplication.MenuGroupMnemonic.Annotation", "A" },
		{ "HApplication.MenuGroupMnemonic.Measurement", "M" },
		{ "HApplication.MenuGroupMnemonic.Module", 	"O" },
		{ "HApplication.MenuGroupMnemonic.Window", 	"W" },
		{ "HApplication.MenuGroupMnemonic.Help", 	"H" },

		/* General Application Function Toolbar Title */
		{ "HApplication.PaletteGroup.File", 		"文件" },
		{ "HApplication.PaletteGroup.Edit", 		"编辑" },
		{ "HApplication.PaletteGroup.General", 		"常规" },
		{ "HApplication.PaletteGroup.Selection", 	"选择子区" },
		{ "HApplication.PaletteGroup.Image", 		"图像" },
		{ "HApplication.PaletteGroup.Annotation", 	"标注工具" },
		{ "HApplication.PaletteGroup.Measurement", 	"测量工具" },
		{ "HApplication.PaletteGroup.Module", 		"模块" },
		{ "HApplication.PaletteGroup.Window", 		"窗口" },
		{ "HApplication.PaletteGroup.Help", 		"帮助" },

		/* General Application Function Menu Item */
		{ "HApplication.MenuItem.Exit", 			"退出(X)" },
		{ "HApplication.MenuItem.Preferences", 		"配置(E)..." },

		{ "HApplication.MenuItem.Window.Cascade", 	"层叠(C)" },
		{ "HApplication.MenuItem.Window.HTile", 	"水平平铺(H)" },
		{ "HApplication.MenuItem.Window.VTile", 	"垂直平铺(V)" },
		{ "HApplication.MenuItem.Window.Previous", 	"前一图像(P)" },
		{ "HApplication.MenuItem.Window.Next", 		"后一图像(N)" },

		{ "HApplication.MenuItem.Content", 			"帮助主题(C)" },
		{ "HApplication.MenuItem.Index", 			"索引(I)" },
		{ "HApplication.MenuItem.Web", 				"Veltrix网站(W)" },
		{ "HApplication.MenuItem.About", 			"关于(A)..." },

		/* General Application Function Menu Item Mnemonic */
		{ "HApplication.MenuItemMnemonic.Exit", 	"X" },
		{ "HApplication.MenuItemMnemonic.Preferences", "E" },

		{ "HApplication.MenuItemMnemonic.Window.Cascade", "C" },
		{ "HApplication.MenuItemMnemonic.Window.HTile", "H" },
		{ "HApplication.MenuItemMnemonic.Window.VTile", "V" },
		{ "HApplication.MenuItemMnemonic.Window.Previous", "P" },
		{ "HApplication.MenuItemMnemonic.Window.Next", "N" },
		{ "HApplication.MenuItemMnemonic.Content", 	"C" },
		{ "HApplication.MenuItemMnemonic.Index", 	"I" },
		{ "HApplication.MenuItemMnemonic.Web", 		"W" },
		{ "HApplication.MenuItemMnemonic.About", 	"A" },

		/* Category Tip */
		{ "HApplication.ButtonTip.PreviousWindow",	"前一图像" },
		{ "HApplication.ButtonTip.NextWindow", 		"后一图像" },

		/* About Dialog */
		{ "HApplication.Dialog.About.Title", 		"关于 " },
		{ "HApplication.Dialog.About.About", 		"关于" },
		{ "HApplication.Dialog.About.Info", 		"系统信息" },
		{ "HApplication.Dialog.About.Name", 		"名称" },
		{ "HApplication.Dialog.About.Value", 		"设置值" },
		{ "HApplication.Dialog.About.ForceGC", 		"回收资源" },
		{ "HApplication.Dialog.About.Close", 		"关闭" },

		{ "HApplication.ChooserDialog.DoPreview", 	"预览图像" },

		/* Default Name Prefix */
		{ "HApplication.DefaultName", "未命名-" },

		/* Image File Format*/
		{ "HDocument.FileFilter.mjb", "VeltrixJ专用格式图像文件" },
		{ "HDocument.FileFilter.jpg", "JPEG压缩格式图像文件" },
		{ "HDocument.FileFilter.bmp", "位图格式图像文件" },
		{ "HDocument.FileFilter.all", "所有支持的格式" },
		{ "HDocument.FileFilter.NoSupport", "目前不支持这种图像格式" },

		// Movie File Format
		{ "Movie.FileFilter", "Video files" },

		/* Graphic Object Property */
		{ "HDrawObj.Dialog.Property.AsDefault", 	"保存为缺省值" },
		{ "HDrawObj.Dialog.Property.Title", 		"设置对象属性" },
		{ "HDrawObj.Dialog.Property.Color", 		"对象颜色" },
		{ "HDrawObj.Dialog.Property.HandleColor",	"控制点颜色" },
		{ "HDrawObj.Dialog.Property.HandleSize", 	"控制点尺寸" },
		{ "HDrawObj.Dialog.Property.HandleShape", 	"控制点形状" },
		{ "HDrawObj.Dialog.Property.Square", 		"正方形" },
		{ "HDrawObj.Dialog.Property.Circle", 		"圆形" },
		{ "HDrawObj.Dialog.Property.LineWidth", 	"线宽" },

		/* Line Measurement Object Property */
		{ "HLineMeasureObj.Dialog.Property.Type",	"直线类型" },
		{ "HLineMeasureObj.Dialog.Property.Type.Normal", "普通" },
		{ "HLineMeasureObj.Dialog.Property.Type.SingleArrow", "单箭头" },
		{ "HLineMeasureObj.Dialog.Property.Type.DoubleArrow", "双箭头" },
		{ "HLineMeasureObj.Dialog.Property.Type.H", "工字型" },
		{ "HLineMeasureObj.Dialog.Property.PointWidth", "端点宽度" },
		{ "HLineMeasureObj.Dialog.Property.PointHeight", "端点高度" },

		/* Text Object Property */
		{ "HTextObj.Dialog.Property.ForeColor", 	"文字颜色" },
		{ "HTextObj.Dialog.Property.BackgroundColor", "背景颜色" },
		{ "HTextObj.Dialog.Property.Font", 			"字体" },
		{ "HTextObj.Dialog.Property.FontSize", 		"字号" },
		{ "HTextObj.Dialog.Property.Bold", 			"加粗风格" },
		{ "HTextObj.Dialog.Property.Italic", 		"斜体风格" },
		{ "HTextObj.Dialog.Property.Align", 		"对齐" },
		{ "HTextObj.Dialog.Property.Align.Left", 	"左对齐" },
		{ "HTextObj.Dialog.Property.Align.Center", 	"居中" },
		{ "HTextObj.Dialog.Property.Align.Right", 	"右对齐" },
		{ "HTextObj.Dialog.Property.DrawBackground", "绘制不透明背景" },

		/* File Open/Save Dialog */
		{ "HUtilities.Dialog.Open", 				"打开一个文件" },
		{ "HUtilities.Dialog.Save", 				"保存一个文件" },
		{ "HUtilities.Dialog.OpenFolder",			"打开一个文件夹" },

		/* Calibration Definition */
		{ "HCalibration.DefaultLabel", 				"缺省值"	},
		{ "HCalibration.LengthUnit.Pixel", 			"象素" },
		{ "HCalibration.LengthUnit.um", 			"微米" },
		{ "HCalibration.LengthUnit.mm", 			"毫米" },
		{ "HCalibration.LengthUnit.inch", 			"英寸" },
		{ "HCalibration.AreaUnit.Pixel", 			"平方象素" },
		{ "HCalibration.AreaUnit.um", 				"平方微米" },
		{ "HCalibration.AreaUnit.mm", 				"平方毫米" },
		{ "HCalibration.AreaUnit.inch", 			"平方英寸" },
		{ "HCalibration.ObjectLens", 				"物镜" },

		/* File Module */
		{ "HFileModule.MenuItem.New", 				"新建(N)..." },
		{ "HFileModule.MenuItem.Open", 				"打开(O)..." },
		{ "HFileModule.MenuItem.Recent", 			"最近打开的文件" },
		{ "HFileModule.MenuItem.Save", 				"保存(S)" },
		{ "HFileModule.MenuItem.SaveAs", 			"保存为(A)..." },
		{ "HFileModule.MenuItem.Close", 			"关闭(C)" },
		{ "HFileModule.MenuItem.CloseAll", 			"关闭所有(L)" },

		{ "HFileModule.MenuItemMnemonic.New", 		"N" },
		{ "HFileModule.MenuItemMnemonic.Open", 		"O" },
		{ "HFileModule.MenuItemMnemonic.Recent", 	""},
		{ "HFileModule.MenuItemMnemonic.Save", 		"S" },
		{ "HFileModule.MenuItemMnemonic.SaveAs", 	"A" },
		{ "HFileModule.MenuItemMnemonic.Close", 	"C" },
		{ "HFileModule.MenuItemMnemonic.CloseAll", 	"L" },

		{ "HFileModule.ButtonTip.New",				"新建" },
		{ "HFileModule.ButtonTip.Open",				"打开" },
		{ "HFileModule.ButtonTip.Save",				"保存" },

		{ "HFileModule.Dialog.New.Title", 			"新建图像文档" },
		{ "HFileModule.Dialog.New.Frame", 			"图像属性" },
		{ "HFileModule.Dialog.New.Name", 			"名称" },
		{ "HFileModule.Dialog.New.Width", 			"宽度(象素)" },
		{ "HFileModule.Dialog.New.Height", 			"高度(象素)" },
		{ "HFileModule.Dialog.New.Err.NameIsNull",	"输入的名称为空，必须填写图像名称。" },

		/* Print Module */
		{ "HPrintModule.MenuItem.PageSetup", 		"页面设置(U)..." },
		{ "HPrintModule.MenuItem.Print", 			"打印(P)..." },
		{ "HPrintModule.MenuItem.Preview", 			"打印预览(V)" },

		{ "HPrintModule.MenuItemMnemonic.PageSetup","U" },
		{ "HPrintModule.MenuItemMnemonic.Print", 	"P" },
		{ "HPrintModule.MenuItemMnemonic.Preview", 	"V" },

		{ "HPrintModule.ButtonTip.Print",			"打印" },
		{ "HPrintModule.ButtonTip.Preview",			"打印预览" },

		{ "HPrintModule.Dialog.PageSetup.Title",	"打印页面设置" },
		{ "HPrintModule.Dialog.PageSetup.Frame",	"打印模式" },
		{ "HPrintModule.Dialog.PageSetup.OriginalSize","图像原始尺寸" },
		{ "HPrintModule.Dialog.PageSetup.WholePage","充满打印纸" },
		{ "HPrintModule.Dialog.Preview.Title",		"打印预览" },
		{ "HPrintModule.Dialog.Preview.Print",		"打印" },
		{ "HPrintModule.Dialog.Preview.Close",		"关闭" },
		{ "HPrintModule.Dialog.NoPrinter",			"您必须先安装打印机，才能打印图像。" },
		{ "HPrintModule.Msg.CUPS",					"The problem is Java & Cups is not understand together.\nYou can have it work by specifying the Orientation in every printers in Cups.\nSystem -> Printing\nFor each printer select Job Options tab and specify Orientation to whatever else instead of \"Automatic Rotation\".", },

		/* Edit Module */
		{ "HEditModule.MenuItem.Undo", 				"撤销(U)" },
		{ "HEditModule.MenuItem.Redo", 				"重复(R)" },
		{ "HEditModule.MenuItem.Cut", 				"剪切(T)" },
		{ "HEditModule.MenuItem.Copy", 				"复制(C)" },
		{ "HEditModule.MenuItem.Paste", 			"粘贴(P)" },
		{ "HEditModule.MenuItem.Lock", 				"固定(L)" },
		{ "HEditModule.MenuItem.Unlock", 			"解除固定(O)" },
		{ "HEditModule.MenuItem.ToFront", 			"移至最上层(F)" },
		{ "HEditModule.MenuItem.ToBack", 			"移至最底层(B)" },
		{ "HEditModule.MenuItem.Property", 			"对象属性(E)" },

		{ "HEditModule.MenuItemMnemonic.Undo", 		"U" },
		{ "HEditModule.MenuItemMnemonic.Redo", 		"R" },
		{ "HEditModule.MenuItemMnemonic.Cut", 		"T" },
		{ "HEditModule.MenuItemMnemonic.Copy", 		"C" },
		{ "HEditModule.MenuItemMnemonic.Paste", 	"P" },
		{ "HEditModule.MenuItemMnemonic.Lock", 		"L" },
		{ "HEditModule.MenuItemMnemonic.Unlock", 	"O" },
		{ "HEditModule.MenuItemMnemonic.ToFront", 	"F" },
		{ "HEditModule.MenuItemMnemonic.ToBack", 	"B" },
		{ "HEditModule.MenuItemMnemonic.Property", 	"E" },

		{ "HEditModule.ButtonTip.Undo",				"撤销" },
		{ "HEditModule.ButtonTip.Redo",				"重复" },
		{ "HEditModule.ButtonTip.Cut",				"剪切" },
		{ "HEditModule.ButtonTip.Copy",				"复制" },
		{ "HEditModule.ButtonTip.Paste",			"粘贴" },
		{ "HEditModule.ButtonTip.Property",			"设置图形对象属性" },
		{ "HEditModule.ButtonTip.ToFront",			"将选中的图形对象置于最上层" },
		{ "HEditModule.ButtonTip.ToBack",			"将选中的图形对象置于最底层" },

		/* Selection Module */
		{ "HSelectionModule.ButtonTip.Select", 		"选择" },
		{ "HSelectionModule.ButtonTip.RectRegion", 	"选择矩形子区" },
		{ "HSelectionModule.MenuItem.Zoom",			"显示缩放(Z)" },
		{ "HSelectionModule.MenuItem.SelectAll",	"全选(A)" },
		{ "HSelectionModule.MenuItem.CancelRegion",	"取消子区(S)" },
		{ "HSelectionModule.MenuItemMnemonic.Zoom",	"Z" },
		{ "HSelectionModule.MenuItemMnemonic.SelectAll","A" },
		{ "HSelectionModule.MenuItemMnemonic.CancelRegion","S" },

		/* Measurement Module */
		{ "HMeasureModule.ButtonTip.Line", 			"直线测量工具" },
		{ "HMeasureModule.ButtonTip.Rectangle", 	"矩形测量工具" },
		{ "HMeasureModule.ButtonTip.Ellipse", 		"椭圆测量工具" },
		{ "HMeasureModule.ButtonTip.Circle", 		"圆形测量工具" },
		{ "HMeasureModule.ButtonTip.Polyline", 		"折线测量工具" },
		{ "HMeasureModule.ButtonTip.Polygon", 		"多边形测量工具" },

		{ "HMeasureModule.Window.Title", 			"测量结果窗口" },
		{ "HMeasureModule.Window.No", 				"序号" },
		{ "HMeasureModule.Window.Result", 			"测量结果" },
		{ "HMeasureModule.Window.Document", 		"图像名称" },
		{ "HMeasureModule.Window.Type", 			"类型" },
		{ "HMeasureModule.Window.Type.Length", 		"长度" },
		{ "HMeasureModule.Window.Type.Area", 		"面积" },
		{ "HMeasureModule.Window.Prompt.Delete", 	"您确认要删除这些记录数据吗？" },
		{ "HMeasureModule.Window.Menu.Edit", 		"编辑(E)" },
		{ "HMeasureModule.Window.MenuGroupMnemonic.Edit", "E" },
		{ "HMeasureModule.Window.Menu.Copy", 		"复制测量数据(C)" },
		{ "HMeasureModule.Window.MenuGroupMnemonic.Copy","C" },

		/* Album Module */
		{ "HAlbumModule.Window.Title", 				"相册窗口" },
		{ "HAlbumModule.ButtonTip.Horizontal",		"水平分割布局" },
		{ "HAlbumModule.ButtonTip.Vertical",		"垂直分割布局" },
		{ "HAlbumModule.ButtonTip.Add",				"增加图像夹" },
		{ "HAlbumModule.ButtonTip.Remove",			"删除图像夹" },

		{ "HAlbumModule.Node.Opened", 				"打开的图像文档" },
		{ "HAlbumModule.Node.Favorite", 			"我的图像册" },
		{ "HAlbumModule.Node.Sample", 				"示例图像" },
		{ "HAlbumModule.Node.Capture", 				"采集的图像" },
		{ "HAlbumModule.Dialog.Title", 				"增加一个图像册" },
		{ "HAlbumModule.Dialog.Label", 				"图像册的名称" },
		{ "HAlbumModule.Dialog.DefaultLabel", 		"未命名图像册" },
		{ "HAlbumModule.Dialog.Path", 				"所在磁盘文件夹" },
		{ "HAlbumModule.Dialog.LabelIsNull",		"输入的图像夹名称为空，您必须填写该名称。" },
		{ "HAlbumModule.Dialog.PathIsNull",			"您必须为该图像夹指定一个对应的磁盘文件夹。" },
		{ "HAlbumModule.Dialog.MakedirFailed",		"不能创建磁盘文件夹，请检查该相册所在的磁盘文件夹是否存在。" },
		{ "HAlbumModule.Dialog.PathInvalid",		"该图像夹所对应的磁盘文件夹已经不存在。" },
		{ "HAlbumModule.Dialog.Can'tAdd",			"您不能在这个图像夹下添加子图像夹。" },
		{ "HAlbumModule.Dialog.Can'tRemove",		"您不能删除这个图像夹。" },
		{ "HAlbumModule.Dialog.RemovePrompt",		"您确认要删除该图像夹“%s”吗？\n删除该图像夹会同时删除其所有的子图像夹，\n但不会删除对应的磁盘文件夹。" },

		/* Annotation Module */
		{ "HAnnotationModule.ButtonTip.Dropper", 	"颜色吸管" },

		{ "HAnnotationModule.Window.Title", 		"标注工具" },
		{ "HAnnotationModule.Window.Tab.Paint", 	"绘图" },
		{ "HAnnotationModule.Window.Paint.Red", 	"红色：" },
		{ "HAnnotationModule.Window.Paint.Green", 	"绿色：" },
		{ "HAnnotationModule.Window.Paint.Blue", 	"蓝色：" },
		{ "HAnnotationModule.Window.Paint.X", 		"X坐标：" },
		{ "HAnnotationModule.Window.Paint.Y", 		"Y坐标：" },

		{ "HAnnotationModule.Window.Tab.Text", 		"文字" },
		{ "HAnnotationModule.Window.Text.Label.Font", "字体" },
		{ "HAnnotationModule.Window.Text.Label.Size","字号" },
		{ "HAnnotationModule.Window.Text.Label.Bold","加粗" },
		{ "HAnnotationModule.Window.Text.Label.Italic","斜体" },
		{ "HAnnotationModule.Window.Text.Label.Color","颜色" },
		{ "HAnnotationModule.Window.Text.Label.DrawBackground", "绘制背景" },
		{ "HAnnotationModule.Window.Text.Label.Text","文字" },
		{ "HAnnotationModule.Window.Text.Button.Add", "添加到图像" },
		{ "HAnnotationModule.Window.Text.DefaultSample", "Veltrix 示例文本" },
		{ "HAnnotationModule.Window.Text.Color.Title", "选择文字的颜色" },
		{ "HAnnotationModule.Window.Text.Background.Title", "选择文字背景方框的颜色" },

		{ "HAnnotationModule.Window.Tab.Icon", 		"图标" },
		{ "HAnnotationModule.Window.Icon.Add",		"添加到图像"},

		/* Image Module */
		{ "HImageModule.MenuItem.Adjust", 			"调整(A)" },
		{ "HImageModule.MenuItem.Adjust.Gray",		"去色" },
		{ "HImageModule.MenuItem.Adjust.Invert",	"反相" },
		{ "HImageModule.MenuItem.Adjust.Balance",	"色彩平衡..." },
		{ "HImageModule.MenuItem.Adjust.Bright",	"亮度/对比度..." },
		{ "HImageModule.MenuItem.Adjust.Hue",		"色相/饱和度..."},
		{ "HImageModule.MenuItem.Adjust.Sharp",		"锐化..." },
		{ "HImageModule.MenuItem.Adjust.Relief",	"浮雕..." },
		{ "HImageModule.MenuItem.Adjust.Smooth",	"平滑" },
		{ "HImageModule.MenuItem.Adjust.Mosaic",	"马赛克..."},

		{ "HImageModule.MenuItem.ImageProperty", 	"图像属性(P)..." },

		{ "HImageModule.MenuItem.Rotate", 			"旋转(E)" },
		{ "HImageModule.MenuItem.Rotate.90", 		"90度(顺时针)" },
		{ "HImageModule.MenuItem.Rotate.Flip", 		"垂直翻转" },
		{ "HImageModule.MenuItem.Rotate.Mirror",	"水平翻转" },

		{ "HImageModule.MenuItemMnemonic.Adjust",	"A" },
		{ "HImageModule.MenuItemMnemonic.ImageProperty", "P" },
		{ "HImageModule.MenuItemMnemonic.Rotate", 	"E" },

		{ "HImageModule.Dialog.Adjust.Title",		"调整图像效果" },
		{ "HImageModule.Dialog.Property.Title", 	"设置图像属性" },
		{ "HImageModule.Dialog.Property.Size", 		"图像尺寸" },
		{ "HImageModule.Dialog.Property.Width", 	"宽度(象素)" },
		{ "HImageModule.Dialog.Property.Height", 	"高度(象素)" },
		{ "HImageModule.Dialog.Property.Constraint","约束比例" },
		{ "HImageModule.Dialog.Property.Calibration","图像校准" },
		{ "HImageModule.Dialog.Property.CalibrationValue","校准值" },
		{ "HImageModule.Dialog.Property.DecimalDigits","显示小数位" },
		{ "HImageModule.Dialog.Property.Unit",		"显示单位" },

		{ "HImageModule.Dialog.Relief.Label",		"浮雕" },
		{ "HImageModule.Dialog.Sharp.Label",		"锐化" },
		{ "HImageModule.Dialog.Mosaic.Label",		"马赛克" },

		{ "HImageModule.Dialog.Balance.R",			"红色" },
		{ "HImageModule.Dialog.Balance.G",			"绿色" },
		{ "HImageModule.Dialog.Balance.B",			"蓝色" },
		{ "HImageModule.Dialog.Bright.Bright",		"亮度" },
		{ "HImageModule.Dialog.Bright.Contrast",	"对比度" },
		{ "HImageModule.Dialog.Hue.Hue",			"色相" },
		{ "HImageModule.Dialog.Hue.Saturation",		"饱和度" },
		{ "HImageModule.Dialog.Hue.Intensity",		"明度" },

		/* Calibration Module */
		{ "HCalibrationModule.MenuItem.Calibration", "校准(C)" },
		{ "HCalibrationModule.MenuItemMnemonic.Calibration","C" },
		{ "HCalibrationModule.Dialog.Title",		"校准显微镜" },
		{ "HCalibrationModule.Dialog.Tab.Circle",	"用校准圆校准" },
		{ "HCalibrationModule.Dialog.Circle.Tip",	" 1、请装入一幅校准圆的图像；\n 2、请确定这幅图像是用哪一个倍数的物镜采集的；\n 3、请输入这个校准圆的直径；\n 4、按“校准”按钮即可。" },
		{ "HCalibrationModule.Dialog.Circle.Diameter","这个校准圆的直径是" },
		{ "HCalibrationModule.Dialog.ObjectLens",	"这幅图像是用下面那一个倍数的物镜采集的？" },
		{ "HCalibrationModule.Dialog.Load",			"载入图像" },
		{ "HCalibrationModule.Dialog.Calibrate",	"校准" },
		{ "HCalibrationModule.Dialog.Close",		"关闭" },
		{ "HCalibrationModule.Dialog.NoImage",		"您必须先载入一幅图像才能进行校准。" },
		{ "HCalibrationModule.Dialog.ActualLengthError","您必须有效的实际尺寸值。" },
		{ "HCalibrationModule.Dialog.CalibrationComplete", "“%s”校准完毕。校准结果为：\nX(水平)方向 %f(%s/象素)，Y(垂直)方向 %f(%s/象素)。" },

		/* Capture Module */
		{ "HCaptureModule.MenuItem.DSCapture", 		"启动数码显微镜(M)" },
		{ "HCaptureModule.MenuItemMnemonic.DSCapture","M" },
		{ "HCaptureModule.ButtonTip.DSCapture",		"使用Veltrix数码显微镜采集图像" },

		/* Digital Capture */
		{ "HDSCapture.Window.Title", 				"预览图像" },
		{ "HDSCapture.Window.PausedTitle", 			"预览图像 (暂停的)" },
		{ "HDSCapture.Window.Tip.Setup", 			"设置数码显微镜设备属性" },
		{ "HDSCapture.Window.Tip.Record", 			"开始录制影片" },
		{ "HDSCapture.Window.Tip.Stop", 			"停止捕捉图像" },
		{ "HDSCapture.Window.Tip.AutoCapture", 		"自动定时捕捉" },
		{ "HDSCapture.Window.Tip.Capture", 			"捕捉单幀图像" },
		{ "HDSCapture.Window.Tip.Properties", 		"设置捕捉控制属性" },
		{ "HDSCapture.Window.Msg.DeviceFailed", 	"您必须先将Veltrix数码显微镜连接到计算机，然后再运行本软件。" },
		{ "HDSCapture.Window.Msg.CaptureFailed", 	"捕捉静态图像失败，请重新打开采集窗口。" },
		{ "HDSCapture.Window.Msg.M300CaptureFailed", "图像尺寸超过限制，请缩小采集窗口。" },
		{ "HDSCapture.Window.Msg.StartRecord", 		"按‘确定’按钮开始捕捉。" },
		{ "HDSCapture.Window.Msg.StopRecord", 		"录像结束，影片文件大小为%.2fM。" },

		/* Video Document */
		{ "HDSCapture.Movie.Tip.Capture",			"捕捉影片中的图像" },
		{ "HDSCapture.Movie.Tip.Close",				"关闭窗口" },

		/* Auto Capture Dialog */
		{ "HDSCapture.AutoCapture.Title", 			"自动定时捕捉设置" },
		{ "HDSCapture.AutoCapture.Interval", 		"捕捉时间间隔" },
		{ "HDSCapture.AutoCapture.Number", 			"捕捉图像数目" },
		{ "HDSCapture.AutoCapture.Format", 			"保存图像格式" },
		{ "HDSCapture.AutoCapture.Sec", 			"秒" },
		{ "HDSCapture.AutoCapture.Min", 			"分" },
		{ "HDSCapture.AutoCapture.Hur", 			"小时" },

		{ "HDSCapture.SettingDialog.Title", 		"捕捉图像设置" },
		{ "HDSCapture.SettingDialog.Format", 		"请选择捕捉图像格式" },
		{ "HDSCapture.SettingDialog.BMP", 			"位图格式 (bmp)" },
		{ "HDSCapture.SettingDialog.JPG", 			"JPEG 压缩格式 (jpg)" },

		/* USB Camera Module */
		{ "HMUCam.Msg.DeviceFailed",
		"You must connect the Veltrix digital microscope to this computer first, before you run this program." },
		{ "HMUCam.Window.Title",					"Veltrix Live Imaging Module" },
		{ "HMUCam.Window.PausedTitle",				"Veltrix Live Imaging Module (paused)" },
		{ "HMUCam.Video.Title", 					"Video Device" },
		{ "HMUCam.Capture.Title",					"Capture" },

		{ "HMUCam.Display.Mirror", 					"Mirror" },
		{ "HMUCam.Display.Flip", 					"Flip" },
		{ "HMUCam.Display.Fit", 					"Fit to Window" },

		{ "HMUCam.Capture.Auto", 					"Auto Capture..." },
		{ "HMUCam.Capture.Record", 					"Record..." },
		{ "HMUCam.Capture.Stop", 					"Stop" },

		{ "HMUCam.Label.RecordProgress",			"%.1f sec"},
		{ "HMUCam.Label.Device",					"Device:"},
		{ "HMUCam.Label.Size",						"Size:"},
		{ "HMUCam.Label.ROI",						"ROI"},
		{ "HMUCam.Label.Fun",						"Function:"},
		{ "HMUCam.Label.AE",						"Auto Exposure"},
		{ "HMUCam.Label.FullAuto",					"Full Auto"},
		{ "HMUCam.Label.AWB" ,						"White Balance"},
		{ "HMUCam.Label.RGain",						"R Gain:"},
		{ "HMUCam.Label.GGain",						"G Gain:"},
		{ "HMUCam.Label.BGain",						"B Gain:"},
		{ "HMUCam.Label.Exposure",					"Exposure:"},
		{ "HMUCam.Label.Rotation",					"Rotation:"},
		{ "HMUCam.Label.Display",					"Display:"},
		{ "HMUCam.Label.Format", 					"Format:"},
		{ "HMUCam.Label.Bitmap", 					"Bitmap"},
		{ "HMUCam.Label.JPEG", 						"JPEG"},
		{ "HMUCam.Label.Capture", 					"Capture"},

		/* NetworkModule */
		{ "HNetworkModule.MenuItem.Email",			"发送电子邮件(E)..." },
		{ "HNetworkModule.MenuItemMnemonic.Email",	"E" },

		{ "HNetworkModule.Dialog.SendEmail.Title",	"发送电子邮件" },
		{ "HNetworkModule.Dialog.SendEmail.SMTPServer", "发送服务器" },
		{ "HNetworkModule.Dialog.SendEmail.NeedAuthentic","该服务器需要身份验证" },
		{ "HNetworkModule.Dialog.SendEmail.User","用户名" },
		{ "HNetworkModule.Dialog.SendEmail.Password","密码" },
		{ "HNetworkModule.Dialog.SendEmail.From","发件人" },
		{ "HNetworkModule.Dialog.SendEmail.To","收件人" },
		{ "HNetworkModule.Dialog.SendEmail.CC","抄送" },
		{ "HNetworkModule.Dialog.SendEmail.Subject","主题" },
		{ "HNetworkModule.Dialog.SendEmail.Footer",	"这封电子邮件是由Veltrix Images J发送的。" },

		{ "HNetworkModule.Dialog.Sending.Title",	"正在发送电子邮件" },
		{ "HNetworkModule.Exception.InvalidAddress", "输入的电子邮件地址不正确。" },
		{ "HNetworkModule.Exception.MessageError",	"电子邮件的书写不正确。" },
		{ "HNetworkModule.Exception.SendFailed",	"发送电子邮件时发生错误。" },
		{ "HNetworkModule.Information.WaitForSend",	"正在发送电子邮件，根据图像的大小，这需要一定的时间。请稍等......" },
		{ "HNetworkModule.Information.SendComplete", "您的电子邮件已经发送成功。" },

		/* Amalgamation Module*/
		{ "HAmalgamationModule.MenuItem.Amalgamation",	"图像融合(M)..." },
		{ "HAmalgamationModule.MenuItemMnemonic.Amalgamation","M" },
		{ "HAmalgamationModule.Dialog.Title",			"图像融合" },
		{ "HAmalgamationModule.Dialog.Amalgamate",		"融合" },
		{ "HAmalgamationModule.Dialog.Open",			"导出图像" },
		{ "HAmalgamationModule.Dialog.Close",			"关闭" },
		{ "HAmalgamationModule.Dialog.Add",				"添加图像..." },
		{ "HAmalgamationModule.Dialog.Remove",			"删除图像" },
		{ "HAmalgamationModule.Dialog.Method",			"融合方法" },
		{ "HAmalgamationModule.Dialog.Tolerance",		"容差" },
		{ "HAmalgamationModule.Dialog.Enhance",			"增强" },
		{ "HAmalgamationModule.Amalgamator.Proportionment","比例" },
		{ "HAmalgamationModule.Amalgamator.Add",		"相加" },
		{ "HAmalgamationModule.Amalgamator.Subtract",	"相减" },
		{ "HAmalgamationModule.Amalgamator.And",		"逻辑与" },
		{ "HAmalgamationModule.Amalgamator.Or",			"逻辑或" },
		{ "HAmalgamationModule.Amalgamator.Difference",	"差额" },
		{ "HAmalgamationModule.Amalgamator.Multiply",	"相乘" },
		{ "HAmalgamationModule.Amalgamator.Darkest",	"取最暗" },
		{ "HAmalgamationModule.Amalgamator.Lightest",	"取最亮" },
	};
}
