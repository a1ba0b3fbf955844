/*
 * Shows a live camera preview in a Swing window and captures still images, timed image series and
 * video from it. The constructor picks the camera, restores saved settings and builds two Swing
 * timers. show() builds the window on its first call and starts a background thread that copies
 * each camera frame into the shared image under imageLock, repaints the canvas and posts a
 * UIAdjuster to the event thread. Automatic exposure and white balance run inside that loop and
 * change exposure and gain fields, which the slider listeners then send to the camera. Button,
 * slider and mouse handlers on the event thread edit the same fields, and they take imageLock when
 * they change the frame geometry or read the image. release() stops the thread and saves the
 * layout and settings before releasing the cameras.
 */
package cn.com.lanreno.module.capture;

import ch.randelshofer.media.quicktime.QuickTimeOutputStream;

import cn.com.lanreno.framework.HApplication;
import cn.com.lanreno.framework.HPlatformFactory;
import cn.com.lanreno.framework.HPreference;
import cn.com.lanreno.framework.HUtilities;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

// *************************************************************************
//  MUCamCapture
// *************************************************************************
// CLASS:   MUCamCapture
// EXTENDS: None
// IMPLEMENTS:
/**
 * A capture implementation for MUCam camera<br>
 */
class MUCamCapture implements HCapturer, Runnable
{
	/**
	 * Builds one camera object and keeps it only when its toString contains the expected marker
	 * text. When nothing is kept it throws a bare RuntimeException, so construction can fail and
	 * callers must handle that. Settings are restored before the timers exist, and both timers are
	 * created with a zero delay that the start methods replace.
	 */
	public MUCamCapture() throws RuntimeException
	{
		LanrenoUCam cam;
		cam = new LanrenoUCam();
		if (cam.toString().indexOf("Lanreno") >= 0) //$NON-NLS-1$
			cameraList.add(cam);
		
		if (cameraList.size() == 0)
		{
			// create a RuntimeException if there are no any available devices
			//
			throw new RuntimeException();
		}

		// The list holds at most the one camera added above, so the first entry is the active
		// camera. restoreSettings below reads camera, so camera must be assigned first.
		camera = cameraList.get(0);
		
		restoreSettings();
		
		// create 2 timers for image capture
		//
		autoCaptureTimer = new Timer(0, new ActionListener()
		{
			// Runs on the event thread each time the auto capture timer fires. grabIntervalImage
			// calls stopAutoCapture when saving fails, and that clears isAutoCapturing, so the
			// flag is checked before the shot is counted.
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				// capture image to disk
				//
				grabIntervalImage();
				
				// a failed shot has stopped auto capture
				//
				if (!isAutoCapturing)
					return;
				
				// set capture progress
				//
				autoCaptureNumber++;
				// Shows progress as shots taken over shots requested, for example 3/10 after the
				// third of ten shots.
				lblAutoCapture.setText(String.format("%d/%d", //$NON-NLS-1$
					autoCaptureNumber, autoCaptureCount));
				
				// reach the capture total number?
				//
				if (autoCaptureNumber == autoCaptureCount)
				{
					// The count starts at 0 and rises by one per saved shot, and startAutoCapture
					// only accepts counts above zero, so equality is reached exactly once and ends
					// the series.
					stopAutoCapture();
				}
			}
		});
		
		// the timer will be repeated
		//
		autoCaptureTimer.setRepeats(true);
		
		recordTimer = new Timer(0, new ActionListener()
		{

			// Runs on the event thread for each recording tick: it appends the current frame to
			// the video and shows the elapsed time.
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				// capture image to video
				//
				grabVideoFrame();
				
				// set recorded time
				//
				recordNumber++;
				// Elapsed seconds are the timer delay in seconds times the frames written. With
				// the 100 ms delay set by startRecordVideo, 25 frames give 2.5. The resource
				// string is a format pattern that takes this float.
				lblRecord.setText(String.format(HApplication.getInstance().
					getResourceString("HMUCam.Label.RecordProgress"), //$NON-NLS-1$
					recordTimer.getDelay() / 1000.0f * recordNumber));
				
			}
			
		});
		
		recordTimer.setRepeats(true);
	}

	/**
	 * The order matters. The capture thread is stopped first so it no longer reads the camera or
	 * the image. The layout is saved while the window and split pane still exist. saveSettings
	 * reads camera before every camera in the list is released.
	 */
	@Override
	public void release()
	{
		// exit capture thread
		//
		exitCaptureThread();
		
		if (window != null)
		{
			saveUILayout();
			window.dispose();
			window = null;
		}
		
		saveSettings();
		
		for (LanrenoUCam c : cameraList)
		{
			c.release();
		}
	}
	
	/**
	 * Reports whether either timed activity is running; the start and stop methods set and clear
	 * both flags on the event thread.
	 */
	@Override
	public boolean isRecording()
	{
		return isAutoCapturing || isRecording;
	}
	
	/**
	 * Reuses the window if it still exists. windowClosed clears the window after a close, so the
	 * next call builds a fresh window and fills its controls from the current field values through
	 * setUIByCamera.
	 */
	@Override
	public void show()
	{
		if (window == null)
		{
			window = createCaptureWindow();
			setUIByCamera(camera);
			// The placeholder makes the capture loop size the new canvas to the frame.
			image = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_GRAY);
		}
		
		window.setVisible(true);
		
		// run the capture thread
		//
		exitSignal = false;
		
		// exitSignal was cleared just above, so a new thread does not stop at once. captureThread
		// is null on the first call and after exitCaptureThread, so a thread starts then; a call
		// while the thread is still set only shows the window.
		if (captureThread == null)
		{
			captureThread = new Thread(this);
			captureThread.start();
		}
	}
	
	// *************************************************************
	// UIAdjuster
	// *************************************************************
	// CLASS:   UIAdjuster
	// EXTENDS: None
	// IMPLEMENTS: Runnable
	/**
	 * UIAdjuster updates UI after a new frame was obtained.<br>
	 * This is a helper class that should be created firstly in
	 * <tt>run</tt> procedure and will be called in the Swing
	 * UI thread.<br><br>
	 * NOTE: All UI updating operations should be invoked in the
	 * Swing UI thread.
	 * 
	 */
	private class UIAdjuster implements Runnable
	{
		/**
		 * Constructor of <tt>UIAdjuster</tt><br>
		 * 
		 * @param status Status string to display in the status bar
		 * @param w The width of the canvas panel
		 * @param h The height of the canvas panel
		 * @param ae Request adjust exposure UI or not
		 * @param wb Request adjust white balance UI or not
		 */
		public UIAdjuster(String status, int w, int h, boolean ae, boolean wb)
		{
			// The values are captured when the capture thread builds the object, so run() on the
			// event thread applies that frame's status text and canvas size even if the fields
			// change in the meantime.
			statusText = status;
			canvasWidth = w;
			canvasHeight = h;
			doAE = ae;
			doWB = wb;
		}
		
		/**
		 * UI procedures<br>
		 * This method <b>MUST</b> be executed in the Swing UI thread<br>
		 */
		@Override
		public void run()
		{
			statusBar.setText(statusText);
			
			// A zero width or height means no resize was requested. The capture loop passes real
			// sizes only when the frame size changed outside fit-to-window mode.
			if (canvasWidth > 0 && canvasHeight > 0)
			{
				canvas.setPreferredSize(new Dimension(canvasWidth, canvasHeight));
				// The parent is the scroll pane's viewport; laying it out again applies the new
				// preferred size, so the scroll bars match the frame.
				canvas.getParent().doLayout();
			}
			
			if (doAE)
			{
				// Setting the slider fires its change listener when the value differs. The
				// listener copies the truncated integer back into exposure and calls
				// camera.setExposure, so this is how an automatic exposure step reaches the
				// camera.
				sldExposure.setValue((int)exposure);
			}
			
			if (doWB)
			{
				// Each setValue that moves a slider fires its listener, which stores the index and
				// sends all three indices to the camera, so a white-balance result reaches the
				// camera through these calls.
				sldGainR.setValue(redGainIndex);
				sldGainG.setValue(greenGainIndex);
				sldGainB.setValue(blueGainIndex);
			}
		}
		
		// Status string to display in the status bar
		//
		private String statusText = null;
		
		// The width of the canvas panel
		//
		private int canvasWidth = 0;
		
		// The height of the canvas panel
		//
		private int canvasHeight = 0;
		
		// Request adjust exposure UI or not
		//
		private boolean doAE = false;
		
		// Request adjust white balance UI or not
		//
		private boolean doWB = false;
	}

	/**
	 * Loops until exitSignal is set, polling the camera; a null frame is skipped and the loop just
	 * sleeps. The copy and the exposure and white-balance steps all run while holding imageLock,
	 * so painting, still capture, interval saving and video writing never see a half-copied frame.
	 */
	@Override
	public void run()
	{
		// The procedure to capture images from camera
		//
		
		String fps = null;
		byte[] buf = null;
		// The first FPS value measures from the start of the thread rather than from a previous
		// frame.
		long start = System.nanoTime();
		
		while (!exitSignal)
		{
			synchronized (imageLock)
			{
				// get a frame from current camera
				//
				buf = camera.getFrame();
				
				if (buf != null)
				{// grab operation succeed
					
					{
						// FPS is one second in nanoseconds divided by the time since the last good
						// frame, which includes the 10 ms sleep and any null polls; 50,000,000 ns
						// between frames prints FPS : 20.0.
						long end = System.nanoTime();
						// FPS calculation
						//
						fps = String.format("FPS : %.1f", 1e9 / (end - start)); //$NON-NLS-1$
						
						// set start tick
						//
						start = end;
					}
					
					// canvasWidth and canvasHeight stay 0 unless the image is reallocated outside
					// fit mode, which tells UIAdjuster to leave the canvas size alone.
					int canvasWidth = 0, canvasHeight = 0, w = 0, h = 0;
					
					if (!isDoingROI)
					{// not in ROI capture
						// The frame size comes from the binning table or the ROI size, not from
						// the buffer, so camera.getFrame must return at least len bytes for the
						// current mode.
						w = binningWidth[binningIndex];
						h = binningHeight[binningIndex];
					} else
					{// in ROI capture
						w = roiWidth;
						h = roiHeight;
					}
					
					int frameType = camera.getFrameType();
					// Byte count of one frame: three bytes per pixel for TYPE_3BYTE_BGR and one
					// otherwise, so 640 by 480 in BGR gives 921,600 bytes.
					int len = w * h * (frameType == BufferedImage.TYPE_3BYTE_BGR ? 3 : 1);
					
					// A size change allocates a new image of the camera's frame type. This
					// includes the 1x1 placeholder set by show() and by the ROI button. The cast
					// to DataBufferByte below relies on that type being byte-backed.
					if (image.getWidth() != w || image.getHeight() != h)
					{// different size ?
						image = new BufferedImage(w, h, frameType);
						
						// set canvas size via current fit mode
						//
						if (!fitToWindow)
						{
							// In fit mode the canvas keeps its size and paintComponent scales the
							// frame instead.
							canvasWidth = w;
							canvasHeight = h;
						}
					}
					
					// get access to image buffer
					//
					DataBufferByte db = (DataBufferByte) image.getRaster().getDataBuffer();
					// The raw bytes are copied straight into the raster, so their layout must
					// match the image type, for example B, G, R order for each pixel of
					// TYPE_3BYTE_BGR.
					System.arraycopy(buf, 0, db.getData(), 0, len);
					
					// repaint only queues a paint request, and the UI work goes to the event
					// thread through invokeLater. doAutoExposureProc and doWhiteBalanceProc run
					// here, still under the lock, on the frame just copied, and their results tell
					// UIAdjuster which sliders to refresh.
					try
					{
						// refresh current display canvas
						//
						canvas.repaint();
						
						// update UI in UI thread
						//
						SwingUtilities.invokeLater(new UIAdjuster(fps, canvasWidth, canvasHeight, doAutoExposureProc(), doWhiteBalanceProc()));
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					
				}
			}
			
			// sleep 10 ms
			//
			try
			{
				// Sleeping outside the synchronized block gives event-thread handlers a chance to
				// take imageLock between frames.
				Thread.sleep(10);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Automatically adjust exposure procedure<br>
	 * This procedure will be executed in the capture thread<br>
	 * 
	 * @return Was UI needed to be updated.
	 */
	private boolean doAutoExposureProc()
	{
		// Drives the average brightness into the range 110 to 160. It acts while the one-shot flag
		// from the AE button or the full-auto checkbox is set, and reaching the range clears only
		// the one-shot flag, so full auto keeps checking every frame. Out of range it adjusts at
		// most on every fourth frame: after an adjustment needIgnoreFrame goes 1, 2, 3 and then
		// back to 0, which leaves the camera time to apply the new exposure. It returns true only
		// on frames where exposure changed.
		boolean ae = false;
		
		if (doAutoExposure || doFullAutoExposure)
		{
			// image brightness range
			//
			int BRIGHTNESS_MIN = 110;
			int BRIGHTNESS_MAX = 160;
			
			int brightness = LanrenoUCam.GetImageAverageBrightness(image);
			
			// brightness is in range ?
			//
			if (brightness >= BRIGHTNESS_MIN && brightness <= BRIGHTNESS_MAX)
			{// done.
				
				// In range: the history is cleared and the step goes back to its default of 8, so
				// the next out-of-range run starts with a fixed first step again.
				lastBrightness = -1;
				lastExposureStep = 8;
				doAutoExposure = false;
				
			} else if (needIgnoreFrame == 0)
			{
				// min/max exposure value for current camera
				//
				float emin = camera.getExposureMin();
				float emax = camera.getExposureMax();
				
				if (lastBrightness > 0)
				{
					// Moves toward the range by the current step: up when the frame is too dark,
					// down when it is too bright.
					exposure += (brightness < BRIGHTNESS_MIN ? lastExposureStep : -lastExposureStep);
					
					if (exposure >= emin && exposure <= emax)
					{
						if (lastBrightness > 0)
						{
							// The step doubles while two readings in a row stay on the same side
							// of the range and halves when the last step crossed over it; it is
							// then kept between 0.1 and 100. Example with limits 0 to 255: a
							// reading of 95 after a first move to 136 gives 144 and step 16,
							// another dark reading gives 160 and step 32, and a reading of 170
							// then gives 128 and step 16.
							if (lastBrightness < BRIGHTNESS_MIN && brightness < BRIGHTNESS_MIN)
							{// increase eposure
								
								lastExposureStep *= 2;
							} else
								if (lastBrightness > BRIGHTNESS_MAX && brightness > BRIGHTNESS_MAX)
								{// decrease exposure
									
									lastExposureStep *= 2;
								} else
								{// should not change exposure
									
									lastExposureStep /= 2;
								}
							
							lastExposureStep = (float) HUtilities.clamp(lastExposureStep, 0.1, 100.0);
						}
					} else
					{
						// A move past the camera's limits is walked back: the step is halved
						// (never below 1) and applied toward the range until exposure lies inside
						// it. Example with a maximum of 255 and step 16: 250 becomes 266, then 258
						// with step 8, then 254 with step 4.
						while (exposure < emin || exposure > emax)
						{
							lastExposureStep /= 2;
							
							// don't to be zero
							//
							if (lastExposureStep < 1)
								lastExposureStep = 1;
							
							if (exposure < emin)
							{
								exposure += lastExposureStep;
							} else
							{
								exposure -= lastExposureStep;
							}
						}
					}
					
					// Stored for the next comparison, so the step can grow or shrink.
					lastBrightness = brightness;
				} else
				{
					// First correction: the reading is recorded and exposure moves a fixed 8
					// toward the range, clamped to the camera's limits; exposure 128 with
					// brightness 80 becomes 136.
					lastBrightness = brightness;
					exposure += (brightness < BRIGHTNESS_MIN ? 8 : -8);
					exposure = (float) HUtilities.clamp(exposure, emin, emax);
				}
				
				// Only the field has changed here. Returning true makes UIAdjuster set the
				// exposure slider, and its listener sends the value to the camera.
				ae = true;
				
				// for stable, ignore the next frames
				//
				needIgnoreFrame++;
			} else if (needIgnoreFrame == 3)
			{
				// reset to make process continued
				//
				needIgnoreFrame = 0;
			} else
			{
				// increase counter
				//
				needIgnoreFrame++;
			}
		}
		
		return ae;
	}
	
	/**
	 * Automatically adjust white balance procedure<br>
	 * This procedure will be executed in the capture thread<br>
	 * 
	 * @return Was UI needed to be updated.
	 */
	private boolean doWhiteBalanceProc()
	{
		// The AWB button sets the counter to 9. A measurement happens when the counter is a
		// multiple of 3, and on every other frame the counter just counts down, which leaves two
		// frames between corrections for the new gains to show. Traced through, measurements
		// happen at 9, 6 and 3, so there are at most three corrections, after which 2 and 1 count
		// down to 0. Any measurement within 1% of neutral on all three channels ends the run at
		// once.
		boolean wb = false;
		
		if (doWhiteBalance > 0)
		{
			if (doWhiteBalance % 3 == 0)
			{
				float[] r = new float[1];
				float[] g = new float[1];
				float[] b = new float[1];
				
				// Each one-element array receives one channel's factor for the selected rectangle.
				// The code treats 1 as no change and multiplies each factor by the present gain.
				LanrenoUCam.WhiteBalanceImage(image, whiteBalanceLeft,
						whiteBalanceTop, whiteBalanceWidth, whiteBalanceHeight, r, g, b);
				
				if (Math.abs(r[0] - 1) > 0.01 || Math.abs(g[0] - 1) > 0.01 || Math.abs(b[0] - 1) > 0.01)
				{
					// Turns each factor into an absolute gain by multiplying it by the gain that
					// the channel's current index selects; for example, a factor of 1.2 on a red
					// gain of 1.5 asks for 1.8.
					r[0] *= gainValue[redGainIndex];
					g[0] *= gainValue[greenGainIndex];
					b[0] *= gainValue[blueGainIndex];
					
					doWhiteBalance--;
					
					int[] ri = new int[1], gi = new int[1], bi = new int[1];
					
					// The requested gains go to the camera, which writes indices back through the
					// arrays; these become the slider positions when UIAdjuster runs.
					camera.setRGBGainValue(r[0], g[0], b[0], ri, gi, bi);
					
					redGainIndex = ri[0];
					greenGainIndex = gi[0];
					blueGainIndex = bi[0];
					
					wb = true;
				} else
				{
					// Within tolerance, the run stops immediately instead of waiting for the
					// remaining measurements.
					doWhiteBalance = 0;
				}
			} else
			{
				doWhiteBalance--;
			}
		}
		
		return wb;
	}

	// ***
	// UI initialization
	//
	private JFrame createCaptureWindow()
	{
		// Builds the frame with the controls on the left of a split pane and the canvas, inside a
		// scroll pane, on the right. It then reapplies the bounds and divider position saved by
		// saveUILayout when present. show() calls it once for each window.
		JFrame win;
		
		win = new JFrame(HApplication.getInstance().getResourceString("HMUCam.Window.Title")); //$NON-NLS-1$
		win.setIconImage(new ImageIcon(getClass().getResource("res/ds_capture.gif")).getImage());
		// DO_NOTHING_ON_CLOSE hands closing to HMUCamWindowListener, which can refuse while a
		// timed capture runs.
		win.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		win.addWindowListener(new HMUCamWindowListener());
		
		// create the splitter
		//
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, createControlPanel(),
				new JScrollPane(createCanvasPanel()));
		splitPane.setContinuousLayout(true);
		splitPane.setOneTouchExpandable(true);
		win.getContentPane().add(splitPane, BorderLayout.CENTER);
		
		Object d;
		d = HPreference.getInstance().get("MUCamCapture.WindowBounds"); //$NON-NLS-1$
		if (d != null)
		{
			// The stored value is cast to Rectangle. Without a saved value the window covers the
			// whole screen from the top-left corner.
			win.setBounds((Rectangle) d);
		} else
		{
			win.setLocation(0, 0);
			win.setSize(Toolkit.getDefaultToolkit().getScreenSize());
		}
		
		d = HPreference.getInstance().get("MUCamCapture.SplitPos"); //$NON-NLS-1$
		if (d != null)
		{
			splitPane.setDividerLocation(((Integer) d).intValue());
		}
		
		// Lays out the scroll pane's viewport so the canvas takes its preferred size before the
		// window is shown.
		canvas.getParent().doLayout();
		
		return win;
	}
	
	/**
	 * Stacks the device panel, the capture panel and the status bar in one column. Only the
	 * capture panel and the status bar take extra vertical space. The status bar holds a single
	 * space so it keeps its height before the first FPS text arrives.
	 */
	private JPanel createControlPanel()
	{
		JPanel panel;
		
		panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		
		JPanel video = createVideoDevicePanel();
		video.setBorder(BorderFactory.createTitledBorder(
			HApplication.getInstance().getResourceString("HMUCam.Video.Title"))); //$NON-NLS-1$
		
		Insets insets = new Insets(4, 4, 4, 4);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.insets = insets;
		panel.add(video, gbc);
		
		JPanel cap = createCapturePanel();
		cap.setBorder(BorderFactory.createTitledBorder(
			HApplication.getInstance().getResourceString("HMUCam.Capture.Title"))); //$NON-NLS-1$
		
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.insets = insets;
		panel.add(cap, gbc);
		
		statusBar = new JLabel(" "); //$NON-NLS-1$
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.SOUTHWEST;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.insets = new Insets(0, 4, 0, 0);
		panel.add(statusBar, gbc);
		
		return panel;
	}
	
	/**
	 * Builds the device, size, ROI, exposure, gain, flip, mirror and fit controls on a grid:
	 * labels in column 0, controls in columns 1 and 2, and value labels in column 3. Every
	 * listener here runs on the event thread and writes fields that the capture thread reads.
	 */
	private JPanel createVideoDevicePanel()
	{
		JPanel panel;
		
		panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		
		Insets insets = new Insets(3, 3, 3, 3);
		GridBagConstraints gbc = null;
		
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.EAST;
		panel.add(new JLabel(HApplication.getInstance().getResourceString("HMUCam.Label.Device")), gbc); //$NON-NLS-1$
		
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.insets = insets;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		// setUIByCamera fills this box. No listener is attached, so choosing an entry does not
		// change the active camera.
		cmbCameraList = new JComboBox<String>();
		panel.add(cmbCameraList, gbc);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.EAST;
		panel.add(new JLabel(HApplication.getInstance().getResourceString("HMUCam.Label.Size")), gbc); //$NON-NLS-1$
		
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.insets = insets;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		cmbBinningList = new JComboBox<String>();
		// Switching binning holds imageLock, so the capture loop never reads a frame while the
		// size changes. It also ends ROI mode, so the next frame uses the new binning size and
		// reallocates the image.
		cmbBinningList.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// show wait cursor
				//
				window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				
				synchronized (imageLock)
				{
					// This also fires when setUIByCamera fills the box, which is why that method
					// restores binningIndex afterwards.
					int n = cmbBinningList.getSelectedIndex();
					
					// scale factor between old binning size and new binning size
					//
					float r = (float) binningWidth[binningIndex] / binningWidth[n];
					
					// save new binning index
					binningIndex = n;
					
					// set binning index
					//
					camera.setBinningIndex(binningIndex);
					isDoingROI = false;
					
					// scale roi/roinormal rectangle for new binning size
					if (roi != null)
					{
						// r is the old width over the new width. Switching from 1280 to 640 gives
						// 2, so a selection at x 400 moves to 200 and keeps covering the same part
						// of the scene. Each compound division truncates back to int.
						roi.x /= r;
						roi.y /= r;
						roi.width /= r;
						roi.height /= r;
						
						roiNormal.x /= r;
						roiNormal.y /= r;
						roiNormal.width /= r;
						roiNormal.height /= r;
					}
					
					window.setCursor(Cursor.getDefaultCursor());
				}
				
			}
		});
		panel.add(cmbBinningList, gbc);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.WEST;
		btnROI = new JButton(HApplication.getInstance().getResourceString("HMUCam.Label.ROI")); //$NON-NLS-1$
		// Beeps when ROI mode is already on or nothing is selected. On success the camera delivers
		// frames at the selected size, and the image is reset to the placeholder so the next frame
		// reallocates it and resizes the canvas. The selection is cleared, and ROI mode ends again
		// when a binning size is picked.
		btnROI.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				if (isDoingROI || roiNormal == null)
				{
					Toolkit.getDefaultToolkit().beep();
					return;
				}
				
				// show wait cursor
				//
				window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				
				synchronized (imageLock)
				{
					// roiNormal is in image pixels of the current frame, as mapped by the mouse
					// listeners. When setROI returns false nothing changes.
					if (camera.setROI(roiNormal))
					{
						isDoingROI = true;
						roiWidth = roiNormal.width;
						roiHeight = roiNormal.height;

						image = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_GRAY);
						roi = null;
						roiNormal = null;
					}
				}
				
				window.setCursor(Cursor.getDefaultCursor());
			}
		});
		panel.add(btnROI, gbc);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.EAST;
		panel.add(new JLabel(HApplication.getInstance().getResourceString("HMUCam.Label.Fun")), gbc); //$NON-NLS-1$
		
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		JButton autoExposureButton = new JButton(HApplication.getInstance().getResourceString("HMUCam.Label.AE")); //$NON-NLS-1$
		// A one-shot request: doAutoExposureProc clears the flag once the brightness is in range.
		autoExposureButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				doAutoExposure = true;
			}
		});
		panel.add(autoExposureButton, gbc);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		final JCheckBox fullAutoCheck = new JCheckBox(HApplication.getInstance().getResourceString("HMUCam.Label.FullAuto")); //$NON-NLS-1$
		fullAutoCheck.setSelected(doFullAutoExposure);
		// Full auto keeps the exposure procedure active on every frame. Turning it off clears the
		// history and sets the step to 1, whereas reaching the range sets it to 8.
		fullAutoCheck.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				doFullAutoExposure = fullAutoCheck.isSelected();
				
				if (!doFullAutoExposure)
				{
					lastBrightness = -1;
					lastExposureStep = 1;
				}
			}
		});
		panel.add(fullAutoCheck, gbc);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		JButton whiteBalanceButton = new JButton(HApplication.getInstance().getResourceString("HMUCam.Label.AWB")); //$NON-NLS-1$
		// Needs a selection. Its rectangle, in image pixels, becomes the white-balance area, and
		// the counter of 9 gives three measurements spaced three frames apart in
		// doWhiteBalanceProc.
		whiteBalanceButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				if(roiNormal != null)
				{
					whiteBalanceLeft = roiNormal.x;
					whiteBalanceTop = roiNormal.y;
					whiteBalanceWidth = roiNormal.width;
					whiteBalanceHeight = roiNormal.height;
					
					doWhiteBalance = 3 * 3;
				}else
				{
					Toolkit.getDefaultToolkit().beep();
				}
			}
		});
		panel.add(whiteBalanceButton, gbc);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 4;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.EAST;
		panel.add(new JLabel(HApplication.getInstance().getResourceString("HMUCam.Label.RGain")), gbc); //$NON-NLS-1$
		
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 4;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		sldGainR = new JSlider();
		// The slider value is an index into gainValue, and the label shows the gain it selects.
		// All three current indices are sent together, so the other two channels are resent
		// unchanged.
		sldGainR.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				int v = sldGainR.getValue();
				lblGainR.setText(String.valueOf(gainValue[v]));
				redGainIndex = v;

				camera.setRGBGainIndex(redGainIndex, greenGainIndex, blueGainIndex);
			}
		});
		panel.add(sldGainR, gbc);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 3;
		gbc.gridy = 4;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.CENTER;
		lblGainR = new JLabel();
		panel.add(lblGainR, gbc);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 5;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.EAST;
		panel.add(new JLabel(HApplication.getInstance().getResourceString("HMUCam.Label.GGain")), gbc); //$NON-NLS-1$
		
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 5;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		sldGainG = new JSlider();
		// Works like the red slider, for the green index.
		sldGainG.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				int v = sldGainG.getValue();
				lblGainG.setText(String.valueOf(gainValue[v]));
				greenGainIndex = v;

				camera.setRGBGainIndex(redGainIndex, greenGainIndex, blueGainIndex);
			}
		});
		panel.add(sldGainG, gbc);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 3;
		gbc.gridy = 5;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.CENTER;
		lblGainG = new JLabel();
		panel.add(lblGainG, gbc);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 6;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.EAST;
		panel.add(new JLabel(HApplication.getInstance().getResourceString("HMUCam.Label.BGain")), gbc); //$NON-NLS-1$
		
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 6;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		sldGainB = new JSlider();
		// Works like the red slider, for the blue index.
		sldGainB.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				int v = sldGainB.getValue();
				lblGainB.setText(String.valueOf(gainValue[v]));
				blueGainIndex = v;

				camera.setRGBGainIndex(redGainIndex, greenGainIndex, blueGainIndex);
			}
		});
		panel.add(sldGainB, gbc);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 3;
		gbc.gridy = 6;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.CENTER;
		lblGainB = new JLabel();
		panel.add(lblGainB, gbc);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 7;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.EAST;
		panel.add(new JLabel(HApplication.getInstance().getResourceString("HMUCam.Label.Exposure")), gbc); //$NON-NLS-1$
		
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 7;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		sldExposure = new JSlider();
		// Exposure moves in whole units between the camera limits that setUIByCamera sets. This
		// listener is also how automatic exposure reaches the camera, through UIAdjuster.
		sldExposure.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				int v = sldExposure.getValue();
				lblExposure.setText(String.valueOf(v));
				exposure = v;

				camera.setExposure(exposure);
			}
		});
		panel.add(sldExposure, gbc);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 3;
		gbc.gridy = 7;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.CENTER;
		lblExposure = new JLabel();
		panel.add(lblExposure, gbc);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 8;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.EAST;
		panel.add(new JLabel(HApplication.getInstance().getResourceString("HMUCam.Label.Rotation")), gbc); //$NON-NLS-1$
		
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 8;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.WEST;
		chkFlip = new JCheckBox(HApplication.getInstance().getResourceString("HMUCam.Display.Flip")); //$NON-NLS-1$
		// Flip and mirror go straight to the camera, and saveSettings stores both flags.
		chkFlip.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				flip = chkFlip.isSelected();
				camera.setFlip(flip);
			}
		});
		panel.add(chkFlip, gbc);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 8;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.WEST;
		chkMirror = new JCheckBox(HApplication.getInstance().getResourceString("HMUCam.Display.Mirror")); //$NON-NLS-1$
		chkMirror.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				mirror = chkMirror.isSelected();
				camera.setMirror(mirror);
			}
		});
		panel.add(chkMirror, gbc);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 9;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.EAST;
		panel.add(new JLabel(HApplication.getInstance().getResourceString("HMUCam.Label.Display")), gbc); //$NON-NLS-1$
		
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 9;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.WEST;
		chkFitToWindow = new JCheckBox(HApplication.getInstance().getResourceString("HMUCam.Display.Fit")); //$NON-NLS-1$
		// In fit mode a 1x1 preferred size lets the viewport stretch the canvas to the visible
		// area, and paintComponent scales the frame into it. Otherwise the canvas takes the
		// frame's size and scrolls.
		chkFitToWindow.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				fitToWindow = chkFitToWindow.isSelected();
				
				if (fitToWindow)
				{// FIT TO CANVAS SIZE
					
					canvas.setPreferredSize(new Dimension(1, 1));
				} else
				{// ORIGINAL SIZE
					
					canvas.setPreferredSize(new Dimension(
							image.getWidth(),
							image.getHeight()));
				}
				
				canvas.getParent().doLayout();
			}
		});
		
		panel.add(chkFitToWindow, gbc);
		
		return panel;
	}
	
	/**
	 * Builds the format choice and the single capture, auto capture and record controls. Auto
	 * capture and recording exclude each other: each button beeps while the other activity runs.
	 */
	private JPanel createCapturePanel()
	{
		JPanel panel;
		
		panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		
		Insets insets = new Insets(3, 3, 3, 3);
		GridBagConstraints gbc = null;
		
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.EAST;
		panel.add(new JLabel(HApplication.getInstance().getResourceString("HMUCam.Label.Format")), gbc); //$NON-NLS-1$
		
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.WEST;
		rdoBitmap = new JRadioButton(HApplication.getInstance().getResourceString("HMUCam.Label.Bitmap")); //$NON-NLS-1$
		rdoBitmap.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				if (rdoBitmap.isSelected())
				{
					format = FORMAT_BMP;
				}
			}
		});
		panel.add(rdoBitmap, gbc);
		bgpFormat.add(rdoBitmap);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.WEST;
		rdoJPEG = new JRadioButton(HApplication.getInstance().getResourceString("HMUCam.Label.JPEG")); //$NON-NLS-1$
		rdoJPEG.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				if (rdoJPEG.isSelected())
				{
					format = FORMAT_JPG;
				}
			}
		});
		panel.add(rdoJPEG, gbc);
		bgpFormat.add(rdoJPEG);
		
		// Any stored format other than bitmap selects JPEG, and with no stored value bitmap is
		// chosen. setSelected does not fire action listeners, so format is set directly from the
		// selection afterwards.
		Integer f = (Integer) HPreference.getInstance().get("Capture.Format"); //$NON-NLS-1$
		
		if (f != null && f.intValue() != FORMAT_BMP)
		{
			rdoJPEG.setSelected(true);
		} else
		{
			rdoBitmap.setSelected(true);
		}
		format = rdoJPEG.isSelected() ? FORMAT_JPG : FORMAT_BMP;
		
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		JButton captureButton = new JButton(HApplication.getInstance().getResourceString("HMUCam.Label.Capture")); //$NON-NLS-1$
		captureButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				// Hands a copy of the current frame to the capture module.
				grabSingleImage();
			}
		});
		panel.add(captureButton, gbc);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		btnAutoCapture = new JButton(HApplication.getInstance().getResourceString("HMUCam.Capture.Auto")); //$NON-NLS-1$
		// Toggles auto capture; this is blocked while recording.
		btnAutoCapture.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				if (!isRecording)
				{
					if (!isAutoCapturing)
					{
						startAutoCapture();
					} else
					{
						stopAutoCapture();
					}
				} else
				{// Recording, not allow to do other capture operations
					
					Toolkit.getDefaultToolkit().beep();
				}
			}
		});
		panel.add(btnAutoCapture, gbc);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 3;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		lblAutoCapture = new JLabel("    "); //$NON-NLS-1$
		panel.add(lblAutoCapture, gbc);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 3;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		btnRecord = new JButton(HApplication.getInstance().getResourceString("HMUCam.Capture.Record")); //$NON-NLS-1$
		// Toggles recording; this is blocked while auto capturing. If the video file cannot be
		// created, the error is shown and recording stays off.
		btnRecord.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				if (!isAutoCapturing)
				{
					try
					{
						if (!isRecording)
						{
							startRecordVideo();
						} else
						{
							stopRecordVideo();
						}
					} catch (IOException e)
					{
						HUtilities.showError(e.toString());
					}
				} else
				{// isAutoCapturing, not allow to do other capture operations
					
					Toolkit.getDefaultToolkit().beep();
				}
			}
		});
		panel.add(btnRecord, gbc);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 3;
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.insets = insets;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		lblRecord = new JLabel("    "); //$NON-NLS-1$
		panel.add(lblRecord, gbc);
		
		return panel;
	}
	
	private JPanel createCanvasPanel()
	{
		canvas = new JPanel()
		{
			@Override
			public void paintComponent(Graphics g)
			{
				super.paintComponent(g);
				
				synchronized (imageLock)
				{
					// The canvas paints the shared image under imageLock, so painting waits while
					// the capture thread copies a frame. A width of 1 marks the placeholder, which
					// is not drawn.
					if (image.getWidth() != 1)
					{
						int x1 = 0, y1 = 0, x2 = 0, y2 = 0;
						
						x2 = image.getWidth();
						y2 = image.getHeight();
						int w = x2;
						int h = y2;
						
						// canvas' size
						//
						int w2 = getWidth();
						int h2 = getHeight();
						
						if (fitToWindow)
						{
							// Fit keeps the aspect ratio. For 640 by 480 (r about 1.333) in an 800
							// by 800 canvas, 800 / 1.333 = 600 fits, so the frame is drawn 800 by
							// 600 at y 100. In a 1000 by 500 canvas the height limits it to 666 by
							// 500 at x 167.
							float r = 1.0f * w / h;
							
							if (w2 / r <= h2)
							{// fit to w2, that's to say the height will lower than h2
								//
								w = w2;
								h = (int) (w2 / r);
								y1 = (h2 - h) / 2;
							} else
							{// fit to h2, that's to say w is bigger than w2
								//
								w = (int) (h2 * r);
								h = h2;
								x1 = (w2 - w) / 2;
							}
						} else
						{
							// An unscaled frame is centred when it is smaller than the canvas and
							// drawn from the corner otherwise, and the scroll pane gives access to
							// the rest.
							if (w < w2)
								x1 = (w2 - w) / 2;
							
							if (h < h2)
								y1 = (h2 - h) / 2;
						}
						
						g.drawImage(image, x1, y1, w, h, null);
						
						// for mouse event handling
						frameBounds.setBounds(x1, y1, w, h);
						// Canvas pixels per image pixel, for example 800 / 640 = 1.25. The mouse
						// listeners divide by these ratios to turn canvas points into image
						// pixels.
						frameRatioX = (float) w / x2;
						frameRatioY = (float) h / y2;
						
						if (roiNormal != null)
						{
							Graphics2D g2d = (Graphics2D) g;
							// Each repaint picks the next of the ten strokes. Their dash phases
							// step by one over a 6-on, 4-off pattern of period 10, so the dashed
							// outline appears to move while frames arrive.
							roiOffset = (roiOffset + 1) % roiStroke.length;
							g2d.setStroke(roiStroke[roiOffset]);
							
							// roiNormal is in image pixels, so the graphics are shifted to the
							// frame corner and scaled by the frame ratios before the rectangle is
							// drawn.
							g2d.translate(x1, y1);
							g2d.scale(frameRatioX, frameRatioY);
							g2d.draw(roiNormal);
						}
					}
				}
			}
		};
		
		canvas.addMouseListener(new CanvasMouseListener());
		canvas.addMouseMotionListener(new CanvasMouseMotionListener());
		
		return canvas;
	}
	
	/**
	 * Fills the controls from the camera's lists and from the fields restored earlier. Filling a
	 * combo box or changing slider limits can fire their listeners, which overwrite binningIndex,
	 * the gain indices or exposure. Each value is therefore saved first and written back before
	 * its control is set.
	 */
	private void setUIByCamera(LanrenoUCam cam)
	{
		// Prepare camera list
		cmbCameraList.removeAllItems();
		for (LanrenoUCam c : cameraList)
		{
			cmbCameraList.addItem(c.toString().trim());
		}
		cmbCameraList.setSelectedItem(cam.toString().trim());
		
		// Prepare resolution list
		//
		int cnt = camera.getBinningCount();
		// Both arrays are sized by the camera's count and filled in place by getBinningList. The
		// capture loop and the binning listener index them with binningIndex.
		binningWidth = new int[cnt];
		binningHeight = new int[cnt];
		
		camera.getBinningList(binningWidth, binningHeight);
		
		int t = binningIndex;

		cmbBinningList.removeAllItems();
		for (int i = 0; i < cnt; i++)
		{
			cmbBinningList.addItem(
				new StringBuilder(String.valueOf(binningWidth[i])).
					append(" x ").//$NON-NLS-1$
					append(binningHeight[i]).toString());
		}
		
		binningIndex = t;
		// Setting the restored index fires the binning listener once more, which applies that
		// index to the camera.
		cmbBinningList.setSelectedIndex(binningIndex);
		
		// Prepare RGB gain
		//
		cnt = camera.getGainCount();
		// gainValue maps a slider index to a gain, so each gain slider ranges from 0 to the count
		// minus 1.
		gainValue = new float[cnt];
		
		camera.getGainList(gainValue);
		
		t = redGainIndex;
		sldGainR.setMinimum(0);
		sldGainR.setMaximum(gainValue.length - 1);
		redGainIndex = t;
		sldGainR.setValue(redGainIndex);
		
		t = greenGainIndex;
		sldGainG.setMinimum(0);
		sldGainG.setMaximum(gainValue.length - 1);
		greenGainIndex = t;
		sldGainG.setValue(greenGainIndex);
		
		t = blueGainIndex;
		sldGainB.setMinimum(0);
		sldGainB.setMaximum(gainValue.length - 1);
		blueGainIndex = t;
		sldGainB.setValue(blueGainIndex);
		
		// Prepare exposure
		//
		float te = exposure;
		// The slider limits are the camera's exposure limits truncated to int.
		sldExposure.setMinimum((int) camera.getExposureMin());
		sldExposure.setMaximum((int) camera.getExposureMax());
		exposure = te;
		sldExposure.setValue((int) exposure);

		// Prepare flip/mirror flag
		//
		chkFlip.setSelected(flip);
		chkMirror.setSelected(mirror);
		
		// Prepare fit flag
		//
		chkFitToWindow.setSelected(fitToWindow);
	}
	
	// Capture single image from device
	//
	private void grabSingleImage()
	{
		// Hands the capture module a copy of the current frame, made under imageLock. copyData
		// gives the copy its own raster, so later frames do not change it. Any exception drops the
		// capture silently, and finally restores the cursor either way.
		try
		{
			window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
			synchronized (imageLock)
			{
				HCaptureModule.getInstance().captureComplete(new BufferedImage(image.getColorModel(), image.copyData(null), false, null));
			}
			
		} catch (Exception e)
		{
			return;
		} finally
		{// restore the cursor
			window.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}
	
	/**
	 * Builds a file name from the current local time: year, month, day, an underscore, hour,
	 * minute and second, with each part after the year formatted with %02d. A dot and the
	 * extension for the chosen format follow. The file goes in a fixed folder under the user's
	 * home directory, which is created when absent.
	 */
	private File createAutoCaptureFileName()
	{
		Calendar now = Calendar.getInstance();
		HUtilities.Format fmt = new HUtilities.Format("%02d"); //$NON-NLS-1$
		
		// Calendar.MONTH is zero-based
		String fn = new StringBuilder(String.valueOf(now.get(Calendar.YEAR))).
			append(fmt.format(now.get(Calendar.MONTH) + 1)).
			append(fmt.format(now.get(Calendar.DATE))).
			append("_").//$NON-NLS-1$
			append(fmt.format(now.get(Calendar.HOUR_OF_DAY))).
			append(fmt.format(now.get(Calendar.MINUTE))).
			append(fmt.format(now.get(Calendar.SECOND))).
			append(".").//$NON-NLS-1$
			append(FORMAT_EXTENSION[format]).toString();
		
		File folder = new File(System.getProperty("user.home"), "Lanreno Image Library");
		
		if (!folder.exists())
		{
			folder.mkdir();
		}
		
		return new File(folder.getAbsolutePath(), fn);
	}
	
	// Capture image to a time-stamped file
	//
	private void grabIntervalImage()
	{
		// Writes the current frame under imageLock, so the capture thread cannot overwrite it
		// mid-write, and uses the format extension as the ImageIO format name. The saved path goes
		// to the capture module only when canAddHDocumentWindow(true) returns true; the file is
		// written either way. The cursor is restored in finally, including after the early return.
		try
		{
			window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
			File f = createAutoCaptureFileName();
			
			synchronized (imageLock)
			{
				// Save image to file in the selected format
				ImageIO.write(image, FORMAT_EXTENSION[format], f);
			}
			
			if (HApplication.getInstance().canAddHDocumentWindow(true))
			{
				HCaptureModule.getInstance().captureComplete(f.getAbsolutePath());
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			// The shot was not saved, so auto capture stops and the error is shown.
			stopAutoCapture();
			HUtilities.showError(e.toString());
			return;
		} finally
		{// restore the cursor
			window.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}
	
	/**
	 * Appends the current frame with a duration of 100. With the time scale of 1000 set in
	 * startRecordVideo that is 100 ms, matching the timer delay, so playback runs at recording
	 * speed. A failed write is printed and recording goes on.
	 */
	private void grabVideoFrame()
	{
		synchronized (imageLock)
		{
			try
			{
				// write current frame
				//	
				videoStream.writeFrame(image, 100);
				
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A null file means the chooser was cancelled, and nothing changes. Binning, ROI and auto
	 * capture are disabled while recording, so the frame size fed to the stream cannot be changed
	 * through them. The record timer fires every 100 ms, the first tick right away because its
	 * initial delay stays 0, and the wait cursor stays until stopRecordVideo.
	 */
	private void startRecordVideo() throws IOException
	{
		// get the file
		//
		videoFile = HPlatformFactory.getInstance().showVideoSaveChooser();
		
		if (videoFile != null)
		{
			// The stream is made first: if the file cannot be written, the error leaves the
			// controls and the recording flag as they were.
			videoStream = new QuickTimeOutputStream(videoFile,
					QuickTimeOutputStream.VideoFormat.JPG);
			
			cmbBinningList.setEnabled(false);
			btnROI.setEnabled(false);
			btnAutoCapture.setEnabled(false);
			btnRecord.setText(HApplication.getInstance().getResourceString("HMUCam.Capture.Stop")); //$NON-NLS-1$
			isRecording = true;
			
			videoStream.setTimeScale(1000);
			
			// reset recorded number
			//
			recordNumber = 0;
			
			// set record timer delay
			//
			recordTimer.setDelay(100);
			
			// start only when we have a writer object
			//
			recordTimer.start();
			
			window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
	}
	
	/**
	 * Stops the timer before closing the stream, so no frame is written to a closed stream. It
	 * then re-enables the controls, clears the flag and opens the finished file with the desktop's
	 * default application; a failure to open it is shown as an error.
	 */
	private void stopRecordVideo()
	{
		// restore cursor
		//
		window.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		
		// stop record timer
		//
		recordTimer.stop();
		try
		{
			videoStream.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		
		cmbBinningList.setEnabled(true);
		btnROI.setEnabled(true);
		btnAutoCapture.setEnabled(true);
		btnRecord.setText(HApplication.getInstance().getResourceString("HMUCam.Capture.Record")); //$NON-NLS-1$
		
		// reset time leabel
		//
		lblRecord.setText("  ");//$NON-NLS-1$
		
		isRecording = false;
		
		// display the video
		//
		try
		{
			Desktop.getDesktop().open(videoFile);
		} catch (IOException e)
		{
			HUtilities.showError(e.toString());
		}
	}
	
	// start auto capture
	//
	private void startAutoCapture()
	{
		// Shows a dialog for interval, unit and count, prefilled from preferences with defaults of
		// 60, seconds and 10. After any invalid entry the dialog is shown again, until the input
		// is valid or the dialog is cancelled.
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = null;
		Insets ins = new Insets(5, 5, 5, 5);
		JLabel label = null;

		label = new JLabel(HApplication.getInstance().getResourceString("HDSCapture.AutoCapture.Interval")); //$NON-NLS-1$
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.EAST;
		c.insets = ins;
		
		panel.add(label, c);
		
		Object o;
		o = HPreference.getInstance().get("HDSCapture.Interval"); //$NON-NLS-1$
		if (o == null)
			o = new Integer(60);
		JTextField txtInterval = new JTextField(o.toString(), 5);
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 100.0;
		c.weightx = 100.0;
		c.insets = ins;
		panel.add(txtInterval, c);
		
		String[] unit =
			{ HApplication.getInstance().getResourceString("HDSCapture.AutoCapture.Sec"), //$NON-NLS-1$
				HApplication.getInstance().getResourceString("HDSCapture.AutoCapture.Min"), //$NON-NLS-1$
				HApplication.getInstance().getResourceString("HDSCapture.AutoCapture.Hur") }; //$NON-NLS-1$
		
		o = HPreference.getInstance().get("HDSCapture.IntervalUnit"); //$NON-NLS-1$
		if (o == null)
			o = new Integer(0);
		JComboBox cmbUnit = new JComboBox<String>(unit);
		cmbUnit.setEditable(false);
		cmbUnit.setSelectedIndex(((Integer) o).intValue());
		c = new GridBagConstraints();
		c.gridx = 2;
		c.gridy = 0;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 100.0;
		c.weightx = 100.0;
		c.insets = ins;
		panel.add(cmbUnit, c);
		
		label = new JLabel(HApplication.getInstance().getResourceString("HDSCapture.AutoCapture.Number")); //$NON-NLS-1$
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.anchor = GridBagConstraints.EAST;
		panel.add(label, c);
		
		o = HPreference.getInstance().get("HDSCapture.Number"); //$NON-NLS-1$
		if (o == null)
			o = new Integer(10);
		JTextField txtNumber = new JTextField(o.toString(), 5);
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 1;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 100.0;
		c.insets = ins;
		panel.add(txtNumber, c);
		
		boolean done = false;
		int ret = JOptionPane.CANCEL_OPTION;
		
		while (done == false)
		{
			done = true;
			ret = JOptionPane.showOptionDialog(null, panel, HApplication.getInstance().getResourceString("HDSCapture.AutoCapture.Title"), //$NON-NLS-1$
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE, null, null, null);
			
			if (ret == JOptionPane.OK_OPTION)
			{
				try
				{
					// Parse input parameters
					
					int interval = Integer.parseInt(txtInterval.getText());
					int number = Integer.parseInt(txtNumber.getText());
					
					// Zero or negative values are treated like unparsable text: an error is shown
					// and the dialog reappears.
					if (interval <= 0 || number <= 0)
						throw new NumberFormatException();
					
					// Save parameters to preference
					//
					HPreference.getInstance().put("HDSCapture.Interval", new Integer(interval)); //$NON-NLS-1$
					HPreference.getInstance().put("HDSCapture.IntervalUnit", new Integer(cmbUnit.getSelectedIndex())); //$NON-NLS-1$
					HPreference.getInstance().put("HDSCapture.Number", new Integer(number)); //$NON-NLS-1$
					
					// Start auto capture timer
					//
					int delay = 0;
					
					// Unit index 0 is seconds, 1 minutes and 2 hours; 5 minutes gives 5 * 60 *
					// 1000 = 300,000 ms.
					switch (cmbUnit.getSelectedIndex())
					{
						case 0:
							delay = interval * 1000;
							break;
						case 1:
							delay = interval * 60 * 1000;
							break;
						case 2:
							delay = interval * 60 * 60 * 1000;
							break;
						default:
							delay = 1000;
							break;
					}
					
					// The timer was created with delay 0, and setDelay leaves its initial delay at
					// 0. So the first shot is taken right after start, and the rest follow every
					// delay milliseconds.
					autoCaptureTimer.setDelay(delay);
					autoCaptureCount = number;
					autoCaptureNumber = 0;
					isAutoCapturing = true;
					
					btnAutoCapture.setText(HApplication.getInstance().getResourceString("HMUCam.Capture.Stop")); //$NON-NLS-1$
					
					autoCaptureTimer.start();
				} catch (NumberFormatException exp)
				{
					HUtilities.showError(HApplication.getInstance().getResourceString(
						"HApplication.Exception.NumberIsInvalid")); //$NON-NLS-1$
					done = false;
					continue;
				}
			}
		}
	}
	
	// stop auto capture
	//
	private void stopAutoCapture()
	{
		// Called by the button, by the timer after the last shot and by grabIntervalImage after a
		// failed save. Resetting the label and button text makes the next click start a new
		// series.
		autoCaptureTimer.stop();
		lblAutoCapture.setText("    "); //$NON-NLS-1$
		btnAutoCapture.setText(HApplication.getInstance().getResourceString("HMUCam.Capture.Auto")); //$NON-NLS-1$
		isAutoCapturing = false;
	}
	
	// Exit capture thread
	//
	private void exitCaptureThread()
	{
		// Sets the volatile exit flag, which the loop checks once per pass, and waits up to one
		// second for the thread. The reference is cleared afterwards in every case, so the next
		// show() creates a new thread.
		if (captureThread != null)
		{
			exitSignal = true;
			
			try
			{
				captureThread.join(1000);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			
			captureThread = null;
		}
	}
	
	// Save UI layout to preference
	//
	private void saveUILayout()
	{
		// Stores the window bounds and divider position under the keys createCaptureWindow reads
		// back; window and splitPane must be non-null here.
		HPreference.getInstance().put("MUCamCapture.WindowBounds", //$NON-NLS-1$
				HPlatformFactory.getInstance().getWindowBounds(window));

		HPreference.getInstance().put("MUCamCapture.SplitPos",//$NON-NLS-1$
				new Integer(splitPane.getDividerLocation()));
	}

	// Save settings to preference
	//
	private void saveSettings()
	{
		// NOTE: camera must not be null
		//
		
		HPreference.getInstance().put("MUCam.Device", camera.toString());//$NON-NLS-1$
		// restoreSettings compares the device string saved above, so these values are reused only
		// for the same camera. The primitives are autoboxed to Integer, Boolean and Float, the
		// types restoreSettings casts them to.
		HPreference.getInstance().put("MUCam.Binning", binningIndex);//$NON-NLS-1$
		HPreference.getInstance().put("MUCam.Flip", flip);//$NON-NLS-1$
		HPreference.getInstance().put("MUCam.Mirror", mirror);//$NON-NLS-1$
		HPreference.getInstance().put("MUCam.Fit", fitToWindow);//$NON-NLS-1$
		HPreference.getInstance().put("MUCam.Gain.Red", redGainIndex);//$NON-NLS-1$
		HPreference.getInstance().put("MUCam.Gain.Green", greenGainIndex);//$NON-NLS-1$
		HPreference.getInstance().put("MUCam.Gain.Blue", blueGainIndex);//$NON-NLS-1$
		HPreference.getInstance().put("MUCam.Exposure", exposure);//$NON-NLS-1$
		
		HPreference.getInstance().put("Capture.Format", format);//$NON-NLS-1$
	}

	// Restore settings from preference
	//
	private void restoreSettings()
	{
		// Try to restore cached settings
		//
		String cam = (String) HPreference.getInstance().get("MUCam.Device");//$NON-NLS-1$
		
		// Saved values are applied only when the stored device string equals the current camera's.
		// Otherwise the camera is asked for the gain indices that match a gain of 1. Before use,
		// the binning and gain indices are clamped to the camera's ranges, so a saved binning
		// index of 5 with three sizes becomes 2.
		if (cam != null && cam.equals(camera.toString()))
		{
			Integer i;
			Boolean b;
			Float f;
			
			i = (Integer) HPreference.getInstance().get("MUCam.Binning");//$NON-NLS-1$
			if (i != null)
				binningIndex = i;

			b = (Boolean) HPreference.getInstance().get("MUCam.Flip");//$NON-NLS-1$
			if (b != null)
				flip = b;
			
			b = (Boolean) HPreference.getInstance().get("MUCam.Mirror");//$NON-NLS-1$
			if (b != null)
				mirror = b;
			
			b = (Boolean) HPreference.getInstance().get("MUCam.Fit");//$NON-NLS-1$
			if (b != null)
				fitToWindow = b;
			
			i = (Integer) HPreference.getInstance().get("MUCam.Gain.Red");//$NON-NLS-1$
			if (i != null)
				redGainIndex = i;
			
			i = (Integer) HPreference.getInstance().get("MUCam.Gain.Green");//$NON-NLS-1$
			if (i != null)
				greenGainIndex = i;
			
			i = (Integer) HPreference.getInstance().get("MUCam.Gain.Blue");//$NON-NLS-1$
			if (i != null)
				blueGainIndex = i;
			
			f = (Float) HPreference.getInstance().get("MUCam.Exposure");//$NON-NLS-1$
			if (f != null)
				exposure = f;
		} else
		{
			// We don't have any cached settings, so just set to default
			//
			
			int[] r = new int[1];
			int[] g = new int[1];
			int[] b = new int[1];
			
			// Requests a gain of 1 for each channel and keeps the indices the camera reports.
			camera.setRGBGainValue(1, 1, 1, r, g, b);
			
			redGainIndex = r[0];
			greenGainIndex = g[0];
			blueGainIndex = b[0];
		}
		
		// Setup camera settings
		//
		
		// binning
		binningIndex = HUtilities.clamp(binningIndex, 0, camera.getBinningCount() - 1);
		camera.setBinningIndex(binningIndex);
		
		// ROI mode always starts off, so the first frames use the binning size.
		isDoingROI = false;
		roiHeight = roiWidth = 0;

		// flip/mirror
		camera.setFlip(flip);
		camera.setMirror(mirror);
		
		// Each gain index is clamped to the camera's gain table, and the three are then sent
		// together.
		redGainIndex = HUtilities.clamp(redGainIndex, 0, camera.getGainCount() - 1);
		greenGainIndex = HUtilities.clamp(greenGainIndex, 0, camera.getGainCount() - 1);
		blueGainIndex = HUtilities.clamp(blueGainIndex, 0, camera.getGainCount() - 1);
		
		// RGB gain
		camera.setRGBGainIndex(redGainIndex, greenGainIndex, blueGainIndex);
		
		// exposure
		camera.setExposure(exposure);
	}
	
	// V A R I A B L E S
	// *************************** 
	
	private ArrayList<LanrenoUCam> cameraList = new ArrayList<LanrenoUCam>();
	/**
	 * The active camera, the first entry of cameraList, used by every camera call.
	 */
	private LanrenoUCam camera = null;
	
	// *** Binning sizes
	//
	private int[] binningWidth = null;
	private int[] binningHeight = null;
	/**
	 * Index into binningWidth and binningHeight. It is saved and restored with the settings and
	 * clamped to the camera's binning count.
	 */
	private int binningIndex = 0;
	
	// ***
	// RGB gain
	//
	private float[] gainValue = null;
	/**
	 * Indices into gainValue, one per channel, mirrored by the three gain sliders.
	 */
	private int redGainIndex = 0;
	private int greenGainIndex = 0;
	private int blueGainIndex = 0;
	
	// ***
	// Exposure
	//
	private float exposure = 128;
	
	// *** Flip/Mirror
	//
	private boolean flip = false;
	private boolean mirror = false;
	
	// ***
	// Fit
	//
	private boolean fitToWindow = false;
	
	// ***
	// ROI rectangle
	//
	private Rectangle roi = null, roiNormal = null;


	// ***
	// ROI stroke effect
	//

	private Stroke[] roiStroke =
		{
			new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1,
					new float[]
					{ 6, 4 }, 0),
			new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1,
					new float[]
					{ 6, 4 }, 1),
			new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1,
					new float[]
					{ 6, 4 }, 2),
			new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1,
					new float[]
					{ 6, 4 }, 3),
			new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1,
					new float[]
					{ 6, 4 }, 4),
			new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1,
					new float[]
					{ 6, 4 }, 5),
			new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1,
					new float[]
					{ 6, 4 }, 6),
			new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1,
					new float[]
					{ 6, 4 }, 7),
			new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1,
					new float[]
					{ 6, 4 }, 8),
			new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1,
					new float[]
					{ 6, 4 }, 9),
		};
	
	/**
	 * Which of the ten ROI strokes the next repaint uses; it cycles from 0 to 9.
	 */
	private int roiOffset = 0;
	/**
	 * True after the camera accepted an ROI. The capture loop then sizes frames by roiWidth and
	 * roiHeight, and new selections are ignored.
	 */
	private boolean isDoingROI = false;
	/**
	 * Size of the accepted ROI, in pixels of the binning size in effect when it was set.
	 */
	private int roiWidth = 0;
	private int roiHeight = 0;
	
	// ***
	// frameBounds is the bounds of image frame in the canvas
	//
	private Rectangle frameBounds = new Rectangle();
	
	/**
	 * Scale from image pixels to canvas pixels, set on each paint and used to map mouse points.
	 */
	private float frameRatioX = 1.0f;
	private float frameRatioY = 1.0f;
	
	/**
	 * The frame shared by the capture thread, painting and every capture path, guarded by
	 * imageLock. The 1x1 grey image marks that no frame has arrived yet and forces reallocation on
	 * the next frame.
	 */
	private BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_GRAY);
	/**
	 * Lock for the image and for camera binning and ROI changes.
	 */
	private Object imageLock = new Object();
	
	// ***
	// The exit signal for capture thread
	//
	private volatile boolean exitSignal = false;
	/**
	 * Null when no capture thread runs; show() starts one and exitCaptureThread clears it.
	 */
	private Thread captureThread = null;
	
	// ***
	// White Balance
	//
	private int doWhiteBalance = 0;
	
	/**
	 * White-balance rectangle in image pixels, copied from the selection when the button is
	 * pressed.
	 */
	private int whiteBalanceLeft = 0;
	private int whiteBalanceTop = 0;
	private int whiteBalanceWidth = 0;
	private int whiteBalanceHeight = 0;
	
	// ***
	// Exposure
	//
	private boolean doAutoExposure = false;
	/**
	 * Keeps auto exposure running on every frame while set; doAutoExposure is the one-shot
	 * request.
	 */
	private boolean doFullAutoExposure = false;
	
	/**
	 * Brightness of the previous out-of-range frame, or -1 when there is none yet.
	 */
	private int lastBrightness = -1;
	/**
	 * Exposure change applied per adjustment; it grows and shrinks in doAutoExposureProc.
	 */
	private float lastExposureStep = 8;
	
	
	/**
	 * Frame counter that spaces exposure adjustments; an adjustment is allowed only at 0.
	 */
	private int needIgnoreFrame = 0;
	
	// ***
	// U I
	//
	private JFrame window = null;
	private JSplitPane splitPane = null;
	private JPanel canvas = null;
	private JLabel statusBar = null;
	
	// ***
	// Format extension string
	//
	private static final int FORMAT_BMP = 0;
	private static final int FORMAT_JPG = 1;
	/**
	 * Indexed by FORMAT_BMP and FORMAT_JPG and used both as the file extension and as the ImageIO
	 * format name.
	 */
	private static final String[] FORMAT_EXTENSION =
		{ "bmp", "jpg" }; //$NON-NLS-1$ //$NON-NLS-2$
	
	// ***
	// Image save format
	//
	private int format = FORMAT_BMP;
	
	// ***
	// Flag to specify current capture is auto capture or not
	//
	private boolean isAutoCapturing = false;
	/**
	 * True between startRecordVideo and stopRecordVideo. It blocks auto capture and window
	 * closing.
	 */
	private boolean isRecording = false;
	
	// ***
	// Auto capture controller
	//
	private Timer autoCaptureTimer = null;
	/**
	 * Shots saved in the current series, compared with autoCaptureCount, the total requested.
	 */
	private int autoCaptureNumber = 0;
	private int autoCaptureCount = 0;
	

	private Timer recordTimer = null;
	/**
	 * Frames written so far in the current recording, used for the elapsed-time label.
	 */
	private int recordNumber = 0;
	/**
	 * Stream for the current recording, created in startRecordVideo and closed in stopRecordVideo.
	 */
	private QuickTimeOutputStream videoStream = null;
	private File videoFile = null;
	
	
	// ***
	// U I  C O N T R O L S
	//
	private JComboBox cmbCameraList;
	private JComboBox cmbBinningList;
	private JButton btnROI;
	
	private JCheckBox chkMirror;
	private JCheckBox chkFlip;
	private JCheckBox chkFitToWindow;
	
	private JSlider sldExposure;
	private JLabel lblExposure;
	
	private JSlider sldGainR;
	private JLabel lblGainR;
	
	private JSlider sldGainG;
	private JLabel lblGainG;
	
	private JSlider sldGainB;
	private JLabel lblGainB;
	
	private ButtonGroup bgpFormat = new ButtonGroup();
	private JRadioButton rdoBitmap;
	private JRadioButton rdoJPEG;
	
	private JButton btnAutoCapture;
	private JLabel lblAutoCapture;
	
	private JButton btnRecord;
	private JLabel lblRecord;
	
	// *************************************************************
	// HMUCamWindowListener
	// *************************************************************
	//
	// Used to handle HMUCAM window events.
	// *************************************************************
	private class HMUCamWindowListener extends WindowAdapter
	{
		/**
		 * Refuses with a beep to close while auto capture or recording runs. Otherwise it stops
		 * the capture thread and saves the layout and format; camera settings are saved only by
		 * release().
		 */
		@Override
		public void windowClosing(WindowEvent evt)
		{
			if (isAutoCapturing || isRecording)
			{
				Toolkit.getDefaultToolkit().beep();
				return;
			}
			
			exitCaptureThread();
			
			// save UI layout and the image format to preference, which a new window reads
			//
			saveUILayout();
			HPreference.getInstance().put("Capture.Format", format);//$NON-NLS-1$
			
			window.dispose();
		}
		
		@Override
		public void windowClosed(WindowEvent evt)
		{
			// Runs after dispose. Clearing window makes the next show() build a new one.
			window = null;
		}
	}
	
	// *************************************************************
	// CanvasMouseListener
	// *************************************************************
	//
	// Used to handle the mouse pressed to define the start position
	// of ROI rectangle.
	// *************************************************************
	private class CanvasMouseListener extends MouseAdapter 
	{
		@Override
		public void mousePressed(MouseEvent evt)
		{
			// Maps the press to image pixels. For example, with the frame drawn at x 100 and a
			// ratio of 0.5, a press at x 300 gives image x 400. Presses outside the drawn frame or
			// during ROI mode are ignored, and a new press replaces any earlier selection.
			Point p = evt.getPoint();
			
			if(!isDoingROI && frameBounds.contains(p))
			{
				// create a ROI rectangle, the based on
				// frame's top-left corner
				//
				roi = new Rectangle((int)((p.x - frameBounds.x) / frameRatioX),
						(int)((p.y - frameBounds.y) / frameRatioY), 0, 0);
				
				// create a normal ROI rectangle, used for final request
				//
				roiNormal = new Rectangle(roi);
			}
		}
		
		@Override
		public void mouseReleased(MouseEvent evt)
		{
			// A click without a drag leaves a zero-size rectangle. It is dropped, so the ROI and
			// white-balance buttons beep.
			if(roi != null && (roi.width == 0 || roi.height == 0))
			{// have not selected roi region, so just clear it
				
				roi = null;
				roiNormal = null;
			}
		}
	}
	

	// *************************************************************
	// CanvasMouseMotionListener
	// *************************************************************
	//
	// Used to handle the mouse dragged to define the ROI rectangle.
	// *************************************************************
	private class CanvasMouseMotionListener extends MouseMotionAdapter
	{
		@Override
		public void mouseDragged(MouseEvent evt)
		{
			Point p = evt.getPoint();
			
			// roi keeps the pressed corner and a signed size, and roiNormal is the same area with
			// a positive size. Dragging from image x 400 back to 300 gives a roi width of -100 and
			// a roiNormal of x 300, width 100. Drag points outside the drawn frame are ignored,
			// which keeps the selection inside the image.
			if(!isDoingROI && roi != null && frameBounds.contains(p))
			{
				// get current width/height from bottom-right corner
				// >> +----------+
				// >> |        --*
				// >> +----------+
				//
				roi.width = (int)((p.x - frameBounds.x) / frameRatioX) - roi.x;
				roi.height = (int)((p.y - frameBounds.y) / frameRatioY) - roi.y;
				
				// update roiNormal rectangle
				//
				if(roi.width >= 0)
				{
					roiNormal.x = roi.x;
					roiNormal.width = roi.width;
				}
				else
				{
					roiNormal.x = roi.x + roi.width;
					roiNormal.width = -roi.width;
				}
				
				if(roi.height >= 0)
				{
					roiNormal.y = roi.y;
					roiNormal.height = roi.height;
				}
				else
				{
					roiNormal.y = roi.y + roi.height;
					roiNormal.height = -roi.height;
				}
			}
		}
		
	}
	
}
