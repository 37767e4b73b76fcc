package org.evvatix.renderEngine.core.gl.texture;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/**
 * A 2D texture. An image can be kept in memory first (saveImage, on any thread) and uploaded
 * later on the GL thread. The image's top row is uploaded first, so it is texture coordinate
 * t = 0.
 */
public class Texture {
	
	private int textureId;
	private int width;
	private int height;
	private BufferedImage memoryImage;
	
	public Texture() {}
	
	/**
	 * Loads assets/PATH and uploads it at once (GL_REPEAT, GL_NEAREST, white). Needs the GL thread.
	 */
	public Texture(String path) {
		importTexture(GL11.GL_REPEAT, GL11.GL_NEAREST, GL11.GL_NEAREST, 1f, 1f, 1f, 1f, path);
	}
	
	/**
	 * Keeps the image for a later upload; needs no GL. The width and height are the image's from
	 * here on.
	 */
	public Texture saveImage(BufferedImage image) {
		this.memoryImage = image;
		this.width = image.getWidth();
		this.height = image.getHeight();
		return this;
	}
	
	public BufferedImage getMemoryImage() {return this.memoryImage;}
	
	public Texture removeSavedImage() {
		this.memoryImage = null;
		return this;
	}
	
	/**
	 * Uploads with GL_REPEAT, GL_NEAREST filters and no tint.
	 */
	public Texture importTexture(BufferedImage image) {
		return importTexture(GL11.GL_REPEAT, GL11.GL_NEAREST, GL11.GL_NEAREST, 1f, 1f, 1f, 1f, image);
	}
	
	/**
	 * Uploads the image on the GL thread, each pixel's RGBA multiplied by (r, g, b, a). A texture
	 * that already has an id is refilled under that id. Leaves texture 0 bound.
	 *
	 * @param wrap Wrap mode for s and t, e.g. GL_REPEAT.
	 * @param minFilter A filter without mipmaps (GL_NEAREST or GL_LINEAR): no mipmaps are made.
	 */
	public Texture importTexture(int wrap, int minFilter, int magFilter, float r, float g, float b, float a, BufferedImage image) {
		this.width = image.getWidth();
		this.height = image.getHeight();
		
		int[] argb = image.getRGB(0, 0, this.width, this.height, null, 0, this.width);
		ByteBuffer pixels = BufferUtils.createByteBuffer(argb.length * 4);
		for(int p : argb) {
			pixels.put(tint((p >> 16) & 0xFF, r));
			pixels.put(tint((p >> 8) & 0xFF, g));
			pixels.put(tint(p & 0xFF, b));
			pixels.put(tint((p >>> 24) & 0xFF, a));
		}
		pixels.flip();
		
		if(this.textureId == 0)
			this.textureId = GL11.glGenTextures();
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, this.textureId);
		// Rows of 4-byte pixels are always aligned, so the default unpack alignment fits.
		GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, this.width, this.height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, wrap);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, wrap);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, minFilter);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, magFilter);
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
		return this;
	}
	
	/**
	 * As above with the image read from assets/PATH. A file that cannot be read is reported and
	 * leaves the texture as it was.
	 */
	public Texture importTexture(int wrap, int minFilter, int magFilter, float r, float g, float b, float a, String path) {
		BufferedImage image = null;
		try {
			image = ImageIO.read(new File("assets/" + path));
		} catch(Exception e) {
			e.printStackTrace();
		}
		if(image == null) {
			System.err.println("Could not read texture: assets/" + path);
			return this;
		}
		return importTexture(wrap, minFilter, magFilter, r, g, b, a, image);
	}
	
	/** A channel value 0..255 times the tint, rounded and kept within 0..255. */
	private static byte tint(int value, float factor) {
		return (byte) Math.max(0, Math.min(255, Math.round(value * factor)));
	}
	
	public int getTextureId() {return this.textureId;}
	
	public void setTextureId(int id) {this.textureId = id;}
	
	public int getWidth() {return this.width;}
	
	public int getHeight() {return this.height;}
}
