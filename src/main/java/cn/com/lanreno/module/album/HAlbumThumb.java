/*
 * Base panel for a fixed 120 by 100 album thumbnail, made of a transparent canvas above a text
 * label. Subclasses supply the image through createThumbImage, which the canvas calls lazily while
 * painting. The static factories pick the file-based or the window-based subclass.
 */
package cn.com.lanreno.module.album;

import cn.com.lanreno.framework.HDocumentWindow;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JLabel;
import javax.swing.JPanel;


public abstract class HAlbumThumb
  extends JPanel {

	private static int thumbWidth = 120;
	private static int thumbHeight = 100;

	public static Dimension getThumbSize()
	{
		return new Dimension( thumbWidth, thumbHeight );
	}

	protected Image thumbImage = null;
	/**
	 * Each paint first calls checkThumbIsValid, so a subclass can clear thumbImage there to force
	 * a rebuild. The image is then built only while thumbImage is null and drawn unscaled at the
	 * canvas origin.
	 */
	protected JPanel thumbCanvas = new JPanel(){
		public void paintComponent( Graphics g )
		{
			//base class
			super.paintComponent( g );

			//check thumbImage is valid
			HAlbumThumb.this.checkThumbIsValid();

			//create thumb image on demand
			if( HAlbumThumb.this.thumbImage == null ){
				HAlbumThumb.this.thumbImage = HAlbumThumb.this.createThumbImage();
			}

			//draw thumb image if exists
			if( HAlbumThumb.this.thumbImage != null ){
				g.drawImage( HAlbumThumb.this.thumbImage, 0, 0, this );
			}
		}
	};

	//create a miniature description
	protected JLabel    thumbLabel = new JLabel();

	protected HAlbumThumb()
	{
		//layout
		setLayout( new BorderLayout());
	
		//transparent itself
		setOpaque( false );
	
		//transparent canvas
		thumbCanvas.setOpaque( false );
	
		//add components
		add( thumbCanvas, BorderLayout.CENTER );
		add( thumbLabel, BorderLayout.SOUTH );

		//set size
		setPreferredSize( getThumbSize() );
	}

	public static HAlbumThumb createHAlbumThumb( String fn, String dir )
	{
		return new HAlbumFileThumb( fn, dir );
	}

	public static HAlbumThumb createHAlbumThumb( HDocumentWindow win )
	{
		return new HAlbumWindowThumb( win );
	}

	protected abstract Image createThumbImage();
	protected abstract void checkThumbIsValid();

}
