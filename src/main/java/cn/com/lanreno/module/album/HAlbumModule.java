/*
 * Plugs the album window into the application as a module. Its single instance, created on the
 * first getInstance call, owns one HAlbumWindow. It adds only a check-box item to the window menu
 * that shows or hides that window, and offers no tool or palette buttons.
 */
package cn.com.lanreno.module.album;

import cn.com.lanreno.framework.HApplication;
import cn.com.lanreno.framework.HModule;
import cn.com.lanreno.framework.HWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;

public class HAlbumModule
	implements HModule
{

	private static HAlbumModule instance = null;

	public static HAlbumModule getInstance()
	{
		if( instance == null ){
			instance = new HAlbumModule();
		}
		return instance;
	}

	private HAlbumModule()
	{
		window = new HAlbumWindow();
	}

	public JMenuItem[] createMenuItem( int group )
	{
		JMenuItem[] ret = null;

		//window menu
		if( group == HApplication.WINDOW_GROUP ){
			ret = new JMenuItem[1];
			// The item starts checked to match the window's current visibility. It is kept in
			// menuWindow so that update can uncheck it later.
			ret[0] = menuWindow =
						new JCheckBoxMenuItem( window.getTitle(), window.isVisible() );
		
			ret[0].addActionListener( new HMenuWindowListener() );
		}
		else {
			ret = null;
		}
		return ret;
	}

	public JButton[] createToolButton( int group )
	{
		return null;
	}

	public JToggleButton[] createPaletteButton( int group )
	{
		return null;
	}


	public HWindow[] registerWindow()
	{
		return new HWindow[]{ window };
	}

	public boolean canRelease()
	{
		return true;
	}

	public void release()
	{
		window.release();
	}

	/**
	 * menuWindow is set only when createMenuItem is called with the window group, so that call
	 * must come before update.
	 */
	public void update()
	{
		if( !window.isVisible() ){
			menuWindow.setSelected( false );
		}
		window.selectAlbumTreeNode( null );
	}


	private HAlbumWindow window = null;

	private class HMenuWindowListener
		implements ActionListener 
	{
		public void actionPerformed( ActionEvent e )
		{
			window.setVisible( 
				((JCheckBoxMenuItem)e.getSource()).isSelected());
		}
	}
	private JCheckBoxMenuItem menuWindow = null;

}
