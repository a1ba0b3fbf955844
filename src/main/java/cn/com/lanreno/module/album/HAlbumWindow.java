/*
 * Shows the album browser: a frame with a toolbar, a tree of album nodes and a thumbnail panel
 * held in a split pane. Each album node holds an HAlbumNode with a label and an optional folder.
 * Selecting a node fills the thumbnail panel, either with the supported image files in that node's
 * folder or, when the node has no folder, with the application's open document windows. The
 * constructor restores the window bounds, split orientation, divider location and tree model from
 * HPreference, and saveUISettings writes them back under the same keys. Adding an album creates a
 * folder named after its label, and the built-in nodes are recognised by comparing labels with
 * resource strings.
 */
package cn.com.lanreno.module.album;

import cn.com.lanreno.framework.HApplication;
import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HDocumentWindow;
import cn.com.lanreno.framework.HPlatformFactory;
import cn.com.lanreno.framework.HPreference;
import cn.com.lanreno.framework.HUtilities;
import cn.com.lanreno.framework.HWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class HAlbumWindow implements HWindow {
    /**
     * Builds the whole UI and shows the frame as its last step. The thumbPanel preferred-size
     * override reads thumbScrollPane only when the panel has children, and children are only added
     * after selection, so creating thumbScrollPane after thumbPanel is fine.
     */
    public HAlbumWindow() {
        window = new JFrame(HApplication.getInstance().getResourceString(
                "HAlbumModule.Window.Title"));
        window.setIconImage(new ImageIcon(getClass().getResource(
                "res/album.gif")).getImage());
        // Closing the frame hides it rather than disposing it, so the same instance can be shown
        // again through setVisible.
        window.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        window.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Settings are captured before the frame is hidden.
                saveUISettings();
                window.setVisible(false);
                // This runs after the hide, so isVisible() already reports false by the time the
                // module updates.
                HAlbumModule.getInstance().update();
            }
        });

        Dimension ds = Toolkit.getDefaultToolkit().getScreenSize();
        // The stored value is cast, so anything other than a Rectangle under this key throws
        // ClassCastException here.
        Rectangle r = (Rectangle) HPreference.getInstance().get(
                "HAlbumModule.Window.Bounds");

        if (r != null) {
            window.setBounds(r);
        } else {
            // The default is a 200-wide strip along the right edge of the screen. On a 1920x1080
            // screen the bounds are x=1720, y=118, width 200, height 760.
            window.setBounds(ds.width - 200, 118, 200, ds.height - 320);
        }

        // Init tool bar
        JToolBar toolbar = HPlatformFactory.getInstance().createJToolBar();
        // Null entries in the returned array stand for separators.
        JButton btns[] = createToolButton();
        for (int i = 0; i < btns.length; i++) {
            if (btns[i] != null) {
                toolbar.add(btns[i]);
            } else {
                toolbar.addSeparator();
            }
        }
        window.getContentPane().add(toolbar, BorderLayout.NORTH);

        // Init tree
        albumTreeModel = (DefaultTreeModel) HPreference.getInstance().get(
                "HAlbumModule.Window.TreeModel");
        if (albumTreeModel == null) {
            String userHome = System.getProperty("user.home");
            // In the default tree, the hidden Home root holds Opened, which has no folder and so
            // shows the open documents, and Favorite, which is the user home. Favorite holds
            // Sample and Capture, which are subfolders of the user home. Add and remove recognise
            // these nodes by their resource labels.
            DefaultMutableTreeNode root = new DefaultMutableTreeNode(
                    new HAlbumNode("Home", null)), opened = new DefaultMutableTreeNode(
                    new HAlbumNode(HApplication.getInstance()
                            .getResourceString("HAlbumModule.Node.Opened"),
                            null)), favorite = new DefaultMutableTreeNode(
                    new HAlbumNode(HApplication.getInstance()
                            .getResourceString("HAlbumModule.Node.Favorite"),
                            new File(userHome))), sample = new DefaultMutableTreeNode(
                    new HAlbumNode(HApplication.getInstance()
                            .getResourceString("HAlbumModule.Node.Sample"),
                            new File(userHome, "Samples Folder"))), capture = new DefaultMutableTreeNode(
                    new HAlbumNode(HApplication.getInstance()
                            .getResourceString("HAlbumModule.Node.Capture"),
                            new File(userHome, "Lanreno Image Library")));

            root.add(opened);
            root.add(favorite);
            favorite.add(sample);
            favorite.add(capture);

            albumTreeModel = new DefaultTreeModel(root);
        }

        Integer orientation = (Integer) HPreference.getInstance().get(
                "HAlbumModule.SplitPane.Orientation"), divider = (Integer) HPreference
                .getInstance().get("HAlbumModule.SplitPane.DividerLocation");
        // With no stored value the split is vertical. Otherwise the stored int from saveUISettings
        // is used.
        if (orientation == null) {
            splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        } else {
            splitPane = new JSplitPane(orientation.intValue());
        }
        if (divider == null) {
            // With no stored value the divider is set as a proportion (one half). A stored value
            // is a pixel position.
            splitPane.setDividerLocation(0.5);
        } else {
            splitPane.setDividerLocation(divider.intValue());
        }
        splitPane.setContinuousLayout(false);
        splitPane.setDividerSize(8);
        splitPane.setOneTouchExpandable(true);

        // Album tree
        albumTree = new JTree(albumTreeModel);
        // Hiding the root makes Opened and Favorite appear as top-level entries.
        albumTree.setRootVisible(false);
        // Single selection means getLastSelectedPathComponent names exactly the node that the add,
        // remove and select code acts on.
        albumTree.getSelectionModel().setSelectionMode(
                TreeSelectionModel.SINGLE_TREE_SELECTION);

        DefaultTreeCellRenderer render = new DefaultTreeCellRenderer();
        render.setLeafIcon(new ImageIcon(getClass().getResource(
                "res/album_leaf.gif")));
        render.setClosedIcon(new ImageIcon(getClass().getResource(
                "res/album_closed.gif")));
        render.setOpenIcon(new ImageIcon(getClass().getResource(
                "res/album_opened.gif")));
        albumTree.setCellRenderer(render);

        albumTree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent evt) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) albumTree
                        .getLastSelectedPathComponent();

                // The selection becomes null when it is cleared, for example after a node is
                // removed. Such events are ignored.
                if (node != null) {
                    selectAlbumTreeNode(node);
                }
            }
        });

        splitPane.setTopComponent(new JScrollPane(albumTree));

        // Thumb
        final int thumbGap = 5;
        // The same gap is used by FlowLayout and by the preferred-size arithmetic below, so the
        // two agree on where a row wraps.
        FlowLayout flow = new FlowLayout(FlowLayout.LEFT, thumbGap, thumbGap);
        // The preferred size is computed so that FlowLayout wraps at the viewport width and only
        // vertical scrolling is needed. With a viewport 260 wide and thumbs 120 wide, cols =
        // 260/(120+5) = 2. Five thumbs then give rows = 5/2+1 = 3, so the height is 3*(h+5). The
        // row count is always n/cols+1, so 4 thumbs in 2 columns also give 3 rows.
        thumbPanel = new JPanel() {
            @Override
            public Dimension getPreferredSize() {
                Dimension d = new Dimension();
                int n = getComponentCount();
                if (n > 0) {
                    Dimension thumbSize = HAlbumThumb.getThumbSize();
                    int w = thumbScrollPane.getViewport().getWidth(), cols = w
                            / (thumbSize.width + thumbGap);
                    // A viewport narrower than one thumb plus its gap, such as width 0 before
                    // layout, gives cols 0. That would divide by zero on the next line, so it is
                    // clamped to one column.
                    if (cols == 0) {
                        cols = 1;
                    }
                    int rows = n / cols + 1;
                    d.setSize(cols * (thumbSize.width + thumbGap), rows
                            * (thumbSize.height + thumbGap));
                }
                return d;
            }
        };
        thumbPanel.setLayout(flow);
        thumbPanel.setBackground(Color.white);
        // The vertical scrollbar is always shown, so the viewport width does not change when the
        // content grows taller than the view. The column count depends on that width.
        thumbScrollPane = new JScrollPane(thumbPanel,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        splitPane.setBottomComponent(thumbScrollPane);

        window.getContentPane().add(splitPane, BorderLayout.CENTER);
        window.setVisible(true);
    }

    public boolean isActivated() {
        // Always reports the window as activated, whatever its state.
        return true;
    }

    public String getTitle() {
        return window.getTitle();
    }

    public boolean isVisible() {
        return window.isVisible();
    }

    public void setVisible(boolean visible) {
        if (visible) {
            window.setVisible(true);
        } else {
            window.setVisible(false);
        }
    }

    /**
     * Writes the same four keys that the constructor reads back. The tree model is stored as the
     * live model object.
     */
    private void saveUISettings() {
        HPreference.getInstance().put(
                "HAlbumModule.Window.Bounds",
                HPlatformFactory.getInstance().getWindowBounds(window));
        HPreference.getInstance().put("HAlbumModule.SplitPane.Orientation",
                new Integer(splitPane.getOrientation()));
        HPreference.getInstance().put(
                "HAlbumModule.SplitPane.DividerLocation",
                new Integer(splitPane.getDividerLocation()));
        HPreference.getInstance().put("HAlbumModule.Window.TreeModel",
                albumTreeModel);
    }

    /**
     * @see HWindow#release()
     */
    public boolean release() {
        // Settings are saved here only while the frame is visible. A close through the frame saves
        // them in windowClosing before hiding.
        if (window.isVisible()) {
            saveUISettings();
        }

        window.dispose();
        // After release the frame reference is null, so getTitle, isVisible and setVisible must
        // not be called again.
        window = null;
        return true;
    }

    /**
     * Returns five slots in toolbar order: horizontal, vertical, a null that the constructor turns
     * into a separator, add and remove.
     */
    private JButton[] createToolButton() {
        Insets insets = new Insets(0, 0, 0, 0);
        JButton[] ret = new JButton[5];

        ret[0] = new JButton(new ImageIcon(getClass().getResource(
                "res/horizontal.gif"))); // Horizontal
        ret[0].setToolTipText(HApplication.getInstance().getResourceString(
                "HAlbumModule.ButtonTip.Horizontal"));
        ret[0].setMargin(insets);
        ret[0].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The divider is recentred only when the orientation actually changes, so pressing
                // the active button again keeps the current divider position.
                if (splitPane.getOrientation() != SwingConstants.HORIZONTAL) {
                    splitPane.setOrientation(SwingConstants.HORIZONTAL);
                    splitPane.setDividerLocation(0.5);
                }
            }
        });

        ret[1] = new JButton(new ImageIcon(getClass().getResource(
                "res/vertical.gif"))); // Vertical
        ret[1].setToolTipText(HApplication.getInstance().getResourceString(
                "HAlbumModule.ButtonTip.Vertical"));
        ret[1].setMargin(insets);
        ret[1].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (splitPane.getOrientation() != SwingConstants.VERTICAL) {
                    splitPane.setOrientation(SwingConstants.VERTICAL);
                    splitPane.setDividerLocation(0.5);
                }
            }
        });

        ret[2] = null;

        ret[3] = new JButton(new ImageIcon(getClass().getResource(
                "res/album_add.gif"))); // Add album
        ret[3].setToolTipText(HApplication.getInstance().getResourceString(
                "HAlbumModule.ButtonTip.Add"));
        ret[3].setMargin(insets);
        ret[3].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addAlbumTreeNode();
            }
        });

        ret[4] = new JButton(new ImageIcon(getClass().getResource(
                "res/album_remove.gif"))); // Remove album
        ret[4].setToolTipText(HApplication.getInstance().getResourceString(
                "HAlbumModule.ButtonTip.Remove"));
        ret[4].setMargin(insets);
        ret[4].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeAlbumTreeNode();
            }
        });

        return ret;
    }

    /**
     * The new album goes under the selected node, or under the root when nothing is selected.
     * Opened is refused because its contents come from open windows, not from a folder.
     */
    private void addAlbumTreeNode() {
        DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) albumTree
                .getLastSelectedPathComponent();
        if (selectedNode == null) {
            selectedNode = (DefaultMutableTreeNode) albumTreeModel.getRoot();
        } else {
            String s = ((HAlbumNode) selectedNode.getUserObject()).getLabel();
            if (s.equals(HApplication.getInstance().getResourceString(
                    "HAlbumModule.Node.Opened"))) {
                HUtilities.showInformation(HApplication.getInstance()
                        .getResourceString("HAlbumModule.Dialog.Can'tAdd"));
                return;
            }
        }

        HAlbumNode node = null;

        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints c = null;
        JLabel label = null;
        Insets insets = new Insets(2, 2, 2, 2);

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.anchor = GridBagConstraints.WEST;
        c.insets = insets;
        label = new JLabel(HApplication.getInstance().getResourceString(
                "HAlbumModule.Dialog.Label"));
        panel.add(label, c);

        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 0;
        c.gridwidth = 2;
        c.gridheight = 1;
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 100;
        c.weightx = 100;
        c.insets = insets;
        final JTextField textLabel = new JTextField(HApplication.getInstance()
                .getResourceString("HAlbumModule.Dialog.DefaultLabel"));
        panel.add(textLabel, c);

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.anchor = GridBagConstraints.WEST;
        c.insets = insets;
        label = new JLabel(HApplication.getInstance().getResourceString(
                "HAlbumModule.Dialog.Path"));
        panel.add(label, c);

        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 100;
        c.weightx = 100;
        c.insets = insets;
        // The path field starts at the parent's folder. For the root or Opened the folder is null,
        // and new File("") resolves to the current working directory.
        File folder = ((HAlbumNode) selectedNode.getUserObject()).getFolder();
        if (folder == null) {
            folder = new File("");
        }
        final JTextField textPath = new JTextField(folder.getAbsolutePath(), 40);
        panel.add(textPath, c);

        c = new GridBagConstraints();
        c.gridx = 2;
        c.gridy = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets = insets;
        JButton selectPath = new JButton("...");
        selectPath.setMargin(new Insets(0, 0, 0, 0));
        selectPath.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                File path = HPlatformFactory.getInstance().showFolderOpenChooser();
                if (path != null) {
                    textPath.setText(path.getAbsolutePath());
                }
            }
        });
        panel.add(selectPath, c);

        boolean done = false;
        int ret = JOptionPane.CANCEL_OPTION;
        // The same panel is shown again after each validation error, so text the user has typed
        // stays in the fields.
        while (!done) {
            done = true;
            ret = JOptionPane.showOptionDialog(null, panel,
                    HApplication.getInstance().getResourceString(
                            "HAlbumModule.Dialog.Title"), JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE, null, null, null);

            switch (ret) {
            case JOptionPane.OK_OPTION:
                if (textLabel.getText().trim().length() == 0) {
                    HUtilities.showError(HApplication.getInstance()
                            .getResourceString(
                                    "HAlbumModule.Dialog.LabelIsNull"));
                    // The break only leaves the switch. Because done is false, the loop shows the
                    // dialog again.
                    done = false;
                    break;
                }

                if (textPath.getText().trim().length() == 0) {
                    HUtilities.showError(HApplication.getInstance()
                            .getResourceString("HAlbumModule.Dialog.PathIsNull"));
                    done = false;
                    break;
                }

                // The album folder is the label inside the chosen path. For example, path
                // /home/u/Pictures with label Trip gives /home/u/Pictures/Trip.
                File path = new File(textPath.getText().trim(), textLabel
                        .getText().trim());
                // An existing path is reused as it is. mkdir creates only the last level, so the
                // parent path must already exist or the user gets an error and the dialog again.
                if (!path.exists() && !path.mkdir()) {
                    HUtilities
                            .showError(HApplication
                                    .getInstance()
                                    .getResourceString("HAlbumModule.Dialog.MakedirFailed"));
                    done = false;
                    break;
                }

                node = new HAlbumNode(textLabel.getText().trim(), path);
                break;
            default:
                break;
            }
        }

        // OK can only reach this point after node has been set, because each failed check loops
        // back. Cancel or closing the dialog inserts nothing.
        if (ret == JOptionPane.OK_OPTION) {
            DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(node);
            // Inserting through the model fires the events that update the JTree, and the new
            // album is appended as the last child.
            albumTreeModel.insertNodeInto(newNode, selectedNode, selectedNode
                    .getChildCount());
            TreeNode[] nodes = albumTreeModel.getPathToRoot(newNode);
            TreePath path = new TreePath(nodes);
            // The new node is scrolled into view but not selected, so the thumbnail panel keeps
            // its current contents.
            albumTree.scrollPathToVisible(path);
        }
    }

    private void removeAlbumTreeNode() {
        DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) albumTree
                .getLastSelectedPathComponent();
        // Does nothing when no node is selected.
        if (selectedNode != null) {
            String s = ((HAlbumNode) selectedNode.getUserObject()).getLabel();
            // The four built-in nodes are recognised by label only, so a user album whose label
            // matches one of these resource strings cannot be removed either.
            if (s.equals(HApplication.getInstance().getResourceString(
                    "HAlbumModule.Node.Opened"))
                    || s.equals(HApplication.getInstance().getResourceString(
                            "HAlbumModule.Node.Favorite"))
                    || s.equals(HApplication.getInstance().getResourceString(
                            "HAlbumModule.Node.Sample"))
                    || s.equals(HApplication.getInstance().getResourceString(
                            "HAlbumModule.Node.Capture"))) {
                HUtilities
                        .showInformation(HApplication.getInstance()
                                .getResourceString(
                                        "HAlbumModule.Dialog.Can'tRemove"));
            } else {
                // The removal prompt is formatted with the album's label.
                s = new HUtilities.Format(HApplication.getInstance().getResourceString(
                        "HAlbumModule.Dialog.RemovePrompt")).format(s);
                if (HUtilities.showConfirmYN(s) == JOptionPane.YES_OPTION) {
                    // Only the tree node is removed, and the folder on disk stays. The thumbnails
                    // belonged to the removed node, so they are cleared as well.
                    albumTreeModel.removeNodeFromParent(selectedNode);
                    thumbPanel.removeAll();
                    thumbPanel.repaint();
                }
            }
        }
    }

    /**
     * Reads the current tree selection rather than the argument. The argument only decides whether
     * an invalid folder is reported, and the listener always passes a non-null node.
     */
    protected void selectAlbumTreeNode(DefaultMutableTreeNode selectedNode) {
        DefaultMutableTreeNode sel = (DefaultMutableTreeNode) albumTree
                .getLastSelectedPathComponent();
        if (sel == null) {
            return;
        }

        HAlbumNode node = (HAlbumNode) sel.getUserObject();
        if (node == null) {
            return;
        }

        // Old thumbnails are cleared before the panel is refilled, so each selection shows only
        // its own node's contents.
        thumbPanel.removeAll();
        thumbPanel.repaint();
        HAlbumThumb thumb = null;

        File folder = node.getFolder();
        if (folder != null) {
            if (folder.exists() && folder.isDirectory()) {
                // Keeps only names whose extension matches one of HDocument.SUPPORTED_EXTENSIONS,
                // ignoring case. Names with no extension are rejected.
                String[] list = folder.list(new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        String ext = HUtilities.getFileExtension(name);
                        if (ext != null) {
                            for (int i = 0; i < HDocument.SUPPORTED_EXTENSIONS.length; i++) {
                                if (ext.equalsIgnoreCase(HDocument.SUPPORTED_EXTENSIONS[i])) {
                                    return true;
                                }
                            }
                            return false;
                        } else {
                            return false;
                        }
                    }
                });

                String dir = folder.getAbsolutePath();
                // Thumbs are added in the order File.list returns, which is not sorted.
                for (int i = 0; i < list.length; i++) {
                    thumb = HAlbumThumb.createHAlbumThumb(list[i], dir);
                    thumbPanel.add(thumb);
                }

                // revalidate makes the scroll pane ask for the preferred size again, so the row
                // count follows the new thumb count.
                thumbPanel.revalidate();
            } else {
                // The error is only reported when a node was passed in
                if (selectedNode != null) {
                    HUtilities
                            .showError(HApplication.getInstance()
                                    .getResourceString(
                                            "HAlbumModule.Dialog.PathInvalid"));
                    // Removal acts on the current selection, which is this invalid album. The user
                    // still has to confirm, and built-in nodes are refused with a message.
                    removeAlbumTreeNode();
                }
            }
        } else // No folder: show all opened images
        {
            {
                // A node without a folder shows one thumb per open document window, in the
                // application's list order.
                for (HDocumentWindow win : HApplication.getInstance()
                        .getHDocumentWindowList()) {
                    thumb = HAlbumThumb.createHAlbumThumb(win);
                    thumbPanel.add(thumb);
                }

                thumbPanel.revalidate();
            }
        }
    }

    /**
     * Becomes null after release.
     */
    private JFrame window = null;
    private JSplitPane splitPane = null;
    private JTree albumTree = null;
    /**
     * This is the object persisted under HAlbumModule.Window.TreeModel. It is either restored from
     * preferences or built with the default nodes.
     */
    private DefaultTreeModel albumTreeModel = null;
    private JPanel thumbPanel = null;
    private JScrollPane thumbScrollPane = null;
}
