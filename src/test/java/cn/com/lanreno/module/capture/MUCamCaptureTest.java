/*
 * Drives the live-capture window opened from the File menu and checks what each control does to
 * the frames the capture thread produces. Tests read and change the capturer's private fields
 * (image, imageLock, frameBounds, the state flags) by reflection through get, set and call. They
 * compare copies of the live frame taken under imageLock. nextFrame waits for a copy whose pixels
 * differ from the one before, so each check after a change waits for newly taken frames. Setup
 * resets the device and format preferences and releases the module; teardown stops auto capture or
 * recording, releases again and interrupts any dialog-answering threads still waiting.
 */
package cn.com.lanreno.module.capture;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import cn.com.lanreno.ProgramFixture;
import cn.com.lanreno.framework.Ui;
import cn.com.lanreno.framework.HApplication;
import cn.com.lanreno.framework.HDocumentWindow;
import cn.com.lanreno.framework.HPreference;

/**
 * The jobs of File > Start the digital microscope, run through HCaptureModule and MUCamCapture
 * with the camera library's stand-in (stubs/jmucam). Each test starts from a new capturer with the
 * camera's defaults and ends by releasing it, as exit does.
 */
public class MUCamCaptureTest {

	private static final String MENU_ITEM = "Start the digital microscope";
	/**
	 * The tests create user.home if it is missing. The movies and the image library are written
	 * under it.
	 */
	private static final File HOME = new File(System.getProperty("user.home"));
	/**
	 * The folder auto capture writes its shots to, as the tests read it back.
	 */
	private static final File LIBRARY = new File(HOME, "Lanreno Image Library");

	/** The brightness bounds of MUCamCapture's auto exposure. */
	private static final int BRIGHTNESS_MIN = 110, BRIGHTNESS_MAX = 160;

	/**
	 * Threads waiting to answer dialogs. They are interrupted in teardown so one whose dialog
	 * never came does not answer a dialog in a later test.
	 */
	private List<Thread> answers = new ArrayList<>();

	@BeforeEach
	public void freshCapturer() throws IOException {
		ProgramFixture.start();
		Files.createDirectories(HOME.toPath());
		// Releasing here drops any capturer left by an earlier test, so the next menu click builds
		// a new one.
		releaseModule();
		// the settings earlier tests stored are for another device, so the camera's defaults hold
		HPreference.getInstance().put("MUCam.Device", "none");
		// Format 0 writes .bmp files, which autoCaptureSavesTheShotsAndOpensThem relies on.
		HPreference.getInstance().put("Capture.Format", Integer.valueOf(0));
	}

	@AfterEach
	public void releaseCapturer() {
		MUCamCapture c = capturer();
		// Auto capture and recording are stopped before the release, each on the event thread.
		if (c != null && (boolean) get(c, "isAutoCapturing")) {
			ProgramFixture.onEdt(() -> call(c, "stopAutoCapture"));
		}
		if (c != null && (boolean) get(c, "isRecording")) {
			// Stopping a recording can show a dialog. The OK answerer is started first and
			// interrupted afterwards in case no dialog came.
			Thread t = ProgramFixture.answerNextDialog("OK");
			ProgramFixture.onEdt(() -> call(c, "stopRecordVideo"));
			t.interrupt();
		}
		releaseModule();
		ProgramFixture.closeAllDocuments();
		for (Thread t : answers) {
			t.interrupt();
		}
	}

	// ---------------------------------------------------------------------------------------------
	// The jobs
	// ---------------------------------------------------------------------------------------------

	@Test
	public void menuItemOpensTheLiveViewWithItsFps() throws Exception {
		JFrame win = open();
		assertEquals("Lanreno Live Imaging Module", win.getTitle());
		JComboBox<?> device = combo(0), size = combo(1);
		assertEquals("Lanreno 1.3MP", device.getSelectedItem());
		// The three sizes are the full frame, half and quarter of 1280 x 1024.
		assertEquals(List.of("1280 x 1024", "640 x 512", "320 x 256"), items(size));
		// both lists keep their arrow buttons
		assertNotNull(ProgramFixture.find(device, JButton.class, b -> true));
		assertNotNull(ProgramFixture.find(size, JButton.class, b -> true));

		BufferedImage a = nextFrame();
		assertEquals(1280, a.getWidth());
		assertEquals(1024, a.getHeight());
		assertEquals(BufferedImage.TYPE_3BYTE_BGR, a.getType());
		// A pause so that the moving scene has changed between the two frames.
		Thread.sleep(300);
		BufferedImage b = nextFrame();
		assertTrue(changedPixels(a, b) > 2000, "the scene moves: " + changedPixels(a, b));

		JLabel status = label(Pattern.compile("FPS : .*"));
		// The FPS label shows one decimal, for example "FPS : 24.7".
		Matcher m = Pattern.compile("FPS : (\\d+\\.\\d)").matcher(status.getText());
		assertTrue(m.matches(), status.getText());
		double fps = Double.parseDouble(m.group(1));
		assertTrue(fps > 5 && fps < 100, status.getText());

		// the canvas draws the frame: the dark L mark at the top left, the lit field beside it
		BufferedImage shown = paintCanvas();
		// frameBounds is where the frame is drawn on the canvas. At 1:1 scale, image pixel (50,
		// 100) lies at fb.x + 50, fb.y + 100.
		Rectangle fb = (Rectangle) get(capturer(), "frameBounds");
		assertTrue(luma(shown.getRGB(fb.x + 50, fb.y + 100)) < 90);
		assertTrue(brightness(shown, new Rectangle(fb.x + 200, fb.y + 250, 200, 200)) > 110);
	}

	@Test
	public void toolButtonOpensTheSameLiveView() {
		// The tool button is found by its tooltip in the main window.
		JButton tool = ProgramFixture.find(HApplication.getInstance().getMainWindow().getContentPane(), JButton.class,
				b -> "Capture images with Lanreno digital microscopes".equals(b.getToolTipText()));
		assertNotNull(tool);
		ProgramFixture.click(tool);
		MUCamCapture c = capturer();
		JFrame win = window();
		assertTrue(win.isShowing());
		Thread thread = (Thread) get(c, "captureThread");
		// A second click must reuse the same capturer, window and capture thread rather than start
		// new ones.
		ProgramFixture.click(tool);
		assertTrue(c == capturer() && win == window() && thread == get(c, "captureThread"));
		assertEquals(1280, nextFrame().getWidth());
	}

	@Test
	public void sizeAndRoiChangeTheFrame() throws Exception {
		open();
		JComboBox<?> size = combo(1);
		// Index 1 selects 640 x 512. frameOfSize waits until frames of that size arrive.
		ProgramFixture.onEdt(() -> size.setSelectedIndex(1));
		BufferedImage f = frameOfSize(640, 512);
		// The canvas's preferred size is set on the event thread, so pending work there is flushed
		// before it is read.
		flushPaint();
		assertEquals(new Dimension(640, 512), canvas().getPreferredSize());
		// the L mark is the same part of the view: at 20..32, 20..100 in the half size
		assertTrue(luma(f.getRGB(25, 60)) < 90);

		// Selects image pixels 10..210 by 10..170, giving a 200 x 160 region.
		drag(10, 10, 210, 170);
		ProgramFixture.click(button("ROI"));
		BufferedImage roi = frameOfSize(200, 160);
		// At the half size the mark lies at (25, 60). A region starting at (10, 10) moves it to
		// (15, 50).
		assertTrue(luma(roi.getRGB(15, 50)) < 90, "the mark is in the region");
		assertTrue(brightness(roi, new Rectangle(80, 20, 120, 120)) > 110);
		// Fit to Window on and off again gives the canvas the region's size
		ProgramFixture.click(check("Fit to Window"));
		ProgramFixture.click(check("Fit to Window"));
		assertEquals(new Dimension(200, 160), canvas().getPreferredSize());

		// a new size ends the ROI
		ProgramFixture.onEdt(() -> size.setSelectedIndex(2));
		frameOfSize(320, 256);
		ProgramFixture.onEdt(() -> size.setSelectedIndex(0));
		frameOfSize(1280, 1024);
	}

	@Test
	public void gainAndExposureSlidersScaleTheChannels() {
		open();
		Rectangle all = new Rectangle(0, 0, 1280, 1024);
		double[] before = means(nextFrame(), all);
		// the slider indices of the camera's gain list: 1.0 is in it
		float[] gains = (float[]) get(capturer(), "gainValue");
		// Exact float equality holds here because 0.5, 1.0 and 1.5 are exact in binary.
		int unity = index(gains, 1.0f), half = index(gains, 0.5f), oneAndHalf = index(gains, 1.5f);
		assertEquals(unity, slider(0).getValue());
		ProgramFixture.onEdt(() -> {
			slider(0).setValue(half);
			slider(2).setValue(oneAndHalf);
		});
		assertEquals("0.5", gainLabel(0).getText());
		double[] after = meansAfterChange(all);
		// Each channel's mean over the whole frame scales by its gain, within 6 percent for R and
		// G and 9 percent for the brighter B.
		assertEquals(0.5, after[0] / before[0], 0.06, "R");
		assertEquals(1.0, after[1] / before[1], 0.06, "G");
		assertEquals(1.5, after[2] / before[2], 0.09, "B");

		JSlider exposure = slider(3);
		// The exposure starts at 128, so 64 halves it and should halve the green mean.
		assertEquals(128, exposure.getValue());
		ProgramFixture.onEdt(() -> exposure.setValue(64));
		double[] darker = meansAfterChange(all);
		assertEquals(0.5, darker[1] / after[1], 0.06, "the brightness follows the exposure");
	}

	@Test
	public void flipMirrorAndFitToWindow() {
		open();
		BufferedImage a = nextFrame();
		ProgramFixture.click(check("Flip"));
		BufferedImage flipped = frameAfterChange();
		// Flipping the result back must bring it at least three times closer to the original than
		// the raw flipped frame is.
		assertTrue(difference(turn(flipped, true, false), a) * 3 < difference(flipped, a), "upside down");
		// The L mark near (50, 100) moves to row 1023 - 100 when flipped.
		assertTrue(luma(flipped.getRGB(50, 1023 - 100)) < 90);

		ProgramFixture.click(check("Mirror"));
		BufferedImage both = frameAfterChange();
		assertTrue(difference(turn(both, true, true), a) * 3 < difference(both, a), "left-right too");
		assertTrue(luma(both.getRGB(1279 - 50, 1023 - 100)) < 90);

		ProgramFixture.click(check("Fit to Window"));
		// Two frames and a flush let the layout settle before the canvas and frameBounds are read.
		nextFrame();
		nextFrame();
		flushPaint();
		JPanel canvas = canvas();
		Dimension view = canvas.getParent().getSize();
		assertEquals(view, canvas.getSize(), "the canvas takes the view");
		Rectangle fb = (Rectangle) get(capturer(), "frameBounds");
		assertTrue(new Rectangle(view).contains(fb), fb + " in " + view);
		assertTrue(fb.width == view.width || fb.height == view.height, fb + " fills " + view);
		// 1280 / 1024 = 1.25, so the fitted frame keeps the camera's aspect ratio.
		assertEquals(1.25, (double) fb.width / fb.height, 0.01);

		ProgramFixture.click(check("Fit to Window"));
		assertEquals(new Dimension(1280, 1024), canvas.getPreferredSize());
	}

	@Test
	public void autoExposureAndFullAutoBringTheBrightnessIntoBounds() throws Exception {
		open();
		JSlider exposure = slider(3);
		// An exposure of 20 makes the frame dark, below a mean brightness of 40.
		ProgramFixture.onEdt(() -> exposure.setValue(20));
		assertTrue(luma(frameAfterChange()) < 40);
		ProgramFixture.click(button("Auto Exposure"));
		// doAutoExposure is cleared when the auto exposure pass ends. The test allows 15 s for it.
		await("auto exposure ends", () -> !(boolean) get(capturer(), "doAutoExposure"), 15000);
		int b = luma(frameAfterChange());
		assertTrue(b >= BRIGHTNESS_MIN && b <= BRIGHTNESS_MAX, "brightness " + b);
		assertTrue(exposure.getValue() > 20);

		ProgramFixture.click(check("Full Auto"));
		// With Full Auto on, a jump to 700 first overexposes the frame and then should be pulled
		// back into bounds.
		ProgramFixture.onEdt(() -> exposure.setValue(700));
		assertTrue(luma(frameAfterChange()) > 200);
		await("full auto settles", () -> {
			int v = luma(nextFrame());
			return v >= BRIGHTNESS_MIN && v <= BRIGHTNESS_MAX;
		}, 15000);
		// and keeps it there
		Thread.sleep(500);
		for (int i = 0; i < 5; i++) {
			int v = luma(nextFrame());
			assertTrue(v >= BRIGHTNESS_MIN && v <= BRIGHTNESS_MAX, "brightness " + v);
		}
		assertTrue(exposure.getValue() < 700);
		ProgramFixture.click(check("Full Auto"));
		assertFalse((boolean) get(capturer(), "doFullAutoExposure"));
	}

	@Test
	public void whiteBalanceOnADraggedRegionTakesTheCastAway() throws Exception {
		open();
		Rectangle region = new Rectangle(200, 200, 400, 300);
		double[] cast = means(nextFrame(), region);
		// The scene has a warm cast: R more than 15 percent above G, and B more than 15 percent
		// below it.
		assertTrue(cast[0] > cast[1] * 1.15 && cast[2] < cast[1] * 0.85, "a warm cast " + Arrays.toString(cast));
		int r = slider(0).getValue(), g = slider(1).getValue(), bl = slider(2).getValue();

		drag(region.x, region.y, region.x + region.width, region.y + region.height);
		ProgramFixture.click(button("White Balance"));
		// doWhiteBalance is an int that returns to 0 when the balance is done.
		await("white balance ends", () -> (int) get(capturer(), "doWhiteBalance") == 0, 10000);
		Thread.sleep(200);
		assertTrue(slider(0).getValue() < r, "R gain down");
		assertTrue(slider(2).getValue() > bl, "B gain up");
		assertTrue(Math.abs(slider(1).getValue() - g) < 10);
		double[] balanced = means(frameAfterChange(), region);
		double max = Math.max(balanced[0], Math.max(balanced[1], balanced[2]));
		double min = Math.min(balanced[0], Math.min(balanced[1], balanced[2]));
		// After balancing, the largest channel mean in the region is within 4 percent of the
		// smallest.
		assertTrue(max / min < 1.04, "balanced " + Arrays.toString(balanced));
	}

	@Test
	public void captureOpensASnapshotThatStaysStill() throws Exception {
		open();
		nextFrame();
		List<HDocumentWindow> docs = HApplication.getInstance().getHDocumentWindowList();
		int n = docs.size();
		ProgramFixture.click(button("Capture"));
		assertEquals(n + 1, docs.size());
		BufferedImage shot = (BufferedImage) docs.get(n).getHDocument().getOriginalImage();
		// The snapshot must be its own image, not the buffer the capture thread keeps writing.
		assertNotSame(get(capturer(), "image"), shot);
		assertEquals(1280, shot.getWidth());
		// Cloned so that a later change to the snapshot's own data buffer would show.
		byte[] taken = pixels(shot).clone();
		BufferedImage live = nextFrame();
		Thread.sleep(300);
		live = nextFrame();
		assertTrue(Arrays.equals(taken, pixels(shot)), "the snapshot does not change with the live view");
		assertTrue(changedPixels(shot, live) > 2000);
	}

	@Test
	public void bitmapOrJpegIsTheFormatAutoCaptureWrites() throws Exception {
		// Format 1 is JPEG, as the radio button checked below shows.
		HPreference.getInstance().put("Capture.Format", Integer.valueOf(1));
		open();
		assertTrue(radio("JPEG").isSelected());
		File jpg = autoCaptureOne();
		assertTrue(jpg.getName().endsWith(".jpg"), jpg.getName());
		assertEquals("jpeg", formatOf(jpg));
		// exit stores the format shown
		releaseModule();
		assertEquals(1, HPreference.getInstance().get("Capture.Format"));

		open();
		assertTrue(radio("JPEG").isSelected());

		ProgramFixture.click(radio("Bitmap"));
		File bmp = autoCaptureOne();
		assertTrue(bmp.getName().endsWith(".bmp"), bmp.getName());
		assertEquals("bmp", formatOf(bmp));
	}

	@Test
	public void autoCaptureSavesTheShotsAndOpensThem() throws Exception {
		open();
		clearLibrary();
		int n = HApplication.getInstance().getHDocumentWindowList().size();
		// two seconds apart, so the two names, which are stamped to the second, differ
		answerAutoCapture("2", "2");
		ProgramFixture.click(button("Auto Capture..."));
		assertEquals("Stop", button("Stop").getText());
		// isAutoCapturing clears after the last shot.
		await("two shots", () -> !(boolean) get(capturer(), "isAutoCapturing"), 10000);
		File[] shots = LIBRARY.listFiles();
		// The names are timestamps, so sorting puts the shots in the order they were taken.
		Arrays.sort(shots);
		assertEquals(2, shots.length, Arrays.toString(shots));
		List<String> opened = new ArrayList<>();
		// The two documents opened by auto capture are the ones added after the n that existed
		// before.
		for (HDocumentWindow w : HApplication.getInstance().getHDocumentWindowList().subList(n, n + 2)) {
			opened.add(w.getHDocument().getFullName());
		}
		for (File f : shots) {
			// Eight digits, an underscore and six digits: date and time to the second.
			assertTrue(f.getName().matches("\\d{8}_\\d{6}\\.bmp"), f.getName());
			BufferedImage img = ImageIO.read(f);
			assertEquals(1280, img.getWidth());
			assertTrue(luma(img.getRGB(50, 100)) < 90);
			assertTrue(opened.contains(f.getAbsolutePath()), opened.toString());
		}
		assertNotNull(button("Auto Capture..."));
	}

	@Test
	public void recordWritesAMovieOfTheLiveFrames() throws Exception {
		open();
		nextFrame();
		// a movie that cannot be written shows the error and leaves the controls as they were
		answers.add(ProgramFixture.onNextDialog(d -> {
			JFileChooser chooser = ProgramFixture.find(d, JFileChooser.class, c -> true);
			chooser.setSelectedFile(new File(HOME, "no folder/clip.mov"));
			answers.add(ProgramFixture.answerNextDialog("OK"));
			chooser.approveSelection();
		}));
		ProgramFixture.click(button("Record..."));
		assertFalse((boolean) get(capturer(), "isRecording"));
		// After the failed start, the size list and Record button are still enabled.
		assertTrue(combo(1).isEnabled() && button("Record...").isEnabled());

		File movie = new File(HOME, "clip.mov");
		// Deleted first so the file read below can only be this recording.
		Files.deleteIfExists(movie.toPath());
		answers.add(ProgramFixture.onNextDialog(d -> {
			JFileChooser chooser = ProgramFixture.find(d, JFileChooser.class, c -> true);
			chooser.setSelectedFile(movie);
			chooser.approveSelection();
		}));
		ProgramFixture.click(button("Record..."));
		assertTrue((boolean) get(capturer(), "isRecording"));
		assertFalse(combo(1).isEnabled());
		// 1.5 s of recording, which should give at least three frames.
		Thread.sleep(1500);
		// the program then opens the movie with the desktop's player; where it has none, it says so
		Thread error = ProgramFixture.answerNextDialog("OK");
		ProgramFixture.click(button("Stop"));
		// Interrupted in case no error dialog appeared.
		error.interrupt();
		assertFalse((boolean) get(capturer(), "isRecording"));
		assertTrue(combo(1).isEnabled());

		// org.monte.media's QuickTimeReader needs Java 21, so the movie's atoms are read here
		QuickTimeMovie mov = new QuickTimeMovie(movie);
		assertEquals("jpeg", mov.codec);
		assertEquals(1280, mov.width);
		assertEquals(1024, mov.height);
		List<BufferedImage> frames = mov.frames();
		assertTrue(frames.size() >= 3, frames.size() + " frames");
		// Each frame lasts 100 ms, so for example 15 frames make 1.5 s.
		assertEquals(frames.size() * 0.1, mov.seconds(), 0.001, "100 ms a frame");
		BufferedImage first = frames.get(0), last = frames.get(frames.size() - 1);
		assertEquals(1280, first.getWidth());
		assertEquals(1024, first.getHeight());
		assertTrue(luma(first.getRGB(50, 100)) < 90, "the live scene");
		assertTrue(brightness(first, new Rectangle(200, 250, 200, 200)) > 110, "the live scene");
		assertTrue(changedPixels(first, last) > 2000, "the frames follow the live view");
	}

	@Test
	public void closingTheWindowAndExitKeepTheSettings() throws Exception {
		JFrame win = open();
		ProgramFixture.onEdt(() -> {
			combo(1).setSelectedIndex(1);
			slider(0).setValue(40);
			slider(3).setValue(100);
		});
		ProgramFixture.click(check("Flip"));
		ProgramFixture.click(check("Mirror"));
		ProgramFixture.click(check("Fit to Window"));
		ProgramFixture.click(radio("JPEG"));
		// Closing is done by dispatching WINDOW_CLOSING on the event thread, as the window's close
		// box would.
		ProgramFixture.onEdt(() -> win.dispatchEvent(new WindowEvent(win, WindowEvent.WINDOW_CLOSING)));
		assertFalse(win.isShowing());
		// A null captureThread shows that closing the window stopped capture.
		assertNull(get(capturer(), "captureThread"));
		assertNotNull(HPreference.getInstance().get("MUCamCapture.WindowBounds"));

		open();
		assertSettings();
		assertTrue(radio("JPEG").isSelected());

		// exit releases the module, which stores the settings; the next start restores them
		releaseModule();
		// The release stores the device in use in place of the "none" set in setup.
		assertEquals("Lanreno 1.3MP", HPreference.getInstance().get("MUCam.Device"));
		open();
		assertSettings();
		assertTrue(radio("JPEG").isSelected());
		// Size index 1 is restored, so frames are 640 wide again.
		assertEquals(640, nextFrame().getWidth());
	}

	@Test
	public void aReopenedWindowShowsTheWholeFrameAndFullAuto() {
		JFrame win = open();
		ProgramFixture.click(check("Full Auto"));
		ProgramFixture.onEdt(() -> win.dispatchEvent(new WindowEvent(win, WindowEvent.WINDOW_CLOSING)));
		open();
		flushPaint();
		// After reopening, the preferred size is the whole 1280 x 1024 frame, not a region or a
		// fitted size.
		assertEquals(new Dimension(1280, 1024), canvas().getPreferredSize(), "scroll bars reach the whole frame");
		// The check box and the capturer's flag must both show Full Auto on.
		assertTrue(check("Full Auto").isSelected() && (boolean) get(capturer(), "doFullAutoExposure"));
	}

	private void assertSettings() {
		assertEquals(1, combo(1).getSelectedIndex());
		assertEquals(40, slider(0).getValue());
		assertEquals(100, slider(3).getValue());
		assertTrue(check("Flip").isSelected());
		assertTrue(check("Mirror").isSelected());
		assertTrue(check("Fit to Window").isSelected());
	}

	@Test
	public void standInMeasuresTheDataItIsGiven() {
		LanrenoUCam cam = new LanrenoUCam();
		try {
			assertEquals("Lanreno 1.3MP", cam.toString());
			assertEquals(BufferedImage.TYPE_3BYTE_BGR, cam.getFrameType());
			Rectangle r = new Rectangle(1200, 1000, 200, 100);
			assertTrue(cam.setROI(r));
			// The frame is 1280 x 1024, so a region at (1200, 1000) keeps 1280 - 1200 = 80 by 1024
			// - 1000 = 24.
			assertEquals(new Rectangle(1200, 1000, 80, 24), r, "clipped to the frame");
			// A gain index equal to getGainCount is one past the end and is refused.
			assertFalse(cam.setRGBGainIndex(0, 0, cam.getGainCount()));
		} finally {
			cam.release();
		}
		// The camera's name changes once it is released.
		assertEquals("No Camera Found", cam.toString());

		BufferedImage img = new BufferedImage(40, 20, BufferedImage.TYPE_3BYTE_BGR);
		fill(img, new Rectangle(0, 0, 40, 20), 0xc86432);
		// 0xc86432 is R 200, G 100, B 50: 0.299 * 200 + 0.587 * 100 + 0.114 * 50 = 124.2, rounded
		// to 124.
		assertEquals(124, LanrenoUCam.GetImageAverageBrightness(img));
		fill(img, new Rectangle(0, 0, 20, 20), 0x808080);
		float[] rg = new float[1], gg = new float[1], bg = new float[1];
		// For a region that starts outside the image, all three gains come back as 1.0.
		LanrenoUCam.WhiteBalanceImage(img, -5, -5, 25, 40, rg, gg, bg);
		assertEquals(1.0f, rg[0], 1e-6);
		assertEquals(1.0f, gg[0], 1e-6);
		assertEquals(1.0f, bg[0], 1e-6);
		// The right half is still 200, 100, 50. Each gain brings its channel to the channels' mean
		// (350 / 3 = 116.7), so G's gain is 116.7 / 100, R's is half that and B's is twice that.
		LanrenoUCam.WhiteBalanceImage(img, 20, 0, 20, 20, rg, gg, bg);
		assertEquals(200 * rg[0], 100 * gg[0], 1e-3);
		assertEquals(50 * bg[0], 100 * gg[0], 1e-3);
		assertEquals(350 / 3.0 / 100, gg[0], 1e-6);
	}

	// ---------------------------------------------------------------------------------------------
	// Helpers
	// ---------------------------------------------------------------------------------------------

	private static MUCamCapture capturer() {
		// The capturer is read from the module singleton's private field. It is null until the
		// module makes one.
		return (MUCamCapture) get(HCaptureModule.getInstance(), "capturer");
	}

	private static JFrame window() {
		return (JFrame) get(capturer(), "window");
	}

	/** Releases the module as exit does, and forgets its capturer, so the next click makes one. */
	private static void releaseModule() {
		ProgramFixture.onEdt(() -> {
			// The capturer is cleared on the event thread right after release, so no event sees a
			// released capturer still in place.
			HCaptureModule.getInstance().release();
			set(HCaptureModule.getInstance(), "capturer", null);
		});
	}

	/** File > Start the digital microscope, then the first frame. */
	private static JFrame open() {
		ProgramFixture.click(ProgramFixture.menuItem("File", MENU_ITEM));
		JFrame win = window();
		assertNotNull(win);
		assertTrue(win.isShowing());
		// Waits up to 10 s for the live image to become wider than one pixel, which the test takes
		// as the first frame.
		await("the first frame", () -> liveImage().getWidth() > 1, 10000);
		return win;
	}

	private static BufferedImage liveImage() {
		// Holds the capturer's imageLock while reading, the same object copyOfLive locks.
		synchronized (get(capturer(), "imageLock")) {
			return (BufferedImage) get(capturer(), "image");
		}
	}

	/** A copy of the live frame that the capture thread takes after this call. */
	private static BufferedImage nextFrame() {
		// A frame counts as new if its width differs from, or its bytes differ from, the one seen
		// at the call. An unchanged scene would therefore time out after 5 s.
		BufferedImage now = copyOfLive();
		BufferedImage[] next = new BufferedImage[1];
		await("a new frame", () -> {
			next[0] = copyOfLive();
			return next[0].getWidth() > 1 && (next[0].getWidth() != now.getWidth()
					|| !Arrays.equals(pixels(next[0]), pixels(now)));
		}, 5000);
		return next[0];
	}

	/** A frame taken after the camera has had a change from the event thread. */
	private static BufferedImage frameAfterChange() {
		// The first new frame may have been taken before the change reached the camera. The one
		// after it was taken after the change.
		nextFrame();
		return nextFrame();
	}

	private static BufferedImage frameOfSize(int w, int h) {
		BufferedImage[] f = new BufferedImage[1];
		await("a frame of " + w + " x " + h, () -> {
			f[0] = nextFrame();
			return f[0].getWidth() == w && f[0].getHeight() == h;
		}, 5000);
		// One more frame past the first of the right size, so the size change has fully settled.
		return nextFrame();
	}

	private static BufferedImage copyOfLive() {
		synchronized (get(capturer(), "imageLock")) {
			BufferedImage img = (BufferedImage) get(capturer(), "image");
			// copyData makes a new raster, so the copy does not follow later writes to the live
			// image.
			return new BufferedImage(img.getColorModel(), img.copyData(null), false, null);
		}
	}

	private static double[] meansAfterChange(Rectangle r) {
		return means(frameAfterChange(), r);
	}

	private static byte[] pixels(BufferedImage img) {
		// Assumes a byte-backed raster such as TYPE_3BYTE_BGR. Other image types throw
		// ClassCastException here.
		return ((DataBufferByte) img.getRaster().getDataBuffer()).getData();
	}

	/** Mean R, G and B in the region. */
	private static double[] means(BufferedImage img, Rectangle r) {
		double[] sum = new double[3];
		for (int y = r.y; y < r.y + r.height; y++) {
			for (int x = r.x; x < r.x + r.width; x++) {
				int rgb = img.getRGB(x, y);
				sum[0] += (rgb >> 16) & 255;
				sum[1] += (rgb >> 8) & 255;
				sum[2] += rgb & 255;
			}
		}
		for (int i = 0; i < 3; i++) {
			// The pixel count is computed in double. An empty region divides by zero and gives
			// NaN.
			sum[i] /= (double) r.width * r.height;
		}
		return sum;
	}

	private static int luma(int rgb) {
		// Weighs R, G and B by 0.299, 0.587 and 0.114, for example pure white gives 255.
		return (int) Math.round(0.299 * ((rgb >> 16) & 255) + 0.587 * ((rgb >> 8) & 255) + 0.114 * (rgb & 255));
	}

	/** The mean brightness of a frame, as MUCamCapture's auto exposure weighs it. */
	private static int luma(BufferedImage img) {
		return brightness(img, new Rectangle(0, 0, img.getWidth(), img.getHeight()));
	}

	/** The brightness of a region's mean colour. */
	private static int brightness(BufferedImage img, Rectangle r) {
		double[] m = means(img, r);
		return (int) Math.round(0.299 * m[0] + 0.587 * m[1] + 0.114 * m[2]);
	}

	/** Pixels whose brightness differs by more than 40: noise alone makes none. */
	private static int changedPixels(BufferedImage a, BufferedImage b) {
		int n = 0;
		// Samples every second pixel in each direction, a quarter of the frame. Both images must
		// be at least the size of a.
		for (int y = 0; y < a.getHeight(); y += 2) {
			for (int x = 0; x < a.getWidth(); x += 2) {
				if (Math.abs(luma(a.getRGB(x, y)) - luma(b.getRGB(x, y))) > 40) {
					n++;
				}
			}
		}
		return n;
	}

	/** The mean brightness difference of two frames of one size. */
	private static double difference(BufferedImage a, BufferedImage b) {
		double d = 0;
		int n = 0;
		// Samples every fourth pixel. b must be at least as large as a.
		for (int y = 0; y < a.getHeight(); y += 4) {
			for (int x = 0; x < a.getWidth(); x += 4) {
				d += Math.abs(luma(a.getRGB(x, y)) - luma(b.getRGB(x, y)));
				n++;
			}
		}
		return d / n;
	}

	private static BufferedImage turn(BufferedImage img, boolean flip, boolean mirror) {
		int w = img.getWidth(), h = img.getHeight();
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Each output pixel reads from the opposite column when mirroring and from the
				// opposite row when flipping.
				out.setRGB(x, y, img.getRGB(mirror ? w - 1 - x : x, flip ? h - 1 - y : y));
			}
		}
		return out;
	}

	private static void fill(BufferedImage img, Rectangle r, int rgb) {
		for (int y = r.y; y < r.y + r.height; y++) {
			for (int x = r.x; x < r.x + r.width; x++) {
				img.setRGB(x, y, rgb);
			}
		}
	}

	private static int index(float[] values, float v) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == v) {
				return i;
			}
		}
		throw new AssertionError(v + " not in " + Arrays.toString(values));
	}

	/** The format that the file's first bytes name. */
	private static String formatOf(File f) throws IOException {
		byte[] b = Files.readAllBytes(f.toPath());
		// JPEG files begin FF D8 FF and BMP files begin with the letters BM. Anything else is
		// reported as "other".
		if (b.length > 3 && (b[0] & 255) == 0xff && (b[1] & 255) == 0xd8 && (b[2] & 255) == 0xff) {
			return "jpeg";
		}
		return b.length > 2 && b[0] == 'B' && b[1] == 'M' ? "bmp" : "other";
	}

	private static void clearLibrary() throws IOException {
		Files.createDirectories(LIBRARY.toPath());
		// The folder is created first, so listFiles does not return null here.
		for (File f : LIBRARY.listFiles()) {
			Files.delete(f.toPath());
		}
	}

	/** Answers Auto Capture's dialog with an interval in seconds and a number of shots. */
	private void answerAutoCapture(String seconds, String number) {
		answers.add(ProgramFixture.onNextDialog(d -> {
			// The first two text fields, in component order, take the interval and the count. The
			// first entry of the dialog's combo box is chosen.
			List<JTextField> fields = Ui.findAll(d, JTextField.class);
			fields.get(0).setText(seconds);
			fields.get(1).setText(number);
			ProgramFixture.find(d, JComboBox.class, c -> true).setSelectedIndex(0);
			ProgramFixture.find(d, AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
		}));
	}

	/** Runs Auto Capture for one shot and gives its file. */
	private File autoCaptureOne() throws IOException {
		clearLibrary();
		answerAutoCapture("1", "1");
		ProgramFixture.click(button("Auto Capture..."));
		await("the shot", () -> !(boolean) get(capturer(), "isAutoCapturing"), 10000);
		File[] shots = LIBRARY.listFiles();
		assertEquals(1, shots.length, Arrays.toString(shots));
		return shots[0];
	}

	/** A drag on the canvas from one image pixel to another, as the mouse makes it: first a little up and left of the press. */
	private static void drag(int x0, int y0, int x1, int y1) {
		ProgramFixture.onEdt(() -> {
			JPanel canvas = canvas();
			Rectangle fb = (Rectangle) get(capturer(), "frameBounds");
			float rx = (float) get(capturer(), "frameRatioX"), ry = (float) get(capturer(), "frameRatioY");
			// Maps an image pixel to a canvas point: frameBounds' origin plus the pixel scaled by
			// the frame ratio.
			int ax = fb.x + Math.round(x0 * rx), ay = fb.y + Math.round(y0 * ry);
			int bx = fb.x + Math.round(x1 * rx), by = fb.y + Math.round(y1 * ry);
			long t = System.currentTimeMillis();
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, t, MouseEvent.BUTTON1_DOWN_MASK, ax, ay, 1, false, MouseEvent.BUTTON1));
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, t + 10, MouseEvent.BUTTON1_DOWN_MASK, ax - 4, ay - 4, 0, false, MouseEvent.NOBUTTON));
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, t + 20, MouseEvent.BUTTON1_DOWN_MASK, bx, by, 0, false, MouseEvent.NOBUTTON));
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, t + 30, 0, bx, by, 1, false, MouseEvent.BUTTON1));
		});
		// roiNormal must hold the dragged region in image pixels, which checks the mapping above.
		assertEquals(new Rectangle(x0, y0, x1 - x0, y1 - y0), get(capturer(), "roiNormal"));
	}

	/** Waits until the event thread has run what was asked of it, repaints included. */
	private static void flushPaint() {
		// The first pass waits for events already queued, and the second for repaints those events
		// posted.
		ProgramFixture.onEdt(() -> {
		});
		ProgramFixture.onEdt(() -> {
		});
	}

	private static BufferedImage paintCanvas() {
		JPanel canvas = canvas();
		// The image takes the canvas size at the time of the call. The paint itself runs on the
		// event thread.
		BufferedImage img = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
		ProgramFixture.onEdt(() -> {
			Graphics2D g = img.createGraphics();
			canvas.paint(g);
			g.dispose();
		});
		return img;
	}

	private static JPanel canvas() {
		return (JPanel) get(capturer(), "canvas");
	}

	private static JComboBox<?> combo(int i) {
		// Component order puts the device list at 0 and the size list at 1.
		return Ui.findAll(window().getContentPane(), JComboBox.class).get(i);
	}

	private static List<String> items(JComboBox<?> c) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < c.getItemCount(); i++) {
			out.add(String.valueOf(c.getItemAt(i)));
		}
		return out;
	}

	/** The R, G, B gain and the exposure sliders, in that order. */
	private static JSlider slider(int i) {
		return Ui.findAll(window().getContentPane(), JSlider.class).get(i);
	}

	private static JLabel gainLabel(int i) {
		return (JLabel) get(capturer(), new String[] { "lblGainR", "lblGainG", "lblGainB" }[i]);
	}

	private static JLabel label(Pattern p) {
		JLabel[] l = new JLabel[1];
		// The label is searched again on each poll until one matches, for up to 5 s.
		await("a label " + p, () -> (l[0] = ProgramFixture.find(window().getContentPane(), JLabel.class,
				x -> p.matcher(x.getText()).matches())) != null, 5000);
		return l[0];
	}

	private static JButton button(String text) {
		JButton b = ProgramFixture.find(window().getContentPane(), JButton.class, x -> text.equals(x.getText()));
		assertNotNull(b, text);
		return b;
	}

	private static JCheckBox check(String text) {
		JCheckBox b = ProgramFixture.find(window().getContentPane(), JCheckBox.class, x -> text.equals(x.getText()));
		assertNotNull(b, text);
		return b;
	}

	private static JRadioButton radio(String text) {
		JRadioButton b = ProgramFixture.find(window().getContentPane(), JRadioButton.class, x -> text.equals(x.getText()));
		assertNotNull(b, text);
		return b;
	}

	private static void await(String what, BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		// Polls every 20 ms. A timeout fails the test, and an interrupt is rethrown as
		// IllegalStateException.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static Object get(Object o, String name) {
		try {
			// getDeclaredField looks only at the object's own class, not its superclasses.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void set(Object o, String name, Object value) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			f.set(o, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void call(Object o, String name) {
		try {
			// Only methods without parameters can be called this way.
			Method m = o.getClass().getDeclaredMethod(name);
			m.setAccessible(true);
			m.invoke(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
