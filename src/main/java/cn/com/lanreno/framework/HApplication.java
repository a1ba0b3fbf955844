package cn.com.lanreno.framework;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * The general module of the application.
 *
 */
public class HApplication implements HModule
{
	/**
	 * The internal name for the menu group "File".
	 */
	public static final int FILE_GROUP           = 1;

	/**
	 * The internal name for the menu group "Edit".
	 */
	public static final int EDIT_GROUP           = 2;

	/**
	 * The internal name for the menu group "General".
	 */
	public static final int GENERAL_GROUP        = 3;

	/**
	 * The internal name for the menu group "Selection".
	 */
	public static final int SELECTION_GROUP      = 4;

	/**
	 * The internal name for the menu group "Image".
	 */
	public static final int IMAGE_GROUP          = 5;

	/**
	 * The internal name for the menu group "Annotation".
	 */
	public static final int ANNOTATION_GROUP     = 6;

	/**
	 * The internal name for the menu group "Measurement".
	 */
	public static final int MEASUREMENT_GROUP    = 7;

	/**
	 * The internal name for the menu group "Module".
	 */
	public static final int MODULE_GROUP         = 8;

	/**
	 * The internal name for the menu group "Window".
	 */
	public static final int WINDOW_GROUP         = 9;

	/**
	 * The internal name for the menu group "Help".
	 */
	public static final int HELP_GROUP           = 10;


	private URL    aboutURL           = null;
	private URL    iconURL            = null;
	private HDrawTool activeHDrawTool = null;
	private transient int newDocumentSerialID  = 1;
	private ArrayList<HDocumentWindow> documentWindow = new ArrayList<>();
	private ArrayList<HWindow>         moduleWindow   = new ArrayList<>();
	private static HApplication instance = null;


	private ArrayList<HCalibration> calibration = null;
	private HCalibration defaultCalibration = null;
	private File lastAccessDirectory        = null;

	private HModule[] modules = null;

	/**
	 * Sets the URL of the image shown in the window
	 * "About" when user clicks "Help"->"About" menu item.
	 * The image appears on top of the window and will
	 * occupy an area as large as the image,
	 * please be aware of the image size.
	 * @param u the URL of the image in the window
	 * "About".
	 */
	public void setAboutURL(URL u)
	{
		aboutURL = u;
	}

	/**
	 * Sets the icon URL of the whole application.
	 * The icon will appear at the left corner of
	 * main window.
	 * @param u the URL of the icon of the application.
	 */
	public void setIconURL(URL u)
	{
		iconURL = u;
	}

	/**
	 * Gets the current active drawing tool. Classes
	 * can use it to find if current mouse input is
	 * used to draw shapes.
	 * @return the current active drawing tool.
	 */
	public HDrawTool getActiveHDrawTool()
	{
		return activeHDrawTool;
	}

	/**
	 * Set the drawing tool as the current active drawing tool.
	 * @param tool the drawing tool to set.
	 */
	public void setActiveHDrawTool(HDrawTool tool)
	{
		activeHDrawTool = tool;
	}

	/**
	 * The default document name, followed by the
	 * current serial number.
	 * @return the default document name.
	 */
	public String getDefaultDocumentName()
	{
		// The serial number is not advanced here. Repeated calls return the same name until
		// createNextDefaultDocumentName is called; the first name ends in 1.
		return getResourceString("HApplication.DefaultName") + newDocumentSerialID;
	}

	/**
	 * Creates the next document name. The serial number
	 * of the default name will add one.
	 */
	public void createNextDefaultDocumentName()
	{
		newDocumentSerialID ++ ;
	}

	/**
	 * Judges if this application can add more document window.
	 * If there is too many document windows are opened, no more
	 * document windows can be allowed to opened.
	 */
	public boolean canAddHDocumentWindow(boolean isSilent)
	{
		// At most 10 document windows may be open. When isSilent is true, the limit is reported
		// only by the return value, with no error dialog.
		if(documentWindow.size() >= 10)
		{
			if(!isSilent)
				HUtilities.showError(getInstance().getResourceString("HApplication.Prompt.TooManyDocument"));
			return false;
		}
		return true;
	}

	/**
	 * Adds a document window to global collection
	 * @param window the document window to add.
	 */
	public void addHDocumentWindow(HDocumentWindow window)
	{
		documentWindow.add(window);
	}

	/**
	 * Gets the current active document window.
	 * @return the active document window.
	 */
	public HDocumentWindow getActiveHDocumentWindow()
	{
		for(HDocumentWindow win : documentWindow)
		{
			if(win.isActivated())
				return win;
		}
		return null;
	}

	/**
	 * Gets the first document window in this application.
	 * @return the first document window. If there is no
	 * document window, <code>null</code> will be returned.
	 */
	public HDocumentWindow getFirstHDocumentWindow()
	{
		if(documentWindow.size() > 0)
			return documentWindow.get(0);
		else
			return null;
	}

	/**
	 * Gets all opened document windows.
	 * @return a list contains all opened document windows.
	 */
	public ArrayList<HDocumentWindow> getHDocumentWindowList()
	{
		// Returns the live list, so any change a caller makes to it changes the application's own
		// window collection.
		return documentWindow;
	}

	/**
	 * Removes the specified document window from global collection.
	 * If the window already be removed, silently returns.
	 * @param window the document to be removed.
	 */
	public void removeHDocumentWindow(HDocumentWindow window)
	{
		documentWindow.remove(window);
	}

	/**
	 * Cascades all document windows.
	 */
	private void cascadeHDocumentWindow()
	{
		int startX = 0;
		int startY = mainWindow.getSize().height;
		// Each window is offset 25 pixels right and down from the previous one. The first window
		// starts at the left edge, just below the main window.
		int step   = 0;
		for(HDocumentWindow win : documentWindow)
		{
			win.getJFrame().setLocation(startX, startY);
			step = 25;
			win.setVisible(true);
			startX += step;
			startY += step;
		}
	}

	/**
	 * Arranges the document windows as tiles
	 * across and down the screen.
	 */
	private void horizontalTileHDocumentWindow()
	{
		if(documentWindow.size() <= 0)
			return;

		// Tiling splits the windows into floor(sqrt(n)) columns of that many windows each, then
		// hands the remainder out one by one from the last column backwards. For 7 windows: cols =
		// 2, rows start as {2, 2}, and the remaining 3 make them {3, 4}.
		int cols    = (int)Math.sqrt(documentWindow.size());
		int[] row   = new int[cols];
		int i;
		for(i = 0; i < cols; i ++)
			row[i] = cols;
		int n = documentWindow.size() - cols * cols;
		// The remainder is at most 2 * cols, because n < (cols + 1)^2. The while loop therefore
		// wraps around the columns at most twice, and the sum of row[] always equals the window
		// count.
		while(n > 0)
		{
			for(i = cols - 1; i >= 0; i --)
			{
				row[i] ++;
				if(-- n == 0)
					break;
			}
		}
		int desktopW = Toolkit.getDefaultToolkit().getScreenSize().width;
		// The main window is treated as a strip across the top of the screen, so tiles use only
		// the screen height below it.
		int desktopH = Toolkit.getDefaultToolkit().getScreenSize().height - mainWindow.getSize().height;
		int startX = 0;
		int startY = 0;
		// Integer division can leave a few pixels unused at the right and bottom edges. For
		// example, a 1366-pixel screen split into 3 columns gives w = 455, which covers 1365
		// pixels.
		int w = desktopW / cols;
		int h = 0;
		HDocumentWindow win = null;
		n = 0;
		for(i = 0; i < cols; i ++)
		{
			startY = mainWindow.getSize().height;
			h = desktopH / row[i];
			for(int j = 0; j < row[i]; j ++)
			{
				win = documentWindow.get(n);
				win.getJFrame().setBounds(startX, startY, w, h);
				win.setVisible(true);
				n ++;
				startY += h;
			}
			startX += w;
		}
	}

	/**
	 * Arranges the document windows as tiles
	 * down and across the screen.
	 */
	private void verticalTileHDocumentWindow()
	{
		if(documentWindow.size() <= 0)
			return;
		// This is the same split as horizontal tiling with rows and columns swapped. For 5
		// windows: rows = 2, and the columns per row are {2, 3}.
		int rows = (int)Math.sqrt(documentWindow.size());
		int[] col = new int[rows];
		int i;
		for(i = 0; i < rows; i ++)
			col[i] = rows;
		int n = documentWindow.size() - rows * rows;
		while(n > 0)
		{
			for(i = rows - 1; i >= 0; i --)
			{
				col[i] = col[i] + 1;
				if(-- n == 0)
					break;
			}
		}
		int desktopW = Toolkit.getDefaultToolkit().getScreenSize().width;
		int desktopH = Toolkit.getDefaultToolkit().getScreenSize().height - mainWindow.getSize().height;
		int startX = 0;
		int startY = mainWindow.getSize().height;
		int w = 0;
		int h = desktopH / rows;
		HDocumentWindow win = null;
		n = 0;
		for(i = 0; i < rows; i ++)
		{
			startX = 0;
			w = desktopW / col[i];
			for(int j = 0; j < col[i]; j ++)
			{
				win = documentWindow.get(n);
				win.getJFrame().setBounds(startX, startY, w, h);
				win.setVisible(true);
				n ++;
				startX += w;
			}
			startY += h;
		}
	}

	/**
	 * Selects the previous document window.
	 * If the current document window is the first one,
	 * the last document window will be selected.
	 */
	private void previousHDocumentWindow()
	{
		if(documentWindow.size() > 0)
		{
			HDocumentWindow win = getActiveHDocumentWindow();
			if(win != null)
			{
				// Wraps from the first window to the last. With no active window, the first one is
				// shown instead.
				int i = documentWindow.indexOf(win) - 1;
				if( i < 0)
					i = documentWindow.size() - 1;
				bringToFront(documentWindow.get(i));
			}
			else
			{
				bringToFront(getFirstHDocumentWindow());
			}
		}
	}

	/**
	 * Selects the next document window.
	 * If the current document window is the last one,
	 * the first document window will be selected.
	 */
	private void nextHDocumentWindow()
	{
		if(documentWindow.size() > 0)
		{
			HDocumentWindow win = getActiveHDocumentWindow();
			if(win != null)
			{
				// Wraps from the last window to the first. With no active window, the last one is
				// shown instead.
				int i = documentWindow.indexOf(win) + 1;
				if( i >= documentWindow.size() )
					i = 0;
				bringToFront(documentWindow.get(i));
			}
			else
			{
				bringToFront(documentWindow.get(documentWindow.size()-1));
			}
		}
	}

	/**
	 * Shows the document window in front and asks for the focus, whose arrival makes it the
	 * active one. setVisible(true) alone only raises a window that is already showing, and where
	 * the window manager gives it no focus (as on X with none) the active window stays the same.
	 */
	private void bringToFront(HDocumentWindow win)
	{
		win.setVisible(true);
		win.getJFrame().toFront();
		win.getJFrame().requestFocus();
	}

	/**
	 * Gets the list of calibrations.
	 * @return the calibration list.
	 */
	public ArrayList<HCalibration> getCalibration()
	{
		return calibration;
	}

	/**
	 * Gets the default calibration. The default calibration
	 * is the first aliquot in the calibration list, if there
	 * is no calibration list, a default calibration will be
	 * constructed.
	 * @return the default calibration.
	 */
	public HCalibration getDefaultCalibration()
	{
		// The first call caches its result. If that call comes before run has loaded the list, a
		// fresh calibration is cached, and it is kept even after the list is loaded. A list loaded
		// from preferences must not be empty, or get(0) throws.
		if(defaultCalibration == null && calibration != null)
			defaultCalibration = calibration.get(0);

		if(defaultCalibration == null)
			defaultCalibration = new HCalibration();
		return defaultCalibration;
	}

	/**
	 * Modifies the default calibration of this application.
	 * If the specified aliquot is not found under the list
	 * of calibrations, this method will silently return.
	 * @param c the calibration to set.
	 */
	public void setDefaultCalibration(HCalibration c)
	{
		// The calibration list is null until run has loaded it, so this must be called only after
		// run.
		if(calibration.indexOf(c) >= 0)
			defaultCalibration = c;
	}

	/**
	 * The main window of this application.
	 * @return the main window of this application.
	 */
	public JFrame getMainWindow()
	{
		return mainWindow;
	}

	/**
	 * Gets the current instance of this class.
	 * @return the current instance of this class.
	 */
	public static HApplication getInstance()
	{
		// The single instance is created on the first call to getInstance and reused afterwards.
		if(instance == null)
			instance = new HApplication();
		return instance;
	}

	/**
	 * The last directory that user has accessed via
	 * a file open dialog.
	 *
	 * @return the file that last accessed by user.
	 */
	public File getLastAccessDirectory()
	{
		return lastAccessDirectory;
	}

	/**
	 * Sets the last access directory of the user.
	 * @param f the directory the user accessed.
	 */
	public void setLastAccessDirectory(File f)
	{
		lastAccessDirectory = f;
	}

	/**
	 * Registers the modules that should create their menu item,
	 * tool button and palette switch, then add them to the user
	 * interface. This method should be called before calling the
	 * method run.
	 * @param m the modules that will be registered.
	 */
	public void setHModules(HModule[] m)
	{
		modules = m;
	}

	/**
	 * Gets the current locale string, if the key is not found
	 * in the locale, the word "Unknown" will be returned.
	 * @param key The key to find the string.
	 * @return The value string under the specified key.
	 */
	public String getResourceString(String key)
	{
		try
		{
			// Missing keys yield "Unknown". Callers that take charAt(0) for a mnemonic then get
			// 'U'. Callers that parse the result as a number need the key to be present.
			return resource.getString(key);
		}
		catch(MissingResourceException e)
		{
			return "Unknown";
		}
	}

	private ResourceBundle resource = ResourceBundle.getBundle("cn.com.lanreno.framework.StringTable");

	private String title  = null;

	/**
	 * The title of the main window.
	 * @return the title of the main window.
	 */
	public String getTitle()
	{
		return title;
	}

	/**
	 * Sets the title of the main window. This method should be
	 * called before calling the method run.
	 * @param t the title string.
	 */
	public void setTitle(String t)
	{
		title = t;
	}

	/**
	 * Private constructor to avoid creating multi-instances.
	 */
	private HApplication()
	{

	}

	/**
	 * Creates menu item array of the general
	 * module at specified group. If the
	 * group is not registered in this
	 * module, null will be returned.
	 * @return the menu item array.
	 */
	@Override
	public JMenuItem[] createMenuItem(int group)
	{
		JMenuItem[] ret = null;
		switch(group)
		{
		case FILE_GROUP:
			ret    = new JMenuItem[1];
			ret[0] = new JMenuItem(getResourceString("HApplication.MenuItem.Exit"),
				getResourceString("HApplication.MenuItemMnemonic.Exit").charAt(0));
			ret[0].addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					release();
				}
			});
			break;
		case EDIT_GROUP:
			break;
		case WINDOW_GROUP:
			ret    = new JMenuItem[5];
			ret[0] = new JMenuItem(getResourceString("HApplication.MenuItem.Window.Cascade"),
				getResourceString("HApplication.MenuItemMnemonic.Window.Cascade").charAt(0));
			ret[0].setIcon(new ImageIcon(this.getClass().getResource("res/cascade.gif")));
			ret[0].addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent evt)
				{
					cascadeHDocumentWindow();
				}
			});

			ret[1] = new JMenuItem(getResourceString("HApplication.MenuItem.Window.HTile"),
				getResourceString("HApplication.MenuItemMnemonic.Window.HTile").charAt(0));
			ret[1].setIcon(new ImageIcon(this.getClass().getResource("res/htile.gif")));
			ret[1].addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent evt)
				{
					horizontalTileHDocumentWindow();
				}
			});

			ret[2] = new JMenuItem(getResourceString("HApplication.MenuItem.Window.VTile"),
				getResourceString("HApplication.MenuItemMnemonic.Window.VTile").charAt(0));
			ret[2].setIcon(new ImageIcon(this.getClass().getResource("res/vtile.gif")));
			ret[2].addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent evt)
				{
					verticalTileHDocumentWindow();
				}
			});

			ret[3] = new JMenuItem(getResourceString("HApplication.MenuItem.Window.Previous"),
				getResourceString("HApplication.MenuItemMnemonic.Window.Previous").charAt(0));
			ret[3].setIcon(new ImageIcon(this.getClass().getResource("res/previous.gif")));
			ret[3].addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent evt)
				{
					previousHDocumentWindow();
				}
			});
			ret[4] = new JMenuItem(getResourceString("HApplication.MenuItem.Window.Next"),
				getResourceString("HApplication.MenuItemMnemonic.Window.Next").charAt(0));
			ret[4].setIcon(new ImageIcon(this.getClass().getResource("res/next.gif")));
			ret[4].addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent evt)
				{
					nextHDocumentWindow();
				}
			});
			break;
		case HELP_GROUP:
			// Slots 1 and 3 stay null, and run turns null slots into separators. The menu
			// therefore reads Content, separator, Web, separator, About.
			ret    = new JMenuItem[5];
			ret[0] = new JMenuItem(getResourceString("HApplication.MenuItem.Content"),
				getResourceString("HApplication.MenuItemMnemonic.Content").charAt(0));
			ret[0].setIcon(new ImageIcon(this.getClass().getResource("res/content.gif")));
			ret[0].addActionListener(new HMenuContentListener());
			ret[2] = new JMenuItem(getResourceString("HApplication.MenuItem.Web"),
				getResourceString("HApplication.MenuItemMnemonic.Web").charAt(0));
			ret[2].addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent evt)
				{
					try
					{
						// Any failure to open the browser is printed and reported with one generic
						// message.
						Desktop.getDesktop().browse(new URI("http://www.vendor-site.example"));
					}
					catch(Exception e)
					{
						e.printStackTrace();
						HUtilities.showError(HApplication.getInstance().getResourceString("HApplication.Exception.NoBrowser"));
					}
				}
			});
			ret[3] = null;
			ret[4] = new JMenuItem(getResourceString("HApplication.MenuItem.About"),
				getResourceString("HApplication.MenuItemMnemonic.About").charAt(0));
			ret[4].setIcon(new ImageIcon(this.getClass().getResource("res/about.gif")));
			ret[4].addActionListener(new HMenuAboutListener());
			break;
		default:
			ret = null;
		}
		return ret;
	}
	/**
	 * Creates tool button array of the module at
	 * specified group. If this group is not
	 * registered in this module, the method
	 * returns null.
	 * @return the tool button array.
	 */
	@Override
	public JButton[] createToolButton(int group)
	{
		JButton[] ret = null;
		switch(group)
		{
		case WINDOW_GROUP:
			ret = new JButton[2];
			ret[0]= new JButton(new ImageIcon(this.getClass().getResource("res/previous.gif")));
			ret[0].setToolTipText(getInstance().getResourceString("HApplication.ButtonTip.PreviousWindow"));
			ret[0].addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent evt)
				{
					previousHDocumentWindow();
				}
			});
			ret[1]= new JButton(new ImageIcon(this.getClass().getResource("res/next.gif")));
			ret[1].setToolTipText(getInstance().getResourceString("HApplication.ButtonTip.NextWindow"));
			ret[1].addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent evt)
				{
					nextHDocumentWindow();
				}
			});
			break;
		default:
			ret = null;
		}
		return ret;
	}
	/**
	 * Creates exclusive toggle button array of the module at
	 * specified group. If the group is not registered in this
	 * module, method returns null.
	 */
	@Override
	public JToggleButton[] createPaletteButton(int group)
	{
		return null;
	}

	/**
	 * Registers window (as a dialog) that this module may use
	 * to process the user data. The window will be displayed
	 * or disappeared by user's operation on the interface.
	 * If there is no window that is used, the method should
	 * returns null.
	 * @return the window array needed in this module.
	 */
	@Override
	public HWindow[] registerWindow()
	{
		return null;
	}

	/**
	 * Updates all menu items and tool buttons of the
	 * registered modules.
	 */
	@Override
	public void update()
	{
		for(int i = 0; i < modules.length; i ++)
			modules[i].update();
	}

	/**
	 * Determines if this module can be closed.
	 * This method will be called before releasing
	 * any module.
	 * @return always <code>true</code>.
	 */
	@Override
	public boolean canRelease()
	{
		return true;
	}

	/**
	 * Releases all registered modules and opened document
	 * windows, saves the preferences and exits. Stops if any
	 * module or document window cannot be released.
	 */
	@Override
	public void release()
	{
		// Every module is asked first, so a refusal aborts the exit before any document window or
		// module has been released.
		for(int i = 0; i < modules.length; i ++)
		{
			if(!modules[i].canRelease())
				return;
		}
		HDocumentWindow win;
		// Windows are released one at a time for as long as one reports itself active. Each
		// successful win.release() must leave that window no longer active, otherwise the loop
		// asks the same window again. A single refusal stops the exit, and nothing after this
		// point runs.
		for(win = getInstance().getActiveHDocumentWindow(); win != null; win = getInstance().getActiveHDocumentWindow())
		{
			if(!win.release())
				return;
		}
		// Modules are released only after every document window has agreed to close. Preferences
		// are then saved, and the process exits.
		for(int i = 0; i < modules.length; i ++)
			modules[i].release();
		HPreference.getInstance().put("HApplication.Calibration", calibration);
		HPreference.getInstance().put("HApplication.LastAccessDirectory", lastAccessDirectory);
		HPreference.getInstance().release();
		System.exit(0);
	}

	/**
	 * Activates this module. When call this
	 * method, the user interfaces should be
	 * prepared and this application should
	 * wait for user input.
	 */
	public void run()
	{
		// This module is appended last, so in every menu, toolbar and palette group its own
		// entries come after those of the registered modules. The modules array must have been set
		// with setHModules before this call.
		HModule[] allModules = new HModule[modules.length+1];
		System.arraycopy(modules, 0, allModules, 0, modules.length);
		allModules[modules.length] = this;
		int[]menuGroup = new int[] { FILE_GROUP, EDIT_GROUP, GENERAL_GROUP, SELECTION_GROUP, IMAGE_GROUP, ANNOTATION_GROUP, MEASUREMENT_GROUP, MODULE_GROUP, WINDOW_GROUP, HELP_GROUP};
		String[] menuGroupString = new String[] {
			getResourceString("HApplication.MenuGroup.File"),
			getResourceString("HApplication.MenuGroup.Edit"),
			getResourceString("HApplication.MenuGroup.General"),
			getResourceString("HApplication.MenuGroup.Selection"),
			getResourceString("HApplication.MenuGroup.Image"),
			getResourceString("HApplication.MenuGroup.Annotation"),
			getResourceString("HApplication.MenuGroup.Measurement"),
			getResourceString("HApplication.MenuGroup.Module"),
			getResourceString("HApplication.MenuGroup.Window"),
			getResourceString("HApplication.MenuGroup.Help")};

		String[] menuGroupStringMnemonic = new String[] {
				getResourceString("HApplication.MenuGroupMnemonic.File"),
				getResourceString("HApplication.MenuGroupMnemonic.Edit"),
				getResourceString("HApplication.MenuGroupMnemonic.General"),
				getResourceString("HApplication.MenuGroupMnemonic.Selection"),
				getResourceString("HApplication.MenuGroupMnemonic.Image"),
				getResourceString("HApplication.MenuGroupMnemonic.Annotation"),
				getResourceString("HApplication.MenuGroupMnemonic.Measurement"),
				getResourceString("HApplication.MenuGroupMnemonic.Module"),
				getResourceString("HApplication.MenuGroupMnemonic.Window"),
				getResourceString("HApplication.MenuGroupMnemonic.Help")};
		JMenuBar menuBar = new JMenuBar();

		JMenu         menu  = null;
		JMenuItem[]   items = null;
		for(int i = 0; i < menuGroup.length; i ++)
		{
			menu = new JMenu(menuGroupString[i]);
			menu.setMnemonic(menuGroupStringMnemonic[i].charAt(0));
			for(int j = 0; j < allModules.length; j ++)
			{
				items = allModules[j].createMenuItem(menuGroup[i]);
				if(items != null)
				{
					// Each contribution after the first in a menu is preceded by a separator. A
					// null entry inside an item array also becomes a separator.
					if(menu.getMenuComponentCount() > 0)
						menu.addSeparator();
					for(int k = 0; k < items.length; k ++)
					{
						if(items[k] != null)
							menu.add(items[k]);
						else
							menu.addSeparator();
					}
				}
			}
			// The Window menu is kept in menuWindow and is always added to the bar, even when
			// empty. Other menus are added only if some module contributed at least one item.
			if(menuGroup[i] == WINDOW_GROUP)
			{
				menuWindow = menu;
				if(menuWindow.getComponentCount() > 0)
					menuWindow.addSeparator();
				menuBar.add(menu);
			}
			else if(menu.getMenuComponentCount() > 0)
			{
				menuBar.add(menu);
			}
			else
			{
				menu = null;
			}
		}
		JPanel panelTool = new JPanel(new BorderLayout());
		Box boxTop    = Box.createHorizontalBox();
		Box boxBottom = Box.createHorizontalBox();
		JToolBar toolbar  = null;
		JButton[] buttons = null;
		int btns = 0;
		Insets buttonInsets = new Insets(0, 0, 0, 0);
		for(int i = 0; i < menuGroup.length; i ++)
		{
			for(int j = 0; j < allModules.length; j ++)
			{
				buttons = allModules[j].createToolButton(menuGroup[i]);
				if(buttons != null)
				{
					toolbar = HPlatformFactory.getInstance().createJToolBar();
					for(int k = 0; k < buttons.length; k ++)
					{
						if(buttons[k] != null)
						{
							buttons[k].setMargin(buttonInsets);
							toolbar.add(buttons[k]);
							// btns counts buttons across all toolbars so far, not per toolbar. A
							// toolbar goes to the top row while the running total is at most 8.
							// For example, a 5-button toolbar goes on top, and a following
							// 4-button toolbar (total 9) goes to the bottom row.
							btns ++;
						}
						else
						{
							toolbar.addSeparator();
						}
					}
					if(btns <= 8)
						boxTop.add(toolbar);
					else
						boxBottom.add(toolbar);
				}
			}
		}
		if(boxTop.getComponentCount() > 0)
			panelTool.add(boxTop, BorderLayout.NORTH);
		if(boxBottom.getComponentCount() > 0)
			panelTool.add(boxBottom, BorderLayout.SOUTH);

		String[] paletteString = new String[] {
			getResourceString("HApplication.PaletteGroup.File"),
			getResourceString("HApplication.PaletteGroup.Edit"),
			getResourceString("HApplication.PaletteGroup.General"),
			getResourceString("HApplication.PaletteGroup.Selection"),
			getResourceString("HApplication.PaletteGroup.Image"),
			getResourceString("HApplication.PaletteGroup.Annotation"),
			getResourceString("HApplication.PaletteGroup.Measurement"),
			getResourceString("HApplication.PaletteGroup.Module"),
			getResourceString("HApplication.PaletteGroup.Window"),
			getResourceString("HApplication.PaletteGroup.Help")};
		JToolBar toolbarGeneral = HPlatformFactory.getInstance().createJToolBar();
		toolbarGeneral.setFloatable(false);
		JTabbedPane tabbedPalette = HPlatformFactory.getInstance().createJTabbedPane();
		// With a preferred height of 1, the palette adds no height of its own to the border
		// layout, so the packed frame height comes from the west side.
		tabbedPalette.setPreferredSize(new Dimension(320, 1));
		// All palette toggle buttons, the General ones included, share one ButtonGroup, so at most
		// one is selected across every palette tab.
		ButtonGroup btngroupPalette = new ButtonGroup();
		JToggleButton[] toggleButtons = null;
		for(int i = 0; i < menuGroup.length; i ++)
		{
			for(int j = 0; j < allModules.length; j ++)
			{
				toggleButtons = allModules[j].createPaletteButton(menuGroup[i]);
				if(toggleButtons != null)
				{
					// General group buttons go into the fixed toolbar beside the tool buttons.
					// Every other group gets one tab per contributing module, titled by group. Two
					// modules in the same group therefore produce two tabs with the same title.
					if(menuGroup[i] == GENERAL_GROUP)
					{
						for(int k = 0; k < toggleButtons.length; k ++)
						{
							if(toggleButtons[k] != null)
							{
								toggleButtons[k].setMargin(buttonInsets);
								toolbarGeneral.add(toggleButtons[k]);
								btngroupPalette.add(toggleButtons[k]);
							}
						}
					}
					else
					{
						toolbar = HPlatformFactory.getInstance().createJToolBar();
						toolbar.setBorder(null);
						toolbar.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
						toolbar.setFloatable(false);
						for(int k = 0; k < toggleButtons.length; k ++)
						{
							if(toggleButtons[k] != null)
							{
								toggleButtons[k].setMargin(buttonInsets);
								toolbar.add(toggleButtons[k]);
								btngroupPalette.add(toggleButtons[k]);
							}
						}
						JPanel panelPalette = new JPanel(new GridBagLayout());
						GridBagConstraints c = new GridBagConstraints();
						c.gridy = 0;
						c.gridx = 0;
						c.gridheight = 1;
						c.gridwidth = 1;
						c.weightx = 100;
						c.fill = GridBagConstraints.HORIZONTAL;
						panelPalette.add(toolbar, c);
						tabbedPalette.add(panelPalette, paletteString[i]);
					}
				}
			}
		}
		// Windows registered by each module, this one included, are collected into moduleWindow in
		// module order.
		HWindow[] win = null;
		for(int i = 0; i < allModules.length; i ++)
		{
			win = allModules[i].registerWindow();
			if(win != null)
			{
				for(int j = 0; j < win.length; j ++)
					moduleWindow.add(win[j]);
			}
		}
		JPanel panelGeneral = new JPanel(new GridBagLayout());
		Insets insets = new Insets(2, 2, 2, 2);
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridheight = 1;
		c.gridwidth  = 1;
		c.weighty = 100;
		c.weightx = 100;
		c.fill    = GridBagConstraints.BOTH;
		c.insets  = insets;
		panelGeneral.add(new JLabel(getResourceString("HApplication.PaletteGroup.General"), JLabel.CENTER), c);

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.gridheight = 1;
		c.gridwidth  = 1;
		panelGeneral.add(toolbarGeneral, c);

		mainWindow = new HJFrame(title);
		// The main window icon comes from the URL set with setIconURL, which must be called before
		// run.
		mainWindow.setIconImage(new ImageIcon(iconURL).getImage());
		mainWindow.setJMenuBar(menuBar);
		Container contentPane = mainWindow.getContentPane();

		JPanel panelContent = new JPanel(new BorderLayout());
		contentPane.add(panelContent);

		Box boxToolAndGeneral = Box.createHorizontalBox();
		boxToolAndGeneral.add(panelTool);
		boxToolAndGeneral.add(Box.createHorizontalStrut(8));
		boxToolAndGeneral.add(panelGeneral);
		boxToolAndGeneral.add(Box.createHorizontalStrut(8));

		panelContent.add(boxToolAndGeneral,
			BorderLayout.WEST);
		panelContent.add(tabbedPalette,
			BorderLayout.CENTER);
		mainWindow.pack();

		mainWindow.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				release();
			}
		});
		mainWindow.setVisible(true);
		// Calibrations are read from preferences only after the frame is shown. Until then the
		// calibration list is null.
		calibration        = (ArrayList<HCalibration>) HPreference.getInstance().get("HApplication.Calibration");
		if(calibration == null)
		{
			// The default list holds a plain calibration first, then one entry per magnification
			// in lens. For 40, the label is "40 X " plus the lens text, the image length is 40 on
			// both axes, and the actual length is 100.
			calibration = new ArrayList<>();
			calibration.add(new HCalibration());
			int[] lens = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 20, 40, 60, 80, 100 };
			HCalibration cal = null;
			String t = " X " + getInstance().getResourceString("HCalibration.ObjectLens");
			for(int i = 0; i < lens.length; i ++)
			{
				cal = new HCalibration();
				cal.setLabel(lens[i] + t);
				cal.setImageLengthX(lens[i]);
				cal.setImageLengthY(lens[i]);
				cal.setActualLengthX(100);
				cal.setActualLengthY(100);
				cal.setLengthUnit(HCalibration.LENGTH_UNIT[HCalibration.LENGTH_UNIT_UM]);
				calibration.add(cal);
			}
		}
		lastAccessDirectory = (File)HPreference.getInstance().get("HApplication.LastAccessDirectory");
		// Falls back to the working directory when the stored directory is missing, no longer
		// exists, or is not a directory.
		if(lastAccessDirectory == null || !lastAccessDirectory.exists() || !lastAccessDirectory.isDirectory())
			lastAccessDirectory = new File(".");
		// Runs last, so modules refresh with calibrations and the last directory already loaded.
		// It covers only the registered modules, not this one.
		update();
	}

	private HJFrame mainWindow = null;
	private JMenu   menuWindow = null;
	/**
	 * Sets the default close operation to <code>JFrame.DO_NOTHING_ON_CLOSE</code>
	 * and disables resizing.
	 */
	private class HJFrame extends JFrame
	{
		public HJFrame(String title)
		{
			super(title);
			// Closing the frame does nothing by itself. The window listener added in run routes it
			// through release, which may refuse.
			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			setResizable(false);
		}
	}

	/**
	 * Show help document.
	 */
	private class HMenuContentListener implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent evt)
		{
			try
			{
				// The help file is looked up relative to the working directory and named after the
				// default locale's language, for example Help(en).pdf. Any failure, including a
				// missing file, shows the same message.
				Desktop.getDesktop().open(new File(".//Help(" + Locale.getDefault().getLanguage() + ").pdf"));
			}
			catch(Exception e)
			{
				HUtilities.showError(HApplication.getInstance().getResourceString("HApplication.Exception.NoAcrobat"));
			}
		}
	}

	/**
	 * Creates a dialog box to show version information, system properties and memory usage.
	 */
	private class HMenuAboutListener implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent evt)
		{
			/* About */
			JPanel about = new JPanel(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			Insets insets = new Insets(2, 2, 2, 2);
			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth  = 1;
			c.gridheight = 1;
			c.weighty = 100;
			c.weightx = 100;
			c.fill    = GridBagConstraints.BOTH;
			JLabel   label = new JLabel(new ImageIcon(aboutURL));
			about.add(label, c);

			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 1;
			c.gridwidth  = 1;
			c.gridheight = 1;
			c.weighty = 100;
			c.weightx = 100;
			c.fill    = GridBagConstraints.BOTH;
			JTextArea text = new JTextArea();
			text.setFont(new Font("SansSerif", Font.PLAIN, 12));
			text.setEditable(false);
			text.setLineWrap(true);
			text.setWrapStyleWord(true);
			// The resource value must be an integer, or parseInt throws before the dialog is
			// built.
			text.setRows(Integer.parseInt(HApplication.getInstance().getResourceString("HApplication.CopyrightRows")));
			text.setText(HApplication.getInstance().getResourceString("HApplication.Copyright"));
			about.add(text, c);

			/* Info */
			Properties p = System.getProperties();
			String[] cols = new String[] {
				HApplication.getInstance().getResourceString("HApplication.Dialog.About.Name"),
				HApplication.getInstance().getResourceString("HApplication.Dialog.About.Value") };
			// The table holds one row per system property plus exactly five more: maximum memory,
			// allocated memory, used, IP address and release version.
			String[][] cell = new String[p.size() + 5][2];
			Enumeration e = p.keys();
			String key = null;
			int i = 0;
			while(e.hasMoreElements())
			{
				key = e.nextElement().toString();
				cell[i][0] = key;
				cell[i][1] = p.getProperty(key);
				i ++;
			}

			Runtime rt = Runtime.getRuntime();
			cell[i][0] = "Maximum Memory";
			// Values are whole mebibytes, truncated. For example, 268435456 bytes is shown as 256
			// M.
			cell[i][1] = String.valueOf(rt.maxMemory()/1024/1024) + " M"; i ++;
			cell[i][0] = "Allocated Memory";
			cell[i][1] = String.valueOf(rt.totalMemory()/1024/1024) + " M"; i ++;
			cell[i][0] = "Used";
			// This is the used share of allocated memory, not of maximum memory. With 256 M
			// allocated and 64 M free, the result is 75%.
			cell[i][1] = String.valueOf(100*(rt.totalMemory()-rt.freeMemory())/rt.totalMemory()) + "%"; i ++;
			cell[i][0] = "IP Address";
			try
			{
				cell[i][1] = InetAddress.getLocalHost().getHostAddress();
			}
			catch(Exception exp)
			{
				cell[i][1] = "Unknown";
			}
			i ++;
			cell[i][0] = "Release Version";
			cell[i][1] = "1.0 build 2000";
			i ++;

			JPanel info = new JPanel(new GridBagLayout());
			info.setPreferredSize(new Dimension(1, 1));
			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth  = 1;
			c.gridheight = 1;
			c.insets     = insets;
			c.weighty = 100;
			c.weightx = 100;
			c.fill    = GridBagConstraints.BOTH;
			info.add((new JScrollPane(new JTable(cell, cols))), c);

			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 1;
			c.gridwidth  = 1;
			c.gridheight = 1;
			c.insets     = insets;
			c.anchor     = GridBagConstraints.EAST;
			JButton gc = new JButton(HApplication.getInstance().getResourceString("HApplication.Dialog.About.ForceGC"));
			gc.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent evt)
				{
					System.gc();
				}
			});
			info.add(gc, c);

			JTabbedPane tab = new JTabbedPane();
			tab.add(HApplication.getInstance().getResourceString("HApplication.Dialog.About.About"), about);
			tab.add(HApplication.getInstance().getResourceString("HApplication.Dialog.About.Info"), info);

			// The dialog is modal, so setVisible at the end blocks until the Close button disposes
			// it.
			final JDialog dlg = new JDialog(mainWindow, true);
			JPanel panel = new JPanel(new GridBagLayout());
			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth  = 1;
			c.gridheight = 1;
			c.insets     = insets;
			panel.add(tab, c);

			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 1;
			c.gridwidth  = 1;
			c.gridheight = 1;
			c.insets     = insets;
			c.anchor     = GridBagConstraints.EAST;
			JButton close = new JButton(HApplication.getInstance().getResourceString("HApplication.Dialog.About.Close"));
			close.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent evt)
				{
					dlg.dispose();
				}
			});
			panel.add(close, c);
			dlg.setTitle(HApplication.getInstance().getResourceString("HApplication.Dialog.About.Title") + title);
			dlg.getContentPane().add(panel);
			dlg.pack();
			dlg.setResizable(false);
			HUtilities.locateWindowAtCenter(dlg);
			dlg.setVisible(true);
		}
	}
}
