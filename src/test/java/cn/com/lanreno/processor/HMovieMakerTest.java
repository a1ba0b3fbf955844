/*
 * Writes a 64 by 48 movie at 10 frames a second from three BMP files and one image held for 200
 * ms. It then opens the file with the first demultiplexer JMF lists for its content type and reads
 * the single track frame by frame, decoding each JPEG and sampling its centre pixel. The sampled
 * colours must be red, green, blue, then yellow twice, each within a tolerance for JPEG loss.
 */
package cn.com.lanreno.processor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.media.Buffer;
import javax.media.Demultiplexer;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.PlugInManager;
import javax.media.Track;
import javax.media.format.VideoFormat;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.DataSource;
import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * HMovieMaker through its public calls, as its main uses it: the .mov it writes is read back with
 * JMF's own QuickTime demultiplexer, which must find one JPEG video track with a frame for each
 * frame given, in order.
 */
public class HMovieMakerTest {

	/**
	 * The first three colours become the BMP files; the fourth is the image passed directly.
	 */
	private static final Color[] COLOURS = { Color.red, Color.green, Color.blue, Color.yellow };

	@TempDir
	Path dir;

	@Test
	public void writesAQuickTimeMovieOfTheFramesGiven() throws Exception {
		// numbered BMP frames, as main reads them, and one image given as such for 200 ms at 10 fps,
		// which is two frames
		List<String> bmps = new ArrayList<>();
		// Files are named 1.bmp to 3.bmp and added in that order.
		for (int i = 0; i < 3; i++) {
			File f = dir.resolve((i + 1) + ".bmp").toFile();
			assertTrue(ImageIO.write(frame(COLOURS[i]), "bmp", f));
			bmps.add(f.getPath());
		}
		File mov = dir.resolve("frames.mov").toFile();
		HMovieMaker maker = new HMovieMaker(mov.getPath(), 64, 48, 10f);
		for (String f : bmps) {
			maker.addSample(f);
		}
		// At 10 frames a second each frame lasts 100 ms, so 200 ms gives two yellow frames.
		maker.addSample(frame(COLOURS[3]), 200);
		maker.release();

		List<Color> frames = new ArrayList<>();
		DataSource source = Manager.createDataSource(new MediaLocator(mov.toURI().toURL()));
		assertEquals("video.quicktime", source.getContentType());
		// get(0) fails with an exception if no demultiplexer is registered for the type.
		String parser = (String) PlugInManager.getPlugInList(new ContentDescriptor(source.getContentType()), null,
				PlugInManager.DEMULTIPLEXER).get(0);
		Demultiplexer demux = (Demultiplexer) Class.forName(parser).getConstructor().newInstance();
		source.connect();
		demux.setSource(source);
		demux.open();
		demux.start();
		try {
			Track[] tracks = demux.getTracks();
			assertEquals(1, tracks.length);
			VideoFormat format = (VideoFormat) tracks[0].getFormat();
			assertEquals(VideoFormat.JPEG, format.getEncoding());
			assertEquals(new Dimension(64, 48), format.getSize());
			// The loop stops at end of media; the cap of 20 bounds it well above the five frames
			// expected.
			for (int i = 0; i < 20; i++) {
				Buffer b = new Buffer();
				tracks[0].readFrame(b);
				if (b.isEOM()) {
					break;
				}
				assertFalse(b.isDiscard());
				byte[] jpeg = new byte[b.getLength()];
				// The data can start at an offset in the buffer's array, so only the frame's
				// length is copied from there.
				System.arraycopy((byte[]) b.getData(), b.getOffset(), jpeg, 0, b.getLength());
				ImageIcon img = new ImageIcon(jpeg);
				assertEquals(64, img.getIconWidth());
				// Index 24*64+32 is row 24, column 32, the centre of the 64 by 48 frame.
				frames.add(new Color(HProcessor.grabPixels(img.getImage())[24 * 64 + 32]));
			}
		} finally {
			demux.close();
		}
		List<Color> expected = List.of(COLOURS[0], COLOURS[1], COLOURS[2], COLOURS[3], COLOURS[3]);
		assertEquals(expected.size(), frames.size(), "frames in the movie");
		for (int i = 0; i < expected.size(); i++) {
			assertClose(expected.get(i), frames.get(i));
		}
	}

	private static void assertClose(Color expected, Color actual) {
		// The sum of absolute channel differences, e.g. red decoded as (250,5,3) gives 5+5+3 = 13,
		// under 30.
		int d = Math.abs(expected.getRed() - actual.getRed()) + Math.abs(expected.getGreen() - actual.getGreen())
				+ Math.abs(expected.getBlue() - actual.getBlue());
		assertTrue(d < 30, "expected about " + expected + " but was " + actual);
	}

	/**
	 * A frame of one solid colour, so the sampled pixel identifies it.
	 */
	private static BufferedImage frame(Color c) {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, 64, 48);
		g.dispose();
		return img;
	}
}
