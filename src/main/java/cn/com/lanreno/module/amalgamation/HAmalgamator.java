/*
 * Layers the input images from the top-left corner onto a canvas as wide and tall as the largest
 * input. The subclass's amalgamatePixel is called for each pixel covered by a later image, and the
 * finished canvas is returned as a new image.
 */
package cn.com.lanreno.module.amalgamation;

import cn.com.lanreno.processor.HProcessor;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;

import javax.swing.JPanel;

public abstract class HAmalgamator
{
	protected DirectColorModel colorModel = (DirectColorModel)ColorModel.getRGBdefault();

	/**
	 * Width and height are maximized separately, e.g. inputs of 300x100 and 200x400 give a 300x400
	 * canvas.
	 */
	protected Dimension getMaxImageSize(Image[] image)
	{
		Dimension d = new Dimension();
		int w, h;
		for ( int i=0; i<image.length; i++ ) {
			w = image[i].getWidth(null);
			h = image[i].getHeight(null);
			if ( w > d.width ) d.width = w;
			if ( h > d.height ) d.height = h;
		}
		return d;
	}

	public Image amalgamateImages(Image[] image)
	{
		if ( image.length < 2 ) return null;
		
		int n, w, h, offset;
		int[] buf = null;
		n = image.length;

		// find canvas needed
		Dimension d = getMaxImageSize(image);
		// The array starts zero-filled, so pixels of a later image that fall outside the first
		// image are blended with 0, and pixels that no image covers stay 0.
		buf = new int[d.width*d.height];

		// first image is background
		int[] pixels = HProcessor.grabPixels(image[0]);
		w = image[0].getWidth(null);
		h = image[0].getHeight(null);
		for ( int y=0; y<h; y++ ) {
			for ( int x=0; x<w; x++ ) {
				buf[y*d.width+x] = pixels[y*w+x];
			}
		}

		// amalgamate
		for ( int i=1; i<n; i++ ) {
			// grabPixels output is indexed row by row with the image's own width, while the canvas
			// uses d.width as its stride.
			pixels = HProcessor.grabPixels(image[i]);
			w = image[i].getWidth(null);
			h = image[i].getHeight(null);
			for ( int y=0; y<h; y++ ) {
				for ( int x=0; x<w; x++ ) {
					offset = y*d.width+x;
					buf[offset] = amalgamatePixel(buf[offset], pixels[y*w+x]);
				}
			}
		}

		return Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(d.width, d.height, buf, 0, d.width));
	}

	public abstract JPanel createParameterPanel();

	protected abstract int amalgamatePixel(int pixel1, int pixel2);
}
