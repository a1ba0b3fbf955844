/*
 * Holds a display label and a folder for one album entry, and serializes both by hand after the
 * default fields.
 */
package cn.com.lanreno.module.album;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

 public class HAlbumNode 
	implements Serializable{

	private transient String label = null;
	private transient File folder = null;

	public String getLabel()
	{
		return label;
	}

	public void setLabel( String l )
	{
		label = l;
	}

	public File getFolder()
	{
		return folder;
	}

	public void setFolder( File f )
	{
		folder = f;
	}

	public HAlbumNode( String l, File f )
	{
		//set members
		label = l;
		folder = f;
	}

	public String toString()
	{
		return label;
	}

	/**
	 * Reads must follow the order writeObject uses, label first and then folder. Changing either
	 * side alone breaks streams written earlier.
	 */
	private void readObject( ObjectInputStream in )
	throws IOException, ClassNotFoundException
	{
		//read non-transient members
		in.defaultReadObject();
	
		//read transient members
		label = (String)in.readObject();
		folder = (File)in.readObject();
	}

	private void writeObject( ObjectOutputStream out )
	throws IOException
	{
		//write non-transient members
		out.defaultWriteObject();

		//write transient members
		out.writeObject( label );
		out.writeObject( folder );
	}

	/**
	 * The version is fixed so stored nodes stay readable while the stream layout stays the same.
	 */
	private static final long serialVersionUID = 1973121401L;
}
