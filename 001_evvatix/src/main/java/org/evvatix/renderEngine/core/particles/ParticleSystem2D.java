package org.evvatix.renderEngine.core.particles;

import org.evvatix.engine.core.Timer;
import org.evvatix.renderEngine.core.gl.Shader;
import org.evvatix.renderEngine.core.gl.texture.Texture;

/**
 * The settings of a screen-space particle system. Nothing draws these yet; the settings are
 * kept as given.
 */
public class ParticleSystem2D {
	
	private Shader shader;
	private Timer timer;
	private int imageComponents;
	private Texture map;
	private float width, height;
	
	public ParticleSystem2D(Shader shader, Timer timer) {
		this.shader = shader;
		this.timer = timer;
	}
	
	/**
	 * @param imageComponents Frames side by side in the image.
	 */
	public void setMap(int imageComponents, Texture map) {
		this.imageComponents = imageComponents;
		this.map = map;
	}
	
	/** The size of a particle's quad. */
	public void setVertexBufferInf(float width, float height) {
		this.width = width;
		this.height = height;
	}
}
