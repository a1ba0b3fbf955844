/*
 * Drives the Album window, which exists once the program has started, through its tree of albums
 * and the panel of thumbnails for the selected node. Each test finds the window by its title,
 * changes the tree and presses buttons on the event thread, and answers the modal dialogs those
 * buttons open from a helper thread that the test then joins. The first test builds a folder of
 * images, adds it as an album called Pics, checks the names and colours of its thumbnails, opens
 * one by double click and removes the album. restore drops any Pics node that is left and closes
 * the documents, so later tests see the tree as it was before.
 */
package cn.com.lanreno.module.album;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cn.com.lanreno.ProgramFixture;
import cn.com.lanreno.framework.HApplication;
import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HDocumentWindow;
import cn.com.lanreno.processor.HProcessor;
import foreign.ForeignObject;

/** The Album window: an album added for a folder made here, its thumbnails, Opened Image, layouts, removal. */
public class HAlbumWindowTest {

	/**
	 * JUnit makes a new temporary directory for each test and deletes it afterwards; the Pics
	 * folder is created inside it.
	 */
	@TempDir
	Path dir;

	/**
	 * Field initialisers run for each test instance, so every test looks up the window and its
	 * tree again; frame() is static because it runs here, before the instance exists, and it
	 * starts the program first.
	 */
	private final JFrame album = (JFrame) frame();
	private final JTree tree = ProgramFixture.find(album, JTree.class, t -> true);
	/**
	 * The tests treat every node as a DefaultMutableTreeNode and change the tree through this
	 * model so that the tree view is told of each change.
	 */
	private final DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
	private final DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();

	@AfterEach
	public void restore() {
		ProgramFixture.onEdt(() -> {
			// The loop counts down so that removing a child does not shift the indexes still to
			// visit; only nodes labelled Pics go, so built-in nodes such as Opened Image stay.
			for (int i = root.getChildCount() - 1; i >= 0; i--) {
				if ("Pics".equals(root.getChildAt(i).toString())) {
					model.removeNodeFromParent((DefaultMutableTreeNode) root.getChildAt(i));
				}
			}
			tree.clearSelection();
		});
		ProgramFixture.closeAllDocuments();
	}

	/**
	 * Returns the first frame titled Album among all windows and fails when there is none.
	 */
	private static Window frame() {
		ProgramFixture.start();
		for (Window w : Window.getWindows()) {
			if (w instanceof Frame && "Album".equals(((Frame) w).getTitle())) {
				return w;
			}
		}
		throw new AssertionError("no Album window");
	}

	/**
	 * Finds the button by its tooltip text and returns null when no button has that tip.
	 */
	private AbstractButton button(String tip) {
		return ProgramFixture.find(album, AbstractButton.class, b -> tip.equals(b.getToolTipText()));
	}

	/**
	 * The tests select a node before calling thumbs(), which then reads the thumbnails of that
	 * node.
	 */
	private void select(DefaultMutableTreeNode node) {
		ProgramFixture.onEdt(() -> tree.setSelectionPath(new TreePath(node.getPath())));
	}

	/** The thumbnails shown, each painted once so that it makes its image. */
	private List<HAlbumThumb> thumbs() {
		List<HAlbumThumb> found = new ArrayList<>();
		ProgramFixture.onEdt(() -> {
			// validate lays out the children added after the selection changed, so the panel holds
			// the current thumbnails.
			album.validate();
			// The thumbnail panel is the view of the scroll pane that does not hold the tree.
			JScrollPane pane = ProgramFixture.find(album, JScrollPane.class, s -> !(s.getViewport().getView() instanceof JTree));
			// A throwaway 200 by 200 image is used only as a graphics target for painting each
			// thumbnail once.
			Graphics g = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB).getGraphics();
			// Every child of the panel is cast to HAlbumThumb, so any other kind of component
			// there fails the cast.
			for (Component c : ((JPanel) pane.getViewport().getView()).getComponents()) {
				((HAlbumThumb) c).paint(g);
				found.add((HAlbumThumb) c);
			}
		});
		return found;
	}

	/**
	 * An 8 by 6 image of a single colour, so the middle pixel of any scaled thumbnail still shows
	 * that colour.
	 */
	private static BufferedImage image(int rgb) {
		BufferedImage img = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 6; y++) {
			for (int x = 0; x < 8; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		return img;
	}

	private static void assertColour(int expected, java.awt.Image thumb, String what) {
		int[] p = HProcessor.grabPixels(thumb);
		// Takes the middle pixel of the grabbed array; shifts 0, 8 and 16 compare blue, green and
		// red, and alpha is never compared.
		int rgb = p[p.length / 2];
		for (int shift = 0; shift < 24; shift += 8) {
			// Each channel may be up to 40 off, which covers JPEG loss and scaling: for 0x00ff00
			// the green byte must lie between 215 and 255.
			assertEquals((expected >> shift) & 0xff, (rgb >> shift) & 0xff, 40, what);
		}
	}

	@Test
	public void anAlbumOfAFolderShowsItsImagesAndOpensOneOnDoubleClick() throws Exception {
		// Three readable images of distinct colours (BMP, JPEG and a document saved as .mjb), a
		// text file that must not show as a thumbnail, and d.mjb holding an object of another
		// program.
		File pics = Files.createDirectory(dir.resolve("Pics")).toFile();
		ImageIO.write(image(0xff0000), "bmp", new File(pics, "a.bmp"));
		ImageIO.write(image(0x00ff00), "jpg", new File(pics, "b.jpg"));
		HDocument doc = new HDocument("c", 8, 6);
		doc.setOriginalImage(image(0x0000ff));
		doc.saveTo(new File(pics, "c.mjb").getPath());
		Files.writeString(pics.toPath().resolve("notes.txt"), "not an image");
		ForeignObject.mjb(new File(pics, "d.mjb"));

		// With the selection cleared, the test then expects the new album as the root's last
		// child.
		ProgramFixture.onEdt(tree::clearSelection);
		// The label field is the one holding the default text; the first other text field gets the
		// directory, then OK is clicked.
		Thread answer = ProgramFixture.onNextDialog(d -> {
			JTextField label = ProgramFixture.find(d, JTextField.class, f -> f.getText().equals("Untitled album"));
			ProgramFixture.find(d, JTextField.class, f -> f != label).setText(dir.toString());
			label.setText("Pics");
			ProgramFixture.find(d, AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
		});
		ProgramFixture.click(button("Add album"));
		// Joining makes sure the dialog was answered before the tree is read.
		answer.join();
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getLastChild();
		assertEquals("Pics", node.toString());

		select(node);
		List<HAlbumThumb> thumbs = thumbs();
		List<String> names = new ArrayList<>();
		for (HAlbumThumb t : thumbs) {
			names.add(t.thumbLabel.getText());
		}
		// Sorting makes the check ignore thumbnail order; notes.txt must not be among the names.
		names.sort(null);
		assertEquals(List.of("a.bmp", "b.jpg", "c.mjb", "d.mjb"), names);
		// d.mjb holds an object of another program, which is not read: it has no picture.
		assertEquals(0, ForeignObject.read);
		// names.indexOf gives 0, 1 and 2 for a.bmp, b.jpg and c.mjb, which picks red, green and
		// blue; d.mjb is dropped first because it has no picture.
		int[] colours = {0xff0000, 0x00ff00, 0x0000ff};
		thumbs.removeIf(t -> t.thumbLabel.getText().equals("d.mjb"));
		for (HAlbumThumb t : thumbs) {
			assertColour(colours[names.indexOf(t.thumbLabel.getText())], t.thumbImage, t.thumbLabel.getText());
		}

		// The same list object is read again after the double click, and the test expects it to
		// have grown by one.
		List<HDocumentWindow> windows = HApplication.getInstance().getHDocumentWindowList();
		int before = windows.size();
		HAlbumThumb a = thumbs.stream().filter(t -> t.thumbLabel.getText().equals("a.bmp")).findFirst().get();
		// A MOUSE_CLICKED event with a click count of 2 at (5, 5), dispatched on the event thread,
		// counts as the double click.
		ProgramFixture.onEdt(() -> a.thumbCanvas.dispatchEvent(
			new MouseEvent(a.thumbCanvas, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false)));
		assertEquals(before + 1, windows.size());
		assertEquals("a.bmp", windows.get(before).getHDocument().getShortName());
		assertColour(0xff0000, windows.get(before).getHDocument().getOriginalImage(), "opened a.bmp");

		// A one-slot array lets the dialog thread hand the message back to the test.
		String[] message = new String[1];
		answer = ProgramFixture.onNextDialog(d -> {
			message[0] = ProgramFixture.find(d, JOptionPane.class, o -> true).getMessage().toString();
			ProgramFixture.find(d, AbstractButton.class, b -> "Yes".equals(b.getText())).doClick();
		});
		select(node);
		ProgramFixture.click(button("Remove album"));
		answer.join();
		// After Yes the node is gone and the panel is empty, yet the folder is still on disk, so
		// removing an album deletes no files.
		assertTrue(message[0].startsWith("Are you sure you want to delete the folder 'Pics'?"), message[0]);
		assertTrue(root.getIndex(node) < 0);
		assertEquals(0, thumbs().size());
		assertTrue(pics.isDirectory());
	}

	@Test
	public void openedImageShowsOneThumbnailPerDocumentWindowAndCannotBeRemoved() throws Exception {
		// Two white documents; the first child of the root, Opened Image, must show one thumbnail
		// for each document window.
		ProgramFixture.newDocument("first", 8, 6);
		ProgramFixture.newDocument("second", 6, 8);
		DefaultMutableTreeNode opened = (DefaultMutableTreeNode) root.getChildAt(0);
		assertEquals("Opened Image", opened.toString());
		select(opened);
		List<String> titles = new ArrayList<>();
		for (HAlbumThumb t : thumbs()) {
			titles.add(t.thumbLabel.getText());
			assertColour(0xffffff, t.thumbImage, t.thumbLabel.getText());
		}
		// Thumbnails follow the order in which the documents were opened.
		assertEquals(List.of("first", "second"), titles);

		String[] message = new String[1];
		Thread answer = ProgramFixture.onNextDialog(d -> {
			message[0] = ProgramFixture.find(d, JOptionPane.class, o -> true).getMessage().toString();
			ProgramFixture.find(d, AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
		});
		// Opened Image is still selected from above, so Remove album is aimed at it, is refused
		// with a message, and leaves the node first.
		ProgramFixture.click(button("Remove album"));
		answer.join();
		assertEquals("You cannot delete this folder.", message[0]);
		assertEquals(opened, root.getChildAt(0));
	}

	@Test
	public void theLayoutButtonsPutTheThumbnailsBesideOrBelowTheTree() {
		// Array vertically must give a horizontal split, with the tree and thumbnails side by
		// side; Array horizontally gives a vertical split, one above the other.
		JSplitPane split = ProgramFixture.find(album, JSplitPane.class, s -> true);
		ProgramFixture.click(button("Array vertically"));
		assertEquals(JSplitPane.HORIZONTAL_SPLIT, split.getOrientation());
		ProgramFixture.click(button("Array horizontally"));
		assertEquals(JSplitPane.VERTICAL_SPLIT, split.getOrientation());
	}
}
