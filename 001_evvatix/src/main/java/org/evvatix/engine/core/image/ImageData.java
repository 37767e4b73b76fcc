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
		return data[(int)((double)1/(double)data.length*x)][(int)((double)1/(double)data[0].length*y)];
	}
	
	public ImageData(Image img) {
		BufferedImage buffered = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		buffered.getGraphics().drawImage(img, 0, 0, null);
		data = new Pixel[img.getWidth(null)][img.getHeight(null)];
		byte bytes[] = ((DataBufferByte) buffered.getRaster().getDataBuffer()).getData();
		for(int y = 0;y<data.length;y++) {
			for(int x = 0;x<data[y].length;x++){
				// Adding 128 and dividing by 256 maps each signed byte from -128..127 into
				// 0..255/256; for example, byte -128 gives 0.0 and byte 127 gives about 0.996.
				data[x][y] = new Pixel((double)(bytes[(y*data[y].length+x)*4]+(double)128)/(double)256, (double)(bytes[(y*data[y].length+x)*4+1]+(double)128)/(double)256, (double)(bytes[(y*data[y].length+x)*4+2]+(double)128)/(double)256, (double)(bytes[(y*data[y].length+x)*4+3]+(double)128)/(double)256);
			}
		}
		bytes = null;
		buffered = null;
	}
	
}
