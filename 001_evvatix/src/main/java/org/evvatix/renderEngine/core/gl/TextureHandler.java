package org.evvatix.renderEngine.core.gl;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public class TextureHandler {
	
	/**
	 * The cell (x, y) of an xAmount by yAmount grid over a texture, y counting rows from the top
	 * (t = 0). Returns the four corners top-left, top-right, bottom-right, bottom-left as (u, v, 0).
	 * For example (2, 2, 1, 0) gives 0.5,0,0, 1,0,0, 1,0.5,0, 0.5,0.5,0.
	 */
	public static float[] getTextureCoordsSquareSplit3f(float xAmount, float yAmount, float x, float y) {
		float u0 = x / xAmount, u1 = (x + 1) / xAmount;
		float v0 = y / yAmount, v1 = (y + 1) / yAmount;
		return new float[] {
			u0, v0, 0,
			u1, v0, 0,
			u1, v1, 0,
			u0, v1, 0
		};
	}
	
	public static float[] getTextureCoordsSquareSplit3f(int xAmount, int yAmount, int x, int y) {
		return getTextureCoordsSquareSplit3f((float) xAmount, (float) yAmount, (float) x, (float) y);
	}
	
	/**
	 * Creates an RGBA texture of the given size with undefined contents, linear filters and edge
	 * clamping, e.g. as a target of glCopyTexSubImage2D. Needs the GL thread.
	 *
	 * @return The id of the new texture.
	 */
	public static int createRGBATexture(int width, int height) {
		int id = GL11.glGenTextures();
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
		GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
		return id;
	}
}
