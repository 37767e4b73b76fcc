package org.evvatix.engine.core.image;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;

/**
 * Holds an image as a grid of Pixel objects indexed data[x][y], so the first array dimension is
 * the width.
 */
public class ImageData {
	
	private Pixel[][] data;
	
	public int getWidth() {
		return data.length;
	}
	
	public int getHeight() {
		// Reads column 0, so an image with zero width throws here.
		return data[0].length;
	}
	
	public Pixel getPixel(int x, int y) {
		return data[x][y];
	}
	
	public Pixel getPixel(double x, double y) {
		return data[(int)(data.length*x)][(int)(data[0].length*y)];
	}
	
	public ImageData(Image img) {
		BufferedImage buffered = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_4BYTE_ABGR);
		buffered.getGraphics().drawImage(img, 0, 0, null);
		data = new Pixel[img.getWidth(null)][img.getHeight(null)];
		// The raster holds four bytes a pixel in alpha, blue, green, red order, row by row.
		byte bytes[] = ((DataBufferByte) buffered.getRaster().getDataBuffer()).getData();
		for(int y = 0;y<data[0].length;y++) {
			for(int x = 0;x<data.length;x++){
				// Each unsigned byte 0..255 maps to 0..255/256; for example, 0 gives 0.0 and 255
				// gives about 0.996.
				int i = (y*data.length+x)*4;
				data[x][y] = new Pixel((double)(bytes[i+3]&0xFF)/256, (double)(bytes[i+2]&0xFF)/256, (double)(bytes[i+1]&0xFF)/256, (double)(bytes[i]&0xFF)/256);
			}
		}
		bytes = null;
		buffered = null;
	}
	
}
