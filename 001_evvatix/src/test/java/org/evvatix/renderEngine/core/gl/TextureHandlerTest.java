package org.evvatix.renderEngine.core.gl;

import static org.junit.Assert.*;

import org.junit.Test;

public class TextureHandlerTest {
	
	@Test
	public void gridCellCornersRunFromTopLeftClockwise() {
		// Cell (3, 1) of a 4 by 2 grid, as SpriteHandler asks for sprite frames.
		assertArrayEquals(new float[] {0.75f, 0.5f, 0, 1, 0.5f, 0, 1, 1, 0, 0.75f, 1, 0}, TextureHandler.getTextureCoordsSquareSplit3f(4, 2, 3, 1), 0);
		// The float form, as Blood asks for the top-left quarter.
		assertArrayEquals(new float[] {0, 0, 0, 0.5f, 0, 0, 0.5f, 0.5f, 0, 0, 0.5f, 0}, TextureHandler.getTextureCoordsSquareSplit3f(2f, 2f, 0f, 0f), 0);
	}
}
