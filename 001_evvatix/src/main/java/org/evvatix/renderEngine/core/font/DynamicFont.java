package org.evvatix.renderEngine.core.font;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.evvatix.renderEngine.core.gl.Shader;
import org.evvatix.renderEngine.core.gl.texture.Texture;

/**
 * Text from a glyph atlas (the layout Font describes) at any character size and colour, drawn
 * through a shader with a sampler uniform "texture" that takes the colour from gl_Color.
 */
public class DynamicFont {
	
	private Texture atlas;
	private Shader shader;
	
	/**
	 * @param reserved - Not used; the game passes 0.
	 */
	public DynamicFont(byte reserved, Texture atlas, Shader shader) {
		
		this.atlas = atlas;
		this.shader = shader;
	}
	
	/**
	 * Draws text at (x, y) in screen pixels, charWidth by charHeight a character, charSpace pixels
	 * between characters and between lines; "\n" starts a new line. hAlign 0 centres each line on x,
	 * 1 starts it at x; vAlign 0 centres the lines on y, 4 puts their top at y. color is RGBA.
	 */
	public void render(byte hAlign, byte vAlign, int x, int y, int charWidth, int charHeight, int charSpace, float[] color, String text) {
		
		shader.bind();
		GL20.glUniform1i(GL20.glGetUniformLocation(shader.getId(), "texture"), 0);
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, atlas.getTextureId());
		GL11.glColor4f(color[0], color[1], color[2], color[3]);
		
		Font.drawGlyphs(text, x, y, charWidth, charHeight, charSpace, hAlign, vAlign);
		
		// White again, since the fixed-pipeline drawing after this multiplies by the current colour.
		GL11.glColor4f(1, 1, 1, 1);
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
		shader.release();
	}
}
