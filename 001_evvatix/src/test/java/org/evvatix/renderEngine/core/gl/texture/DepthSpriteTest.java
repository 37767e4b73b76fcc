/*
 * Tests DepthSprite in two ways. The first builds a two-frame texture array from the left and
 * right halves of a 2 by 1 grid, then checks frame stepping on the timer, wrap-around, choosing a
 * frame directly and reading frames as (u, v) pairs. The second places a 2 by 4 sprite at (1, 2,
 * 3) and checks its corner geometry in each of the four rotation modes.
 */
package org.evvatix.renderEngine.core.gl.texture;

import static org.junit.Assert.*;

import org.evvatix.engine.core.MathAddons;
import org.evvatix.engine.core.Timer;
import org.evvatix.renderEngine.core.gl.TextureHandler;
import org.junit.Test;

public class DepthSpriteTest {
	
	@Test
	public void framesAdvanceOnTheTimerWrapAndComeInTwoOrThreeComponents() throws InterruptedException {
		float[] first = TextureHandler.getTextureCoordsSquareSplit3f(2, 1, 0, 0), second = TextureHandler.getTextureCoordsSquareSplit3f(2, 1, 1, 0);
		// Frame 0 fills floats 0 to 11 and frame 1 fills floats 12 to 23: four corners of three
		// components each.
		float[] frames = new float[24];
		System.arraycopy(first, 0, frames, 0, 12);
		System.arraycopy(second, 0, frames, 12, 12);
		// As SpriteHandler builds a sprite.
		DepthSprite sprite = new DepthSprite(null).setTextureCoords(frames).setTexCoordDimensions(3).setTexCoordSrcDimensions(3).setTimer(new Timer(20));
		assertArrayEquals(first, sprite.getCurrentSprite(), 0);
		Thread.sleep(60);
		// After the sleep, one tick moves the sprite on to the right half.
		sprite.tick();
		assertArrayEquals(second, sprite.getCurrentSprite(), 0);
		Thread.sleep(60);
		sprite.tick();
		// With two frames, the second step wraps back to frame 0.
		assertArrayEquals(first, sprite.getCurrentSprite(), 0);
		// No frame change until the timer fires.
		sprite.setTimer(new Timer(0.001f)).tick();
		assertArrayEquals(first, sprite.getCurrentSprite(), 0);
		sprite.setSprite(3);
		assertArrayEquals(second, sprite.getCurrentSprite(), 0);
		// Item.render2d draws the same frame with (u, v) pairs.
		sprite.setTexCoordDimensions(2);
		// These are the right half's corners with each third component dropped, because the source
		// stays three components wide while the output is two wide.
		assertArrayEquals(new float[] {0.5f, 0, 1, 0, 1, 1, 0.5f, 1}, sprite.getCurrentSprite(), 0);
	}
	
	@Test
	public void cornersAreCentredSizedAndFaceTheCameraPerRotationMode() {
		DepthSprite sprite = new DepthSprite(null).setX(1).setY(2).setZ(3);
		sprite.setSize(2, 4);
		double yaw = 30, pitch = 20;
		double sy = Math.sin(Math.toRadians(yaw)), cy = Math.cos(Math.toRadians(yaw));
		double sp = Math.sin(Math.toRadians(pitch)), cp = Math.cos(Math.toRadians(pitch));
		double[][] facing = {
			{0, 0, 1},
			// back along the view direction (sy * cp, -sp, -cy * cp)
			{-sy * cp, sp, cy * cp},
			{-sy, 0, cy},
			{0, sp, cp}
		};
		for(byte mode = 0; mode < 4; mode++) {
			// Corner k takes floats 3k to 3k+2, so the per-axis average below is the centre,
			// expected at (1, 2, 3).
			float[] v = sprite.getVertexArray(mode, yaw, pitch);
			String m = "mode " + mode;
			for(int a = 0; a < 3; a++)
				assertEquals(m, a + 1, (v[a] + v[3 + a] + v[6 + a] + v[9 + a]) / 4, 1e-5);
			// top-left to top-right, and bottom-left up to top-left
			double[] top = edge(v, 0, 1), side = edge(v, 3, 0);
			assertEquals(m, 2, MathAddons.length(top), 1e-5);
			assertEquals(m, 4, MathAddons.length(side), 1e-5);
			assertEquals(m, 0, MathAddons.dot(top, side), 1e-5);
			// The top edge stays level and the side points upward in all four modes.
			assertEquals(m, 0, top[1], 1e-5);
			assertTrue(m, side[1] > 0);
			// The normal the game lights the quad with: (v2 - v0) x (v1 - v0).
			assertArrayEquals(m, facing[mode], MathAddons.normalize(MathAddons.cross(edge(v, 0, 2), top)), 1e-5);
		}
	}
	
	/**
	 * Returns the vector from corner from to corner to, widened to double for the MathAddons
	 * checks.
	 */
	private static double[] edge(float[] v, int from, int to) {
		return new double[] {v[to * 3] - v[from * 3], v[to * 3 + 1] - v[from * 3 + 1], v[to * 3 + 2] - v[from * 3 + 2]};
	}
}
