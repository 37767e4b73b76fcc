package org.evvatix.renderEngine.core.font;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.evvatix.renderEngine.core.gl.texture.Texture;

/**
 * Text from a glyph atlas (assets/img/gui/font/NAME.png: 16 columns by 8 rows holding ASCII 0..127,
 * code c at column c % 16, row c / 16), drawn with the fixed pipeline. Characters are size pixels
 * wide and 3 * size tall, charSpace pixels apart; lines are charSpace apart too.
 */
public class Font {
	
	/**
	 * Alignment codes (Font and DynamicFont). Horizontal: 0 centres each line on x, 1 starts it at
	 * x, 2 ends it at x. Vertical: 0 centres the block of lines on y, 4 (any other value) puts its
	 * top at y.
	 */
	static final byte CENTER = 0, RIGHT = 2;
	
	private static final int ATLAS_COLUMNS = 16, ATLAS_ROWS = 8;
	
	private String name;
	private int size, charSpace;
	private Texture atlas;
	
	/**
	 * @param reserved - Not used; the game passes 0.
	 */
	public Font(String name, int size, int charSpace, byte reserved) {
		
		this.name = name;
		this.size = size;
		this.charSpace = charSpace;
	}
	
	/**
	 * Loads the atlas with nearest filtering, drawing in white. GL thread only.
	 */
	public void load() {
		load(GL11.GL_NEAREST, GL11.GL_NEAREST, 1, 1, 1, 1);
	}
	
	/**
	 * Loads the atlas with the given filters, its pixels tinted by r, g, b, a (the text's colour).
	 * GL thread only.
	 */
	public void load(int minFilter, int magFilter, float r, float g, float b, float a) {
		atlas = new Texture().importTexture(GL12.GL_CLAMP_TO_EDGE, minFilter, magFilter, r, g, b, a, "img/gui/font/" + name + ".png");
	}
	
	/**
	 * Binds the atlas for the render calls up to finishRender. The colour is white, so the text
	 * shows the atlas's tinted pixels.
	 */
	public void setupRender() {
		
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, atlas.getTextureId());
		GL11.glColor4f(1, 1, 1, 1);
	}
	
	/**
	 * Draws text at (x, y) in screen pixels; "\n" starts a new line. Call between setupRender and
	 * finishRender.
	 */
	public void render(String text, int x, int y, byte hAlign, byte vAlign) {
		drawGlyphs(text, x, y, size, size * 3, charSpace, hAlign, vAlign);
	}
	
	/**
	 * The distance from one line's top to the next one's: the character height plus charSpace.
	 */
	public int getLineHeight() {
		return size * 3 + charSpace;
	}
	
	public void finishRender() {
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
	}
	
	/**
	 * Draws the glyph quads of text with the atlas layout above, using the bound texture and the
	 * current colour. Characters outside ASCII leave a gap.
	 */
	static void drawGlyphs(String text, int x, int y, int charWidth, int charHeight, int charSpace, byte hAlign, byte vAlign) {
		
		String[] lines = text.split("\n", -1);
		int blockHeight = lines.length * charHeight + (lines.length - 1) * charSpace;
		int top = vAlign == CENTER ? y - blockHeight / 2 : y;
		float cellWidth = 1.0f / ATLAS_COLUMNS, cellHeight = 1.0f / ATLAS_ROWS;
		
		GL11.glBegin(GL11.GL_QUADS);
		
		for(int l = 0;l < lines.length;l++) {
			
			String line = lines[l];
			int lineWidth = line.isEmpty() ? 0 : line.length() * charWidth + (line.length() - 1) * charSpace;
			int left = hAlign == CENTER ? x - lineWidth / 2 : hAlign == RIGHT ? x - lineWidth : x;
			int y0 = top + l * (charHeight + charSpace), y1 = y0 + charHeight;
			
			for(int i = 0;i < line.length();i++) {
				
				char c = line.charAt(i);
				int x0 = left + i * (charWidth + charSpace), x1 = x0 + charWidth;
				
				if(c >= ATLAS_COLUMNS * ATLAS_ROWS)
					continue;
				
				float u0 = (c % ATLAS_COLUMNS) * cellWidth, v0 = (c / ATLAS_COLUMNS) * cellHeight;
				float u1 = u0 + cellWidth, v1 = v0 + cellHeight;
				
				GL11.glTexCoord2f(u0, v0);
				GL11.glVertex2i(x0, y0);
				GL11.glTexCoord2f(u1, v0);
				GL11.glVertex2i(x1, y0);
				GL11.glTexCoord2f(u1, v1);
				GL11.glVertex2i(x1, y1);
				GL11.glTexCoord2f(u0, v1);
				GL11.glVertex2i(x0, y1);
			}
		}
		
		GL11.glEnd();
	}
}
