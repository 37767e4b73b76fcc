/*
 * Plays the startup splash by feeding a fade index to the "black" shader while it draws an engine
 * image and then a title image. Each tick of a 60-per-second timer advances one counter: preTick
 * waits first, mainTick then climbs while the engine image shows, the image switches to the title,
 * and mainTick falls back to zero before done is set. load must run before render because it
 * registers the shader and imports both textures; reset puts all counters back to the start.
 */
package org.evvatix.pbc.main;

import static org.lwjgl.opengl.GL11.GL_LINEAR;
import static org.lwjgl.opengl.GL11.GL_REPEAT;
import static org.evvatix.pbc.main.PBCMain.SHADERS;

import org.lwjgl.opengl.GL20;
import org.evvatix.engine.core.Timer;
import org.evvatix.renderEngine.core.gl.OpenGLWorker;
import org.evvatix.renderEngine.core.gl.Shader;
import org.evvatix.renderEngine.core.gl.texture.Texture;

public class Intro {

	private boolean done;

	public boolean isDone() {
		return done;
	}

	private int preTick, mainTick, mainTickMax = 20;
	private boolean tickWay;

	private Timer tickTimer = new Timer(60.0f);

	private PBCMain mainClass;

	private Texture engine, title;

	public Intro(PBCMain mainClass) {
		this.mainClass = mainClass;
	}

	public void render() {

		if (tickTimer.time()) {
			if (preTick > 60) {
				if (tickWay) {
					if (mainTick > 0) {
						mainTick--;
					} else {
						if (!done) {
							done = true;
						}
					}
				} else {
					// Counting goes as follows: preTick rises to 61, mainTick then rises to 21,
					// the next tick flips tickWay, 21 more ticks bring mainTick back to 0, and
					// done is set on the tick after that.
					if (mainTick > mainTickMax) {
						tickWay = true;
					} else {
						mainTick++;
					}
				}
			} else {
				preTick++;
			}
		}

		SHADERS.get("black").bind();

		GL20.glUniform1i(GL20.glGetUniformLocation(SHADERS.get("black").getId(), "texture"), 0);
		GL20.glUniform1f(GL20.glGetUniformLocation(SHADERS.get("black").getId(), "index"), mainTick);
		GL20.glUniform1f(GL20.glGetUniformLocation(SHADERS.get("black").getId(), "index_max"), mainTickMax);

		int width = mainClass.getOptions().getBody().getValue("screen_width").getIntegerValue();
		int height = mainClass.getOptions().getBody().getValue("screen_height").getIntegerValue();

		GL20.glUniform1f(GL20.glGetUniformLocation(SHADERS.get("black").getId(), "x_size"), width);
		GL20.glUniform1f(GL20.glGetUniformLocation(SHADERS.get("black").getId(), "y_size"), height);

		if (!tickWay) {
			// A width × width square is shifted up by half the height difference to centre it
			// vertically; for example, 1280 × 720 gives y = −280, so the image spans −280 to 1000.
			OpenGLWorker.render2d(engine, 0, (-((width - height) / 2)), width, width);
		} else {
			OpenGLWorker.render2d(title, 0, (-((width - height) / 2)), width, width);
		}

		SHADERS.get("black").release();

	}

	public void reset() {
		preTick = 0;
		mainTick = 0;
		tickWay = false;
		done = false;
	}

	public void load() {

		SHADERS.put("black", new Shader("overlay/black"));
		SHADERS.get("black").load();

		engine = new Texture();
		engine.importTexture(GL_REPEAT, GL_LINEAR, GL_LINEAR, 1.0f, 1.0f, 1.0f, 1.0f, "img/backgrounds/intro_engine.png");
		title = new Texture();
		title.importTexture(GL_REPEAT, GL_LINEAR, GL_LINEAR, 1.0f, 1.0f, 1.0f, 1.0f, "img/backgrounds/intro_title.png");

	}
}
