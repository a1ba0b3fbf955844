/*
 * Turns a sequence of images into a JPEG-encoded QuickTime movie using the Java Media Framework.
 * The constructor builds a LiveStream and wraps it in a LiveDataSource. It then realizes a
 * Processor that reads from that source and writes through a DataSink to the target file. Each
 * addSample call encodes one image as JPEG into the stream's shared frame buffer and pushes it to
 * the processor one or more times through the stream's transfer handler. release must come last:
 * it pushes an empty sample that ends the media, then stops and closes the processor and the sink.
 */
package cn.com.lanreno.processor;

import ch.randelshofer.media.quicktime.QuickTimeOutputStream;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import javax.imageio.ImageIO;
import javax.media.Buffer;
import javax.media.Control;
import javax.media.DataSink;
import javax.media.Format;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Processor;
import javax.media.ProcessorModel;
import javax.media.Time;
import javax.media.format.VideoFormat;
import javax.media.protocol.BufferTransferHandler;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.FileTypeDescriptor;
import javax.media.protocol.PushBufferDataSource;
import javax.media.protocol.PushBufferStream;

public class HMovieMaker {

	/**
	 * Realized in init; it pulls frames from stream and hands its output to dataSink.
	 */
	private Processor processor;
	private DataSink dataSink;
	/**
	 * Holds the current frame; every addSample overload delegates here.
	 */
	private LiveStream stream;

	/**
	 * Uses 25 frames per second.
	 */
	public HMovieMaker(String fn, int width, int height) throws IOException {
		stream = new LiveStream(width, height, 25.0f);
		init(fn);
	}

	public HMovieMaker(String fn, int width, int height, float fps) throws IOException {
		stream = new LiveStream(width, height, fps);
		init(fn);
	}

	private void init(String fn) throws IOException {
		try {
			// The movie path is turned into a file URL, which is the form the data sink is given
			// as its destination.
			MediaLocator ml = new MediaLocator(new File(fn).toURI().toURL());
			LiveDataSource ds = new LiveDataSource(stream);

			// Asks for one track in JPEG video format inside QuickTime content;
			// createRealizedProcessor blocks until the processor is realized or throws.
			this.processor = Manager.createRealizedProcessor(new ProcessorModel(ds, new Format[] { new VideoFormat("jpeg") },
					new FileTypeDescriptor("video.quicktime")));

			this.dataSink = Manager.createDataSink(processor.getDataOutput(), ml);
			// The sink is opened and started before the processor, so output is ready to be
			// written as soon as frames arrive.
			this.dataSink.open();
			this.dataSink.start();
			this.processor.start();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			// The processor or the sink could not be made or realized.
			e.printStackTrace();
			throw new IOException(e);
		}
	}

	public void release() throws IOException {
		// A null sample sets the stream's length to zero, so the processor's next read gets an
		// end-of-media buffer before it is stopped and closed.
		stream.addSample((String) null, 0);
		this.processor.stop();
		this.processor.close();
		this.dataSink.close();
	}

	/**
	 * frameDuration is in milliseconds and decides how many times the frame is repeated at the
	 * stream's rate.
	 */
	public void addSample(String fn, int frameDuration) throws IOException {
		stream.addSample(fn, frameDuration);
	}

	public void addSample(String fn) throws IOException {
		stream.addSample(fn);
	}

	public void addSample(BufferedImage img, int frameDuration) {
		stream.addSample(img, frameDuration);
	}

	public void addSample(BufferedImage img) {
		stream.addSample(img);
	}

	/**
	 * Writes the same 42 numbered frames to two movies: one through this class at 42 fps, where
	 * each addSample(f) yields one frame, and one through QuickTimeOutputStream with a duration of
	 * 60 per frame.
	 */
	public static void main(String[] args) {
		try {
			HMovieMaker maker = new HMovieMaker("/home/user/Desktop/foo.mov", 640, 480, 42.0f);
			QuickTimeOutputStream stream = new QuickTimeOutputStream(new File("/home/user/Desktop/bar.mov"),
					QuickTimeOutputStream.VideoFormat.JPG);
			String f;

			for (int i = 1; i < 43; i++) {
				f = String.format("/home/user/Desktop/frames/%d.bmp", i);
				maker.addSample(f);
				stream.writeFrame(ImageIO.read(new File(f)), 60);
				System.out.println(i);
			}

			maker.release();
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Push stream that holds exactly one encoded frame at a time; addSample fills it and asks the
	 * transfer handler to read it.
	 */
	private class LiveStream implements PushBufferStream {

		/**
		 * Frame rate
		 */
		private float frameRate = 25.0F;
		/**
		 * Format
		 */
		private VideoFormat format;
		/**
		 * Frame buffer
		 */
		private byte[] data = null;

		/**
		 * Number of valid bytes in data; zero means no frame, and read then reports end of media.
		 */
		private int dataLength = 0;

		private ContentDescriptor cd = new ContentDescriptor(ContentDescriptor.RAW);

		/**
		 * Set by the consumer of the stream; until it is set, every addSample returns without
		 * doing anything.
		 */
		private BufferTransferHandler transferHandler;

		private Control[] controls = new Control[0];

		/**
		 * Create a live stream data
		 */
		public LiveStream(int w, int h, float fps) {
			this.frameRate = fps;
			// Declared as JPEG with an unspecified maximum data length, since each encoded frame
			// has its own size.
			this.format = new VideoFormat(VideoFormat.JPEG, new Dimension(w, h), Format.NOT_SPECIFIED, Format.byteArray, this.frameRate);

			// 3 bytes per pixel
			this.data = new byte[w * h * 3];
		}

		@Override
		public void read(Buffer buffer) {
			// Zero length is the end-of-stream signal produced by a null sample.
			if (this.dataLength == 0) {
				buffer.setEOM(true);
				buffer.setLength(0);
				return;
			}
			byte[] bdata = null;
			// The consumer's array is reused when it is a byte array large enough for the frame;
			// otherwise a new one of exactly dataLength bytes is attached.
			if (buffer.getData() instanceof byte[])
				bdata = (byte[]) buffer.getData();
			if (bdata == null || bdata.length < this.dataLength) {
				bdata = new byte[this.dataLength];
				buffer.setData(bdata);
			}
			System.arraycopy(this.data, 0, bdata, 0, this.dataLength);
			buffer.setLength(this.dataLength);
		}

		/**
		 * A null fn ends the stream. Names ending in jpg are copied byte for byte. Any other file
		 * is decoded with ImageIO and re-encoded as JPEG.
		 */
		public void addSample(String fn, int duration) throws IOException {
			if (this.transferHandler == null)
				return;
			if (fn == null) {
				this.data = null;
				this.dataLength = 0;
				this.transferHandler.transferData(this);
				return;
			}
			if (fn.toLowerCase().endsWith("jpg")) {
				// Maps the whole file read-only and copies it into data, so the frame is the
				// file's own JPEG bytes.
				FileChannel fc = new FileInputStream(fn).getChannel();
				this.dataLength = (int) fc.size();
				// the buffer may have been replaced by a smaller encoded frame
				if (this.data == null || this.data.length < this.dataLength)
					this.data = new byte[this.dataLength];
				MappedByteBuffer buf = fc.map(FileChannel.MapMode.READ_ONLY, 0, this.dataLength);
				buf.get(this.data, 0, this.dataLength);
				buf = null;
				fc.close();
			} else {
				BufferedImage img = ImageIO.read(new File(fn));
				// The initial capacity of width*height is only a size hint for the output stream.
				ByteArrayOutputStream os = new ByteArrayOutputStream(img.getWidth() * img.getHeight());
				ImageIO.write(img, "jpg", os);
				this.data = os.toByteArray();
				this.dataLength = this.data.length;
				os.close();
			}

			// Each transfer emits one movie frame, so the loop runs the ceiling of
			// duration*frameRate/1000 times: 200 ms at 25 fps gives 5 frames, 1 ms gives 0.025 and
			// still one frame, and 0 gives none.
			for (int i = 0; i < duration * this.frameRate / 1000; i++)
				this.transferHandler.transferData(this);
		}

		public void addSample(String fn) throws IOException {
			addSample(fn, 1);
		}

		/**
		 * Same flow as the file overload, but the image is always re-encoded as JPEG.
		 */
		public void addSample(BufferedImage img, int duration) {
			if (this.transferHandler == null)
				return;
			if (img == null) {
				this.data = null;
				this.dataLength = 0;
				this.transferHandler.transferData(this);
				return;
			}

			try {
				ByteArrayOutputStream os = new ByteArrayOutputStream(img.getWidth() * img.getHeight());
				ImageIO.write(img, "jpg", os);
				this.data = os.toByteArray();
				this.dataLength = this.data.length;
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			for (int i = 0; i < duration * this.frameRate / 1000; i++)
				this.transferHandler.transferData(this);
		}

		public void addSample(BufferedImage img) {
			addSample(img, 1);
		}

		public void setTransferHandler(BufferTransferHandler trh) {
			this.transferHandler = trh;
		}

		public ContentDescriptor getContentDescriptor() {
			return cd;
		}

		public long getContentLength() {
			return LENGTH_UNKNOWN;
		}

		public boolean endOfStream() {
			// The end is signalled through the end-of-media flag in read rather than here.
			return false;
		}

		public Format getFormat() {
			return format;
		}

		public Object[] getControls() {
			return controls;
		}

		public Object getControl(String controlType) {
			return null;
		}

	}

	/**
	 * Single-stream source whose connect, start and stop do nothing; frames move only when
	 * LiveStream.addSample calls the transfer handler.
	 */
	private class LiveDataSource extends PushBufferDataSource {

		/**
		 * Controls
		 */
		protected Object[] controls = new Object[0];

		/**
		 * array of streams
		 */
		protected LiveStream[] streams = new LiveStream[1];

		/**
		 * Create live data source
		 */
		public LiveDataSource(LiveStream s) {
			this.streams[0] = s;
		}

		public String getContentType() {
			return ContentDescriptor.RAW;
		}

		public void connect() {
		}

		public void disconnect() {
		}

		public void start() {
		}

		public void stop() {
		}

		public Object[] getControls() {
			return controls;
		}

		public Object getControl(String controlType) {
			return null;
		}

		public Time getDuration() {
			return DURATION_UNKNOWN;
		}

		public PushBufferStream[] getStreams() {
			return streams;
		}

	}
}
