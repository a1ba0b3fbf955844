/*
 * Shows an album thumbnail for a file on disk. The constructor joins the directory and file name
 * into a path. The first paint loads that path as an HDocument scaled to the canvas, and a
 * double-click opens the path in a new document window.
 */
package cn.com.lanreno.module.album;

import cn.com.lanreno.framework.HApplication;
import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HDocumentWindow;
import cn.com.lanreno.framework.HUtilities;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.util.zip.GZIPInputStream;


class HAlbumFileThumb
	extends HAlbumThumb
{

	protected HAlbumFileThumb( String fn, String dir )
	{
		super();

		//set thumb label
		thumbLabel.setText( fn );

		thumbCanvas.addMouseListener(
			new MouseAdapter(){
				public void mouseClicked(MouseEvent evt)
				{
					// Only double-clicks act, and thumbFile is read at click time, so the handler
					// sees the path assigned further down in the constructor.
					if(( evt.getClickCount() == 2 ) && ( thumbFile != null )){
						if( HApplication.getInstance().canAddHDocumentWindow( false )){
							try{
								HApplication.getInstance().addHDocumentWindow(
									new HDocumentWindow( thumbFile )
									);
							}
							catch( Exception e ){
								// A missing file and any other failure differ only in the message
								// key, and the path is appended after the colon.
								HUtilities.showError( HApplication.getInstance().getResourceString(
									( e instanceof FileNotFoundException ) ? "HApplication.Exception.FileNotFound"
									: "HApplication.Exception.IllegalFileFormat" ) + "：" + thumbFile );
							}
						}
					}
				}
			}
		);

		// The separator is added only when it is absent, so it is never doubled: dir "photos" and
		// fn "a.jpg" give "photos", a separator, then "a.jpg".
		if( !dir.endsWith( File.separator )){
			thumbFile = dir + File.separator + fn;
		}
		else {
			thumbFile = dir + fn;
		}
	}

	protected Image createThumbImage()
	{
		Image ret = null;
		try{
			if( thumbFile != null ){
			
				HDocument doc = null;
			
				//mjb?
				String ext = HUtilities.getFileExtension( thumbFile );
				// An .mjb file holds a gzip-compressed serialized HDocument that is read through
				// HDocument.FILE_FILTER. Any other extension goes to the HDocument constructor.
				if( ext.equals( "mjb" ) ){
					try( FileInputStream fin = new FileInputStream( thumbFile )){
						ObjectInputStream in = new ObjectInputStream(
							new GZIPInputStream( fin )
							);
						in.setObjectInputFilter( HDocument.FILE_FILTER );
						doc = (HDocument)in.readObject();
				
						//close
						in.close();
					}
				}
				else {
					doc = new HDocument( thumbFile );
				}

				//resize
				Dimension d = HUtilities.getConstraintImageSize(
								doc.getSize(), thumbCanvas.getSize());
			
				ret = doc.getOriginalImage().getScaledInstance( 
						d.width, d.height, Image.SCALE_FAST );

				doc = null;
			}
		}
		catch( Exception e ){
			// On any failure this returns null, so the base class keeps thumbImage null and tries
			// again on the next paint.
			ret = null;
		}
		return ret;
	}

	protected void checkThumbIsValid()
	{
		//do nothing
	}

	private String thumbFile = null;
}
