/*
 * Draws one scratch sprite that fades out at a random screen position and angle. The caller calls
 * render once per frame, and render returns false once framerate × 3 frames have passed so the
 * caller can drop the mark.
 */
package org.evvatix.pbc.entities;

import static org.lwjgl.opengl.GL11.*;

import org.evvatix.pbc.main.PBCMain;
import org.evvatix.pbc.main.SpriteHandler;
import org.evvatix.renderEngine.core.gl.OpenGLWorker;

public class ScratchMark {

	private double[] position = new double[] { Math.random() * PBCMain.main.getOptions().getBody().getValue("screen_width").getFloatValue(),
			Math.random() * PBCMain.main.getOptions().getBody().getValue("screen_height").getFloatValue() };

	private float dir, timer;

	public ScratchMark() {
		dir = (float) (Math.random() * 180.0);
	}

	public boolean render() {
		// Alpha is 1 − timer / (framerate × 3); at framerate 60 it is 0.5 on the 91st call, when
		// timer is 90.
		glColor4f(1.0f, 1.0f, 1.0f, 1.0f - timer / (PBCMain.main.getOptions().getBody().getValue("framerate").getFloatValue() * 3.0f));
		glTranslatef((float) position[0], (float) position[1], 0.0f);
		glRotatef(dir, 0.0f, 0.0f, 1.0f);
		OpenGLWorker.render2d(SpriteHandler.TEXTURES.get("gui/scratch_0"), -128, -128, 512, 512);
		// Undoing the rotation and translation in reverse order leaves the caller's modelview
		// matrix as it was.
		glRotatef(-dir, 0.0f, 0.0f, 1.0f);
		glTranslatef((float) -position[0], (float) -position[1], 0.0f);
		glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		timer++;
		if (timer >= PBCMain.main.getOptions().getBody().getValue("framerate").getFloatValue() * 3) {
			return false;
		}
		return true;
	}
}
