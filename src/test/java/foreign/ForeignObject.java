package foreign;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.zip.GZIPOutputStream;

/** A class of none of the program's packages, which a .mjb file holds in place of a document; it counts the times it is read. */
public class ForeignObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public static volatile int read;

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		read++;
	}

	/** Writes a .mjb file, gzip-serialised as the program writes one, that holds a ForeignObject. */
	public static File mjb(File file) throws IOException {
		try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(file)))) {
			out.writeObject(new ForeignObject());
		}
		return file;
	}
}
