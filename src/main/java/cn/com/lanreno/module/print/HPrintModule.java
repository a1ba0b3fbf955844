/*
 * Provides the File-group menu items and toolbar buttons for page setup, printing and print
 * preview, and runs each action on the active document window. One module instance holds the print
 * mode chosen in page setup, and printing and preview both read it through getActualPrintSize to
 * decide how large the document is drawn on the page. Printing and preview each change the
 * document's view size while drawing and then set the saved size back. Preview hides the document
 * window and shows a modal dialog whose canvas draws a scaled page, and that dialog can print
 * through the job it was given.
 */
package cn.com.lanreno.module.print;

import cn.com.lanreno.framework.HApplication;
import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HDocumentWindow;
import cn.com.lanreno.framework.HModule;
import cn.com.lanreno.framework.HObjectPool;
import cn.com.lanreno.framework.HUtilities;
import cn.com.lanreno.framework.HWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

/**
 * 打印模块类。
 *
 * 包括页面设置、打印、打印预览三项。
 */
public class HPrintModule implements HModule
{
  //页面打印模式常量
  private final static int MODE_ORIGINAL_SIZE = 0;
  /**
   * In whole-page mode the document is always sized by HUtilities.getConstraintImageSize, even
   * when it would fit the page as it is.
   */
  private final static int MODE_WHOLE_PAGE = 1;

  /**
   * Created on the first call to getInstance; the constructor is private, so later calls get this
   * same object.
   */
  private static HPrintModule instance = null;

  //页面打印模式。
  private int printMode = MODE_ORIGINAL_SIZE;

  //获取模块的单实例。
  public static HPrintModule getInstance()
  {
    // Only the first call creates the module, so the print mode chosen in page setup carries over
    // between actions.
    if  (instance == null)
      instance = new HPrintModule();
    return instance;
  }

  //构造函数。
  private HPrintModule()
  {
  }

  //生成打印模块的菜单项，包括页面设置、打印和打印预览。
  public JMenuItem[] createMenuItem(int group)
  {
    JMenuItem[] ret = null;
    // Only the File group gets menu items. Any other group gets null, which callers must accept.
    if (group == HApplication.FILE_GROUP) {
      ret = new JMenuItem[3];

      // The mnemonic is the first character of a resource string, so translations set their own
      // mnemonic letter.
      ret[0] = new JMenuItem(HApplication.getInstance().getResourceString("HPrintModule.MenuItem.PageSetup"), HApplication.getInstance().getResourceString("HPrintModule.MenuItemMnemonic.PageSetup").charAt(0));
      ret[0].addActionListener(new HActionPageSetupListener());

      ret[1] = new JMenuItem(HApplication.getInstance().getResourceString("HPrintModule.MenuItem.Print"), HApplication.getInstance().getResourceString("HPrintModule.MenuItemMnemonic.Print").charAt(0));
      // Icons are loaded from the res folder next to this class on the class path.
      ret[1].setIcon(new ImageIcon(getClass().getResource("res/print.gif")));
      // P combined with the platform's menu shortcut modifier, which is Ctrl on most systems.
      ret[1].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
      ret[1].addActionListener(new HActionPrintListener());

      ret[2] = new JMenuItem(HApplication.getInstance().getResourceString("HPrintModule.MenuItem.Preview"), HApplication.getInstance().getResourceString("HPrintModule.MenuItemMnemonic.Preview").charAt(0));
      ret[2].setIcon(new ImageIcon(getClass().getResource("res/preview.gif")));
      ret[2].addActionListener(new HActionPreviewListener());
    }
    else {
      ret = null;
    }

    return ret;
  }

  //生成打印模块的工具按钮，包括打印和打印预览。
  public JButton[] createToolButton(int group)
  {
    JButton[] ret = null;
    // As with the menu items, only the File group gets buttons, and every other group gets null.
    if (group == HApplication.FILE_GROUP) {
      ret = new JButton[2];

      // Each button has its own listener instance but runs the same action as the matching menu
      // item.
      ret[0] = new JButton(new ImageIcon(getClass().getResource("res/print.gif")));
      ret[0].setToolTipText(HApplication.getInstance().getResourceString("HPrintModule.ButtonTip.Print"));
      ret[0].addActionListener(new HActionPrintListener());

      ret[1] = new JButton(new ImageIcon(getClass().getResource("res/preview.gif")));
      ret[1].setToolTipText(HApplication.getInstance().getResourceString("HPrintModule.ButtonTip.Preview"));
      ret[1].addActionListener(new HActionPreviewListener());
    }
    else {
      ret = null;
    }

    return ret;
  }

  //打印模块不需要添加调色板按钮。
  public JToggleButton[] createPaletteButton(int group)
  {
    return null;
  }

  //打印模块不需要注册窗口。
  public HWindow[] registerWindow() {return null;}

  //打印模块不用于数据处理。
  public boolean canRelease() {return true;};
  /**
   * The only state is printMode, which stays as it is, so there is nothing to release or refresh.
   */
  public void release() {};
  public void update() {};

  //HActionPageSetupListener类，页面设置事件监听器类。
  private class HActionPageSetupListener implements ActionListener
  {
    //当发生页面设置事件时，调用该方法。
    public void actionPerformed(ActionEvent evt)
    {
      setupPage();
    }
  }

  //HActionPrintListener类，打印事件监听器类。
  private class HActionPrintListener implements ActionListener
  {
    //当发生打印事件时，调用该方法。
    public void actionPerformed(ActionEvent evt)
    {
      printDocument();
    }
  }

  //HActionPreviewListener类，打印预览事件监听器类。
  private class HActionPreviewListener implements ActionListener
  {
    //当发生打印预览事件时，调用该方法。
    public void actionPerformed(ActionEvent evt)
    {
      previewDocument();
    }
  }

  //页面设置函数，使用户选择以原始大小还是以整页大小进行打印。
  private void setupPage()
  {
    JPanel panel = new JPanel();
    panel.setBorder(BorderFactory.createTitledBorder(HApplication.getInstance().getResourceString("HPrintModule.Dialog.PageSetup.Frame")));
    ButtonGroup group = new ButtonGroup();
    JRadioButton radioOriginalSize = new JRadioButton(HApplication.getInstance().getResourceString("HPrintModule.Dialog.PageSetup.OriginalSize"));
    JRadioButton radioWholePage = new JRadioButton(HApplication.getInstance().getResourceString("HPrintModule.Dialog.PageSetup.WholePage"));
    // The dialog opens with the current mode already selected.
    if (printMode == MODE_ORIGINAL_SIZE)
      radioOriginalSize.setSelected(true);
    else
      radioWholePage.setSelected(true);
    group.add(radioOriginalSize);
    group.add(radioWholePage);
    panel.add(radioOriginalSize);
    panel.add(radioWholePage);

    // With no parent the dialog is centred on the screen, and null options give the standard OK
    // and Cancel buttons.
    int ret = JOptionPane.showOptionDialog(
      null,
      panel, 
      HApplication.getInstance().getResourceString("HPrintModule.Dialog.PageSetup.Title"),
      JOptionPane.OK_CANCEL_OPTION,
      JOptionPane.QUESTION_MESSAGE,
      null, 
      null, 
      null
    );

    // Only OK stores the choice; Cancel or closing the dialog leaves printMode unchanged.
    if (ret == JOptionPane.OK_OPTION)
      printMode = (radioOriginalSize.isSelected()) ? MODE_ORIGINAL_SIZE : MODE_WHOLE_PAGE;
  }

  //打印(打印预览)函数，根据打印模式(MODE_ORIGINAL_SIZE或MODE_WHOLE_PAGE)获取打印尺寸。
  private Dimension getActualPrintSize(Dimension docSize, Dimension pageSize)
  {
    Dimension printSize = null;
    // Original size is kept only when the document fits the page in both directions: a 400x300
    // document on a 612x792 page stays 400x300, while an 800x300 document goes to
    // getConstraintImageSize.
    if (docSize.width <= pageSize.width && docSize.height <= pageSize.height && printMode != MODE_WHOLE_PAGE)
      printSize = new Dimension(docSize.width, docSize.height);
    else
      printSize = HUtilities.getConstraintImageSize(docSize, pageSize);
    return printSize;
  }

  //打印当前文档。
  private void printDocument()
  {
    // With no active document window there is nothing to print, and no print dialog is shown.
    HDocumentWindow win = HApplication.getInstance().getActiveHDocumentWindow();
    if (win == null)
      return;

    try {
      // getPrintJob shows the platform print dialog and returns null when the user cancels, in
      // which case nothing is drawn.
      PrintJob job = Toolkit.getDefaultToolkit().getPrintJob(win.getJFrame(), HApplication.getInstance().getTitle(), new Properties());
      if (job != null) {
        Graphics g = job.getGraphics();
        HDocument doc = win.getHDocument();
        // Saved so the on-screen view size can be set back after the page has been drawn.
        Dimension oldSize = doc.getViewSize();
        Dimension pageSize = job.getPageDimension();

        if (g != null && doc != null) {
          // The document takes its print size for drawing, and it is then drawn over the whole
          // page rectangle.
          doc.setViewSize(getActualPrintSize(doc.getSize(), pageSize), false);
          doc.drawOn(g, pageSize.width, pageSize.height, new Rectangle(pageSize));
          g.dispose();
        }

        // Ending the job sends the page to the printer, whether or not anything was drawn on it.
        job.end();
        doc.setViewSize(oldSize, true);
      }
    }
    catch (NullPointerException e) {
      // A NullPointerException anywhere in the request or the drawing shows an error message from
      // the resource strings.
      HUtilities.showError(HApplication.getInstance().getResourceString("HPrintModule.Msg.CUPS"));
    }
  }

  //显示当前文档的打印预览。
  private void previewDocument()
  {
    HDocumentWindow win = HApplication.getInstance().getActiveHDocumentWindow();
    if (win == null)
      return;

    try {
      // The printer dialog comes up before the preview opens; the preview's Print button uses the
      // job obtained here.
      PrintJob job = Toolkit.getDefaultToolkit().getPrintJob(win.getJFrame(), HApplication.getInstance().getTitle(), null);
      HDocument doc = win.getHDocument();

      if (job != null && doc != null) {
        // The document window is hidden for as long as the preview is open.
        win.setVisible(false);

        // The dialog is modal, so setVisible blocks until the dialog is disposed; the saved size
        // is then restored, because the canvas resizes the view on every paint.
        Dimension oldSize = doc.getViewSize();
        (new PreviewDialog(job, doc)).setVisible(true);
        doc.setViewSize(oldSize, true);

        win.setVisible(true);
      }
    }
    catch (NullPointerException e) {
      HUtilities.showError(HApplication.getInstance().getResourceString("HPrintModule.Msg.CUPS"));
    }
  }

  //打印预览对话框类。
  private class PreviewDialog extends JDialog implements ActionListener
  {
    private JButton printButton;
    private JButton closeButton;
    private PreviewCanvas canvas;

    private PrintJob printJob = null;
    private HDocument document = null;

    //构造函数。
    public PreviewDialog(PrintJob job, HDocument doc)
    {
      // The dialog has no owner frame and is modal, so previewDocument waits for it to close.
      super((Frame)null, HApplication.getInstance().getResourceString("HPrintModule.Dialog.Preview.Title"));
      setModal(true);

      Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
      // The dialog fills the screen except for 50 pixels of height; on a 1920x1080 screen it is
      // 1920x1030.
      d.height -= 50;
      setSize(d);

      Container contentPane = getContentPane();

      // The canvas scales its page to the job's page dimension.
      canvas = new PreviewCanvas(job.getPageDimension(), doc);
      contentPane.add(canvas, BorderLayout.CENTER);

      JPanel buttonPanel = new JPanel();
      printButton = new JButton(HApplication.getInstance().getResourceString("HPrintModule.Dialog.Preview.Print"));
      buttonPanel.add(printButton);
      printButton.addActionListener(this);

      closeButton = new JButton(HApplication.getInstance().getResourceString("HPrintModule.Dialog.Preview.Close"));
      buttonPanel.add(closeButton);
      closeButton.addActionListener(this);
      contentPane.add(buttonPanel, BorderLayout.SOUTH);

      // Kept for actionPerformed, which prints with this job and document.
      printJob = job;
      document = doc;
    }

    //对话框点击事件处理函数。当用户点击“打印”按钮时，打印文档，并结束打印作业；当用户点击“关闭”按钮时，关闭对话框。
    public void actionPerformed(ActionEvent event)
    {
      Object source = event.getSource();
      if (source == printButton) {
        // The print job passed in is used here, once. The dialog stays open after printing.
        Graphics g = printJob.getGraphics();
        if (g != null) {
          try {
            Dimension pageSize = printJob.getPageDimension();
            // Sizing and drawing follow printDocument, so the printed page matches what the Print
            // menu item would produce.
            document.setViewSize(getActualPrintSize(document.getSize(), pageSize), false);
            document.drawOn(g, pageSize.width, pageSize.height, new Rectangle(pageSize));
          }
          finally {
            g.dispose();
          }
        }

        // The job is ended even when no Graphics was obtained. An ended job prints nothing more,
        // so the button is disabled; the preview stays open until Close.
        printJob.end();
        printButton.setEnabled(false);
      }
      else if (source == closeButton) {
        // A job that was not printed is ended here, so it does not stay open.
        if (printButton.isEnabled())
          printJob.end();
        dispose();
      }
    }

    //PreviewCanvas类，打印预览画布类。
    private class PreviewCanvas extends JPanel
    {
      private HDocument document = null;
      private Dimension pageSize = null;
      private Dimension printSize = null;

      //构造函数。初始化文档和打印尺寸。
      public PreviewCanvas(Dimension size, HDocument doc)
      {
        document = doc;
        // A copy, so the canvas keeps its own page size.
        pageSize = new Dimension(size);
        // Computed once, with the print mode in force when the preview opened.
        printSize = getActualPrintSize(doc.getSize(), pageSize);
      }

      //绘制打印预览画布。
      public void paintComponent(Graphics g)
      {
        super.paintComponent(g);

        // The page's width-to-height ratio, about 0.7727 for a 612x792 page, keeps the drawn page
        // in proportion in both branches.
        double r = (double)pageSize.width / (double)pageSize.height;

        // Rectangles and the dimension are taken from the pool and handed back at the end of each
        // paint.
        Rectangle rectCanvas = HObjectPool.getRectangle();
        rectCanvas.width = getWidth();
        rectCanvas.height = getHeight();

        Rectangle rectPage = HObjectPool.getRectangle();
        // Fit by height when the page at full canvas height is no wider than the canvas, otherwise
        // fit by width, keeping a margin of 5 on each side and the page's own proportions. On a
        // 1000x700 canvas with r 0.7727 this gives height 690 and width 533.
        if (r * rectCanvas.height <= rectCanvas.width) {
          rectPage.height = rectCanvas.height - 10;
          rectPage.width = (int) (r * rectPage.height);
        }
        else {
          rectPage.width = rectCanvas.width - 10;
          rectPage.height = (int) (rectPage.width / r);
        }
        // Centres the page. With the numbers above, x is 233 and y is 5.
        rectPage.x = (rectCanvas.width - rectPage.width) / 2;
        rectPage.y = (rectCanvas.height - rectPage.height) / 2;

        g.setColor(Color.white);
        g.fill3DRect(rectPage.x, rectPage.y, rectPage.width, rectPage.height, true);
        g.setColor(Color.black);
        g.drawRect(rectPage.x, rectPage.y, rectPage.width, rectPage.height);

        Dimension d = HObjectPool.getDimension();
        // Scales the print size by the page-to-screen ratio on each axis. A 400x300 print size on
        // a 612x792 page drawn 533x690 gives 348x261. Multiplying before dividing keeps integer
        // precision.
        d.width = printSize.width * rectPage.width / pageSize.width;
        d.height = printSize.height * rectPage.height / pageSize.height;
        // The document's view size changes on every repaint; previewDocument restores it once the
        // dialog has closed.
        document.setViewSize(d, false);
        // The document is drawn across the whole canvas rectangle at the scaled view size.
        document.drawOn(g, rectCanvas.width, rectCanvas.height, rectCanvas);
        HObjectPool.releaseDimension(d);

        HObjectPool.releaseRectangle(rectCanvas);
        HObjectPool.releaseRectangle(rectPage);
      }
    }
  }
}
