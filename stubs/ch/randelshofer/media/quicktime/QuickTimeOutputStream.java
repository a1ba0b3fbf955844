/*
 * Stand-in for the QuickTimeOutputStream library class, which no package registry serves. It has
 * only the members that MUCamCapture and HMovieMaker call, and hands the writing on to the
 * QuickTimeWriter of org.monte.media (a JPEG video track), so the .mov it writes plays.
 */
package ch.randelshofer.media.quicktime;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.monte.media.quicktime.QuickTimeWriter;

public class QuickTimeOutputStream {

	public enum VideoFormat {
		JPG
	}

	private final QuickTimeWriter writer;
	private int timeScale = 600;
	private int track = -1;

	public QuickTimeOutputStream(File file, VideoFormat format) throws IOException {
		writer = new QuickTimeWriter(file);
	}

	/**
	 * The number of time units in a second; frame durations are given in these units.
	 */
	public void setTimeScale(int timeScale) {
		this.timeScale = timeScale;
	}

	/**
	 * Writes one frame; the first frame sets the size of the movie.
	 */
	public void writeFrame(BufferedImage image, int duration) throws IOException {
		if (track < 0) {
			track = writer.addVideoTrack(QuickTimeWriter.VIDEO_JPEG, timeScale, image.getWidth(), image.getHeight());
		}
		writer.write(track, image, duration);
	}

	public void close() throws IOException {
		writer.close();
	}
}
