/*
 * Builds a 3x2 ARGB image and checks ImageData's size and its pixels' channels. Each channel comes
 * out as its byte value over 256, so 255 gives just under 1.
 */
package org.evvatix.engine.core.image;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class ImageDataTest {
	
	@Test
	public void readsEachPixelsChannelsOfANonSquareImage() {
		BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(2, 1, 0xFFFF0000);
		image.setRGB(0, 1, 0x8000FF00);
		ImageData data = new ImageData(image);
		assertEquals(3, data.getWidth());
		assertEquals(2, data.getHeight());
		Pixel red = data.getPixel(2, 1);
		assertEquals(255 / 256.0, red.getRed(), 1e-9);
		assertEquals(0, red.getGreen(), 0);
		assertEquals(0, red.getBlue(), 0);
		assertEquals(255 / 256.0, red.getAlpha(), 1e-9);
		assertEquals(255 / 256.0, data.getPixel(0, 1).getGreen(), 1e-9);
		assertEquals(128 / 256.0, data.getPixel(0, 1).getAlpha(), 1e-9);
		// An unset pixel of a new BufferedImage has alpha 0. On the next line, (0.9, 0.9) scaled
		// by 3 and 2 gives 2.7 and 1.8, which must land on pixel (2, 1).
		assertEquals(0, data.getPixel(1, 0).getAlpha(), 0);
		// Coordinates from 0 to 1 cover the whole image.
		assertSame(red, data.getPixel(0.9, 0.9));
	}
}
