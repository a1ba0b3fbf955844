package cn.com.lanreno.module.capture;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Reads the first video track of a QuickTime movie from its atoms: the codec and size from stsd,
 * the timing from mdhd and stts, and the samples from stsz, stsc and stco (or co64).
 */
final class QuickTimeMovie {

	final String codec;
	final int width, height;
	private final ByteBuffer file;
	private final long timeScale;
	private long duration;
	private final List<byte[]> samples = new ArrayList<>();

	QuickTimeMovie(File f) throws IOException {
		file = ByteBuffer.wrap(Files.readAllBytes(f.toPath()));
		ByteBuffer mdia = atom(file, "moov", "trak", "mdia");
		ByteBuffer mdhd = atom(mdia, "mdhd");
		int v = mdhd.get(0);
		timeScale = v == 0 ? Integer.toUnsignedLong(mdhd.getInt(12)) : Integer.toUnsignedLong(mdhd.getInt(20));
		ByteBuffer stbl = atom(mdia, "minf", "stbl");

		ByteBuffer stsd = atom(stbl, "stsd");
		byte[] fourcc = new byte[4];
		stsd.get(12, fourcc);
		codec = new String(fourcc, StandardCharsets.ISO_8859_1);
		width = stsd.getShort(8 + 32) & 0xffff;
		height = stsd.getShort(8 + 34) & 0xffff;

		ByteBuffer stts = atom(stbl, "stts");
		for (int i = 0, n = stts.getInt(4); i < n; i++) {
			duration += Integer.toUnsignedLong(stts.getInt(8 + i * 8)) * Integer.toUnsignedLong(stts.getInt(12 + i * 8));
		}

		ByteBuffer stsz = atom(stbl, "stsz");
		int fixed = stsz.getInt(4), count = stsz.getInt(8);
		int[] sizes = new int[count];
		for (int i = 0; i < count; i++) {
			sizes[i] = fixed != 0 ? fixed : stsz.getInt(12 + i * 4);
		}

		ByteBuffer co = find(stbl, "stco");
		boolean wide = co == null;
		if (wide) {
			co = atom(stbl, "co64");
		}
		long[] chunks = new long[co.getInt(4)];
		for (int i = 0; i < chunks.length; i++) {
			chunks[i] = wide ? co.getLong(8 + i * 8) : Integer.toUnsignedLong(co.getInt(8 + i * 4));
		}

		ByteBuffer stsc = atom(stbl, "stsc");
		int entries = stsc.getInt(4), sample = 0;
		for (int e = 0; e < entries; e++) {
			int first = stsc.getInt(8 + e * 12), perChunk = stsc.getInt(12 + e * 12);
			int next = e + 1 < entries ? stsc.getInt(8 + (e + 1) * 12) : chunks.length + 1;
			for (int c = first; c < next; c++) {
				long at = chunks[c - 1];
				for (int k = 0; k < perChunk && sample < count; k++, sample++) {
					byte[] b = new byte[sizes[sample]];
					file.get((int) at, b);
					samples.add(b);
					at += sizes[sample];
				}
			}
		}
	}

	/** The track's length in seconds. */
	double seconds() {
		return (double) duration / timeScale;
	}

	/**
	 * Every sample, decoded by the JDK's JPEG reader (org.monte.media registers an MPO reader that
	 * ImageIO may pick first for a JPEG stream).
	 */
	List<BufferedImage> frames() throws IOException {
		ImageReader reader = null;
		for (Iterator<ImageReader> it = ImageIO.getImageReadersByFormatName("jpeg"); it.hasNext();) {
			ImageReader r = it.next();
			if (r.getClass().getName().startsWith("com.sun.imageio.plugins.jpeg.")) {
				reader = r;
			}
		}
		if (reader == null) {
			throw new IOException("no JPEG reader");
		}
		List<BufferedImage> out = new ArrayList<>();
		try {
			for (byte[] b : samples) {
				try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(b))) {
					reader.setInput(in);
					out.add(reader.read(0));
				}
			}
		} finally {
			reader.dispose();
		}
		return out;
	}

	/** The payload of the atom at the end of the path, or an error. */
	private static ByteBuffer atom(ByteBuffer in, String... path) throws IOException {
		ByteBuffer b = in;
		for (String type : path) {
			b = find(b, type);
			if (b == null) {
				throw new IOException("no atom " + type);
			}
		}
		return b;
	}

	/** The payload of the first child atom of that type, or null. */
	private static ByteBuffer find(ByteBuffer in, String type) {
		int pos = 0;
		while (pos + 8 <= in.limit()) {
			long size = Integer.toUnsignedLong(in.getInt(pos));
			int header = 8;
			if (size == 1) {
				size = in.getLong(pos + 8);
				header = 16;
			} else if (size == 0) {
				size = in.limit() - pos;
			}
			byte[] t = new byte[4];
			in.get(pos + 4, t);
			if (type.equals(new String(t, StandardCharsets.ISO_8859_1))) {
				return in.slice(pos + header, (int) size - header);
			}
			pos += size;
		}
		return null;
	}
}
