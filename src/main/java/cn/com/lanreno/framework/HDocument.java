/*
 * Holds one image document: its picture, a scaled background copy for the window, the shapes drawn
 * over it with their selection, a calibration, a decimal-digit setting and an undo/redo command
 * list. A document is built either as a blank white image of a given size or from a jpg or bmp
 * file. It is saved either as a gzip-compressed serialized object (mjb) or as a flattened snapshot
 * image. Any change of view size rebuilds the background. drawOn paints that background, then
 * clips and draws every shape and the selection region over it. Serialization writes the image,
 * calibration, digits and shape list explicitly, and readObject reads them back in that same
 * order.
 */
package cn.com.lanreno.framework;

import cn.com.lanreno.processor.HBitmap;
import cn.com.lanreno.processor.HBitmapEx;
import cn.com.lanreno.processor.HJPEG;
import cn.com.lanreno.processor.HProcessor;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;

import javax.swing.ImageIcon;

// ------------------------------------------------
// 文档对象类
// ------------------------------------------------
public class HDocument implements Serializable,ImageObserver
{
	// 序列化版本号
	private static final long serialVersionUID = 1973121403L;

	// 支持的文件后缀
	public static final String[] SUPPORTED_EXTENSIONS = { "bmp", "jpg", "mjb" };
	// The classes a .mjb file may hold: the program's own and the Java types its objects keep
	public static final ObjectInputFilter FILE_FILTER = ObjectInputFilter.Config.createFilter(
		"cn.com.lanreno.**;java.lang.*;java.util.*;java.awt.**;javax.swing.ImageIcon*;!*");

	// 非持久数据
	private transient String fullName = null;
	private transient String shortName = null;
	private transient HDocumentWindow window = null;
	private transient ImageIcon originalImage = null;
	private transient Image backgroundImage = null;
	private transient Dimension viewSize = new Dimension();
	/**
	 * Each document starts with its own object from clone() of the application default rather than
	 * holding the default itself; readObject replaces it with the saved calibration.
	 */
	private transient HCalibration calibration = (HCalibration)HApplication.getInstance().getDefaultCalibration().clone();
	private transient int decimalDigits = 2;
	private transient ArrayList <HDrawObj> drawObjects = new ArrayList <HDrawObj>();
	private transient ArrayList <HDrawObj> selectedObjects = new ArrayList <HDrawObj>();
	private transient HDrawObj selectedRegion = null;
	/**
	 * Stays null until the first command or reset. lastCommandIndex counts the commands currently
	 * applied; entries from that index onward are the ones redo can replay.
	 */
	private transient ArrayList <HCommand> commandHistory = null;
	private transient int lastCommandIndex = 0;
	
	// 改变窗口的鼠标光标
	public void setCursor(Cursor cursor)
	{
		HDocumentWindow win = getHDocumentWindow();
		
		if (win != null)
		{
			win.setCursor(cursor);
		}
	}
	
	// 获取指定位置的图形对象
	public HDrawObj getHDrawObjAt(HPlatformFactory.HPoint pnt)
	{
		HDrawObj obj = null;
		// Searches from last to first because drawOn paints in list order, so the shape found
		// first is the one drawn on top.
		int n = drawObjects.size();
		
		// 依次查找
		for (int i = n - 1; i >= 0; i--)
		{
			obj = drawObjects.get(i);
			
			// 如果有交点
			if (obj.intersects(pnt))
			{
				return obj;
			}
		}
		
		// 选择区域
		if ((selectedRegion != null) && (selectedRegion.intersects(pnt)))
		{
			// The selection region is tested only after every shape misses, so shapes take
			// priority over it at the same point.
			return selectedRegion;
		}
		
		return null;
	}
	
	// 获取指定矩形内的图形对象
	public ArrayList <HDrawObj> getHDrawObjIn(HPlatformFactory.HRectangle rect)
	{
		// Collects all intersecting shapes in drawing order; selectedRegion is never included
		// here.
		ArrayList <HDrawObj> o = new ArrayList <HDrawObj>();
		
		for (HDrawObj obj : drawObjects)
		{
			// 如果有交点
			if (obj.intersects(rect))
			{
				o.add(obj);
			}
		}
		
		return o;
	}
	
	// 获取已选择图形对象表
	public ArrayList <HDrawObj> getSelectedHDrawObj()
	{
		// Returns the live list, so a caller that changes it changes the document's selection
		// directly.
		return selectedObjects;
	}
	
	// 设置选择图形对象
	public void setSelectedHDrawObj(HDrawObj obj,boolean addToList)
	{
		// A null object means clear the whole selection.
		if (obj == null)
		{
			for (Object e : selectedObjects.toArray())
			{
				((HDrawObj)e).setSelected(false);
			}
			selectedObjects.clear();
			
			return;
		}
		
		// 在列表中
		if (selectedObjects.contains(obj))
		{
			// Selecting an already selected object toggles it off, whatever addToList says.
			obj.setSelected(false);
			selectedObjects.remove(obj);
		}
		else
		{
			// Without addToList the selection is replaced. For example, with {A,B} selected, a
			// call with C deselects A and B and leaves {C}.
			if (!addToList)
			{
				// 遍历副本: 浮动的粘贴图像在取消选择时合并并从表中移除自身
				for (Object e : selectedObjects.toArray())
				{
					((HDrawObj)e).setSelected(false);
				}
				selectedObjects.clear();
			}
			obj.setSelected(true);
			selectedObjects.add(obj);
		}
	}
	
	// 新增的图形对象
	public void addHDrawObj(HDrawObj obj,int index)
	{
		if (!drawObjects.contains(obj))
		{
			// Keeps the insert position in 0..size. For example, with 3 shapes an index of 10
			// appends at 3 and -1 inserts at 0. A shape already in the list is ignored.
			index = HUtilities.clamp(index,0,drawObjects.size());
			drawObjects.add(index,obj);
			// 如果是选择图形对象
			if (obj.isSelected())
			{
				// A shape that arrives already flagged as selected joins the current selection
				// without clearing the others.
				setSelectedHDrawObj(obj,true);
			}
		}
	}
	
	// 新增的图形对象
	public void addHDrawObj(HDrawObj obj)
	{
		addHDrawObj(obj,drawObjects.size());
	}
	
	// 移除指定图形对象
	public void removeHDrawObj(HDrawObj obj)
	{
		if (drawObjects.contains(obj))
		{
			// Also dropped from the selection so a removed shape does not linger there; its
			// selected flag is not cleared.
			selectedObjects.remove(obj);
			drawObjects.remove(obj);
		}
	}
	
	// 移除所有的图形对象
	public void removeAllHDrawObj()
	{
		selectedObjects.clear();
		drawObjects.clear();
	}
	
	// 获取图形表
	public ArrayList <HDrawObj> getHDrawObjList()
	{
		return drawObjects;
	}
	
	// 获取文档的全名
	public String getFullName()
	{
		return fullName;
	}
	
	// 设置文档的全名
	public void setFullName(String name)
	{
		fullName = name;
	}
	
	// 获取文档的短名
	public String getShortName()
	{
		return shortName;
	}
	
	// 设置文档的短名
	public void setShortName(String name)
	{
		shortName = name;
	}
	
	// 是否已经被修改
	public boolean isModified()
	{
		// Modified means at least one command is currently applied. Undoing everything, or saving
		// (which resets the history), reports unmodified again.
		if (lastCommandIndex > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	// 获取文档窗口
	public HDocumentWindow getHDocumentWindow()
	{
		return window;
	}
	
	// 设置文档窗口
	public void setHDocumentWindow(HDocumentWindow win)
	{
		window = win;
	}
	
	// 获取图像
	public Image getOriginalImage()
	{
		Image img = originalImage.getImage();
		
		HUtilities.waitForImage(img);
		
		return img;
	}
	
	// 设置图像
	public void setOriginalImage(Image image)
	{
		// Clearing the background makes setViewSize rebuild it even when the new image has the
		// same size as the current view.
		originalImage = new ImageIcon(image);
		backgroundImage = null;
		// 同时改变
		setViewSize(getSize(),true);
	}
	
	// 获取图像的大小
	public Dimension getSize()
	{
		return (new Dimension(originalImage.getIconWidth(),originalImage.getIconHeight()));
	}
	
	// 获取窗口显示的大小(与图像大小不同)
	public Dimension getViewSize()
	{
		// Returns a copy, so callers cannot resize the view in place and skip the background
		// rebuild.
		return (new Dimension(viewSize));
	}
	
	// 设置窗口显示的大小(与图像大小不同)
	public void setViewSize(Dimension size,boolean updateWindow)
	{
		// Rebuilds only when the size really changes or no background exists yet, so a repeated
		// call with the same size does nothing.
		if ((!viewSize.equals(size)) || (backgroundImage == null))
		{
			viewSize.setSize(size);
			
			// 改变窗口背景
			changeBackgroundImage();
			if (updateWindow && (window != null))
			{
				window.setSize(size);
			}
		}
	}
	
	// 获取标定
	public HCalibration getHCalibration()
	{
		return calibration;
	}
	
	// 获取X轴比例
	public double getXProportion()
	{
		return calibration.getProportionX();
	}
	
	// 获取Y轴比例
	public double getYProportion()
	{
		return calibration.getProportionY();
	}
	
	// 获取长度单位
	public String getLengthUnitText()
	{
		return calibration.getLengthUnit();
	}
	
	// 获取面积单位
	public String getAreaUnitText()
	{
		return calibration.getAreaUnit();
	}
	
	// 获取小数位
	public int getDecimalDigits()
	{
		return decimalDigits;
	}
	
	// 设置小数位
	public void setDecimalDigits(int d)
	{
		// Negative counts are ignored; zero is accepted.
		if (d >= 0)
		{
			decimalDigits = d;
		}
	}
	
	// 获取已选区域对象
	public HDrawObj getSelectedRegion()
	{
		return selectedRegion;
	}
	
	// 设置已选区域对象
	public void setSelectedRegion(HDrawObj r)
	{
		selectedRegion = r;
	}
	
	// 添加命令到命令表中
	public void addCommandToHistroy(HCommand cmd)
	{
		if (commandHistory == null)
		{
			commandHistory = new ArrayList <HCommand>();
		}
		
		// Drops undone commands before appending, so a new command discards the redo branch. For
		// example, with history [a,b,c] and index 1, c and b are removed, d is added, and the list
		// becomes [a,d] with index 2.
		while (lastCommandIndex != commandHistory.size())
		{
			commandHistory.remove(commandHistory.size() - 1);
		}
		commandHistory.add(cmd);
		lastCommandIndex = commandHistory.size();
	}
	
	// 清空命令表
	public void resetCommandHistory()
	{
		if (commandHistory == null)
		{
			commandHistory = new ArrayList <HCommand>();
		}
		commandHistory.clear();
		lastCommandIndex = 0;
	}
	
	// 撤销命令
	public void undoCommand()
	{
		// When the history is still null the index is 0, so idx is -1 and the size check is never
		// reached.
		int idx = lastCommandIndex - 1;
		
		if ((idx >= 0) && (idx < commandHistory.size()))
		{
			HCommand cmd = commandHistory.get(idx);
			
			if (cmd != null)
			{
				// The command reverts its own change before the index moves back. The window is
				// then refreshed.
				cmd.unexecute(this);
				lastCommandIndex--;
				// 更新显示
				update();
			}
		}
	}
	
	// 重做命令
	public void redoCommand()
	{
		// 新建或刚打开的文档还没有命令表, 此时无可重做
		if (commandHistory == null)
		{
			return;
		}
		
		// The command at lastCommandIndex is the most recently undone one. For example, with [a,b]
		// and index 1, b is executed again and the index becomes 2.
		if ((lastCommandIndex >= 0) && (lastCommandIndex < commandHistory.size()))
		{
			HCommand cmd = commandHistory.get(lastCommandIndex);
			
			if (cmd != null)
			{
				cmd.execute(this);
				lastCommandIndex++;
				// 更新显示
				update();
			}
		}
	}
	
	// 构造文档对象(内存)
	public HDocument(String name,int width,int height)
	{
		shortName = name;
		fullName = null;
		
		// 创建空白图片
		BufferedImage buf = new BufferedImage(width,height,BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g2d = buf.createGraphics();
		
		// 画背景
		g2d.setColor(Color.WHITE);
		g2d.fillRect(0,0,width,height);
		g2d.dispose();
		
		originalImage = new ImageIcon(buf);
		// Passes false because no window is attached yet; the call still builds the background.
		setViewSize(getSize(),false);
	}
	
	// 构造文档对象(文件)
	public HDocument(String file) throws FileNotFoundException,InvalidClassException,IOException
	{
		File f = new File(file);
		
		// 不是文件或不存在
		if (f.isDirectory() || (!f.exists()))
		{
			throw(new FileNotFoundException(file));
		}
		
		String ext = HUtilities.getFileExtension(file);
		
		// 有扩展名
		if (ext != null)
		{
			// 检查扩展名
			if (ext.equals(SUPPORTED_EXTENSIONS[1]) || ext.equalsIgnoreCase(SUPPORTED_EXTENSIONS[0]))
			{
				fullName = file;
				shortName = f.getName();
				
				// 读取JPG图像
				if (ext.equals(SUPPORTED_EXTENSIONS[1]))
				{
					originalImage = new ImageIcon(file);
					
					HUtilities.waitForImage(originalImage.getImage());
				}
				// 读取BMP图像
				else if (ext.equals(SUPPORTED_EXTENSIONS[0]))
				{
                			Image img = HBitmap.loadFile(file);
                			
                			if (img != null)
                			{
                        			originalImage = new ImageIcon(img);
                			}
                			else
                			{
                        			originalImage = null;
                			}
				}
				
				// 读取文件出现问题
				if (originalImage == null)
				{
					// Raised when the bmp loader returns null.
					throw(new IOException("Read image failed."));
				}
				setViewSize(getSize(),false);	
			}
			else
			{
				throw(new InvalidClassException("Invalid Extension"));
			}
		}
		else
		{
			throw(new InvalidClassException("No Extension"));
		}
	}
	
	// 显示文档名
	public String toString()
	{
		return shortName;
	}
	
	// 读文件须重新初始化
	private void readObject(ObjectInputStream in) throws IOException,ClassNotFoundException
	{
		// Every instance field is transient, so the defaults carry no data. Everything else is
		// read explicitly, in exactly the order writeObject wrote it. Field initializers do not
		// run during deserialization, so each transient field must be reset here.
		in.defaultReadObject();
		
		fullName = null;
		shortName = null;
		window = null;
		originalImage = (ImageIcon)in.readObject();
		backgroundImage = null;
		viewSize = new Dimension();
		calibration = (HCalibration)in.readObject();
		decimalDigits = in.readInt();
		
		drawObjects = (ArrayList <HDrawObj>)in.readObject();
		// 已选对象
		selectedObjects = new ArrayList <HDrawObj>();
		selectedRegion = null;
		
		commandHistory = null;
		lastCommandIndex = 0;
		
		// Reattaches each loaded shape to this document.
		for (HDrawObj e : drawObjects)
		{
			e.setHDocument(this);
		}
	}
	
	// 写文件同上
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		// The order of the writes below must match the reads in readObject.
		out.defaultWriteObject();
		
		out.writeObject(originalImage);
		out.writeObject(calibration);
		out.writeInt(decimalDigits);
		
		out.writeObject(drawObjects);
	}
	
	// 改变窗口背景
	private void changeBackgroundImage()
	{
		// Builds an image from the grabbed pixels, one row of w values per line, then scales it to
		// the view. For example, an 800x600 image with a 400x300 view gives a 400x300 background.
		Dimension size = getViewSize();
		int w = originalImage.getIconWidth();
		int h = originalImage.getIconHeight();
		int []pixels = HProcessor.grabPixels(originalImage.getImage());
		
		backgroundImage = Toolkit.getDefaultToolkit().createImage(
			new MemoryImageSource(w,h,pixels,0,w)
		);
		backgroundImage = backgroundImage.getScaledInstance(size.width,size.height,Image.SCALE_FAST);
		
		pixels = null;
		HUtilities.waitForImage2(backgroundImage);
		System.gc();
	}
	
	// 显示
	public void drawOn(Graphics g,int width,int height,Rectangle v)
	{
		// Borrowed from the pool; all three are returned at the end of the method.
		Point p0 = HObjectPool.getPoint();
		Point p1 = HObjectPool.getPoint();
		Point p2 = HObjectPool.getPoint();
		
		// p1 receives the canvas position where the background is drawn. Next, p0 is set to the
		// image's bottom-right corner and mapped to p2, so the clip covers at most the image area.
		// For example, with p1=(10,10), p2=(410,310) and v=(0,0,300,200), the clip is
		// (10,10,300,200).
		HPlatformFactory.getInstance().transformImage2Canvas(this,width,height,p0,p1);
		
		// 画底图
		g.drawImage(backgroundImage,p1.x,p1.y,this);
		// 画图形
		p0.x = getSize().width;
		p0.y = getSize().height;
		HPlatformFactory.getInstance().transformImage2Canvas(this,width,height,p0,p2);
		g.setClip(
			Math.max(p1.x,v.x),
			Math.max(p1.y,v.y),
			Math.min((p2.x - p1.x),v.width),
			Math.min((p2.y - p1.y),v.height));
		
		// 画所有图形
		for (HDrawObj e : drawObjects)
		{
			// Shapes are painted in list order, and the selection region last, so the region
			// appears above them all.
			e.drawOn(g,width,height);
		}
		// 画选择区域
		if (selectedRegion != null)
		{
			selectedRegion.drawOn(g,width,height);
		}
		
		// 释放资源
		HObjectPool.releasePoint(p0);
		HObjectPool.releasePoint(p1);
		HObjectPool.releasePoint(p2);
	}
	
	// 快照
	public BufferedImage snapshoot()
	{
		// Renders at the image's own size. The view is switched to the image size, which rebuilds
		// the background at full resolution if the size differs. drawOn then paints into the
		// buffer, after which the former view size is restored and the window resized to it.
		Dimension d = getSize();
		BufferedImage buf = new BufferedImage(
			d.width,d.height,
			BufferedImage.TYPE_3BYTE_BGR);
		
		// 快照成功
		if (buf != null)
		{
			// 保存原先的大小
			Dimension oldSize = getViewSize();
			
			// 临时指定View大小
			setViewSize(d,false);
			
			// 获取快照
			Graphics g = buf.getGraphics();
			// A rectangle at the origin covering the whole image makes the clip span the full
			// snapshot.
			drawOn(g,d.width,d.height,new Rectangle(d));
			g.dispose();
			buf.flush();
			
			// 明确还原ViewSize
			setViewSize(oldSize,true);
		}
		
		return buf;
	}
	
	// 释放资源
	public void release()
	{
		// 释放图像
		originalImage = null;
		backgroundImage = null;
		
		// 清空文档窗口
		window = null;
		
		// 所有图元
		for (HDrawObj e : drawObjects)
		{
			// Detaches every shape from this document.
			e.setHDocument(null);
		}
	}
	
	// 保存为
	public void saveTo(String file) throws InvalidClassException,IOException
	{
		// 文件路径错误
		if (file == null)
		{
			// A null path is rejected before the extension is looked up.
			throw(new IOException("File path error."));
		}
		
		// 获取扩展名
		String ext = HUtilities.getFileExtension(file);
		
		if (ext != null)
		{
			// 检查扩展名
			int i = 0;
			// The match is exact and case-sensitive, so i equals the array length only when
			// nothing matched. For example, "a.JPG" ends in InvalidClassException.
			for (i = 0; i < SUPPORTED_EXTENSIONS.length; i++)
			{
				if (ext.equals(SUPPORTED_EXTENSIONS[i]))
				{
					break;
				}
			}
			
			if (i < SUPPORTED_EXTENSIONS.length)
			{
				File f = new File(file);
				
				// The document takes the new path and name before any data is written.
				fullName = f.getAbsolutePath();
				shortName = f.getName();
				
				// 保存MJB文件
				if (ext.equals(SUPPORTED_EXTENSIONS[2]))
				{
					try (FileOutputStream fout = new FileOutputStream(fullName))
					{
						// The stream runs this class's writeObject. Closing out finishes the gzip
						// data before try-with-resources closes the file stream.
						ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(fout));
						
						out.writeObject(this);
						out.close();
					}
				}
				else
				{
					// jpg and bmp files hold only the flattened picture of the background and
					// shapes, not the shapes as objects.
					BufferedImage buf = snapshoot();
					
					// 保存JPG图像
					if (ext.equals(SUPPORTED_EXTENSIONS[1]))
					{
						HJPEG.saveFile(buf,fullName);
					}
					// 保存BMP图像
					else if (ext.equals(SUPPORTED_EXTENSIONS[0]))
					{
						HBitmapEx.saveFile(buf,fullName);
					}
				}
				
				// 保存完毕
				if (window != null)
				{
					window.setTitle(shortName);
				}
				// The history is cleared so that isModified reports false after a save, and
				// earlier commands can no longer be undone.
				resetCommandHistory();
			}
			else
			{
				throw(new InvalidClassException("Invalid Extension"));
			}
		}
		else
		{
			throw(new InvalidClassException("No Extension"));
		}
	}
	
	// 更新
	public void update()
	{
		if (window != null)
		{
			window.update();
		}
	}
	
	// 实现接口方法(忽略其它更新的位图)
	public boolean imageUpdate(Image img,int infoflags,int x,int y,int width,int height)
	{
		// 没有完成
		if ((infoflags & ImageObserver.ALLBITS) == 0)
		{
			// Returning true keeps update callbacks coming until ALLBITS is set. The window is
			// then refreshed, and returning false stops further callbacks.
			return true;
		}
		else
		{
			update();
			
			return false;
		}
	}
}
