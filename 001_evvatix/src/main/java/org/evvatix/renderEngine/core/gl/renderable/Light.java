package org.evvatix.renderEngine.core.gl.renderable;

import java.nio.FloatBuffer;

/**
 * A light as the shaders read it. The getters return the very buffers given to the constructor,
 * so a caller that rewrites one in place changes the light.
 */
public class Light {
	
	private FloatBuffer position;
	private FloatBuffer diffuse;
	private FloatBuffer specular;
	private FloatBuffer spotDir;
	private float spot;
	
	/**
	 * The two leading floats are not used: the game carries a light's strength in the fourth
	 * component of spotDir and its spot cut-off in the fourth component of position.
	 */
	public Light(float a, float b, FloatBuffer position, FloatBuffer diffuse, FloatBuffer specular, FloatBuffer spotDir) {
		this.position = position;
		this.diffuse = diffuse;
		this.specular = specular;
		this.spotDir = spotDir;
	}
	
	/**
	 * @param spot 1 for a spot light, 0 for a point light (sent to the shaders as a float).
	 */
	public Light setSpot(float spot) {
		this.spot = spot;
		return this;
	}
	
	public float isSpotLight() {return this.spot;}
	
	public FloatBuffer getPosition() {return this.position;}
	
	public FloatBuffer getDiffuse() {return this.diffuse;}
	
	public FloatBuffer getSpecular() {return this.specular;}
	
	public FloatBuffer getSpotDir() {return this.spotDir;}
}
