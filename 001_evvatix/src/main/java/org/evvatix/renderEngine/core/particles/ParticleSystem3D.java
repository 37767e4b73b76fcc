package org.evvatix.renderEngine.core.particles;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;
import org.evvatix.engine.core.Timer;
import org.evvatix.renderEngine.core.camera.StandardCamera;
import org.evvatix.renderEngine.core.gl.Shader;
import org.evvatix.renderEngine.core.gl.texture.Texture;

/**
 * Particles in the world, drawn as quads facing the camera. Each particle shows one frame of the
 * map: the image holds imageComponents frames side by side, and a particle shows frame
 * (lifeState / texUpdateTime) % imageComponents.
 */
public class ParticleSystem3D {
	
	private Shader shader;
	private Timer timer;
	private StandardCamera camera;
	private int imageComponents = 1;
	private Texture map;
	private float width, height;
	
	/** Written from other threads (projectiles, weapons) while the GL thread renders. */
	private List<Particle> particles = new CopyOnWriteArrayList<Particle>();
	
	public ParticleSystem3D(Shader shader, Timer timer, StandardCamera camera) {
		this.shader = shader;
		this.timer = timer;
		this.camera = camera;
	}
	
	/**
	 * @param imageComponents Frames side by side in the image.
	 */
	public void setMap(int imageComponents, Texture map) {
		this.imageComponents = imageComponents;
		this.map = map;
	}
	
	/** The size of a particle's quad in world units (scaled by the particle's size). */
	public void setVertexBufferInf(float width, float height) {
		this.width = width;
		this.height = height;
	}
	
	/** The live particles; safe to add to and clear from any thread. */
	public List<Particle> getParticleList() {return this.particles;}
	
	/**
	 * On a tick of the timer simulates and ages every particle and drops those past their life
	 * time; then draws them with the system's shader bound and the map on unit 0, each tinted by
	 * its colour through glColor4f. The modelview must hold the camera's view.
	 */
	public void render() {
		if(this.timer.time()) {
			// Iterates a snapshot; particles added meanwhile wait for the next tick.
			HashSet<Particle> dead = new HashSet<Particle>();
			for(Particle p : this.particles) {
				if(p.update()) dead.add(p);
			}
			if(!dead.isEmpty()) this.particles.removeAll(dead);
		}
		if(this.particles.isEmpty()) return;
		
		double yaw = Math.toRadians(this.camera.getCameraRotationVariables("yaw"));
		double pitch = Math.toRadians(this.camera.getCameraRotationVariables("pitch"));
		// The camera's right and up vectors, as in DepthSprite's face-camera mode.
		float[] right = {(float) Math.cos(yaw), 0, (float) Math.sin(yaw)};
		float[] up = {(float) (Math.sin(yaw) * Math.sin(pitch)), (float) Math.cos(pitch), (float) (-Math.cos(yaw) * Math.sin(pitch))};
		
		this.shader.bind();
		GL20.glUniform1i(GL20.glGetUniformLocation(this.shader.getId(), "texture"), 0);
		GL13.glActiveTexture(GL13.GL_TEXTURE0);
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, this.map.getTextureId());
		
		GL11.glBegin(GL11.GL_QUADS);
		for(Particle p : this.particles) {
			float[] pos = p.getPosition();
			float[] color = p.getColor();
			float hw = this.width * p.getSize() / 2f, hh = this.height * p.getSize() / 2f;
			int frame = p.getTexUpdateTime() > 0 ? (p.getLifeState() / p.getTexUpdateTime()) % this.imageComponents : 0;
			float u0 = (float) frame / this.imageComponents, u1 = (float) (frame + 1) / this.imageComponents;
			
			GL11.glColor4f(color[0], color[1], color[2], color[3]);
			// top-left, top-right, bottom-right, bottom-left; the image's top row is t = 0
			GL11.glTexCoord2f(u0, 0);
			vertex(pos, right, up, -hw, hh);
			GL11.glTexCoord2f(u1, 0);
			vertex(pos, right, up, hw, hh);
			GL11.glTexCoord2f(u1, 1);
			vertex(pos, right, up, hw, -hh);
			GL11.glTexCoord2f(u0, 1);
			vertex(pos, right, up, -hw, -hh);
		}
		GL11.glEnd();
		
		GL11.glColor4f(1f, 1f, 1f, 1f);
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
		this.shader.release();
	}
	
	private static void vertex(float[] pos, float[] right, float[] up, float r, float u) {
		GL11.glVertex3f(pos[0] + right[0] * r + up[0] * u, pos[1] + right[1] * r + up[1] * u, pos[2] + right[2] * r + up[2] * u);
	}
}
