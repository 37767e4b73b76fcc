package org.evvatix.renderEngine.core.particles;

/**
 * One particle of a particle system: position, colour (white and opaque until set) and age in
 * ticks of its system.
 */
public class Particle {
	
	private int lifeTime;
	private int texUpdateTime;
	private float size;
	private ParticleSimulationComponent simulation;
	private int lifeState;
	private float[] position = new float[3];
	private float[] color = {1f, 1f, 1f, 1f};
	
	/**
	 * @param lifeTime Ticks the particle lives.
	 * @param texUpdateTime Ticks each frame of the system's image is shown.
	 * @param size Scale of the system's quad size for this particle.
	 * @param simulation Called on each tick; null leaves the particle where it is.
	 */
	public Particle(int lifeTime, int texUpdateTime, float size, ParticleSimulationComponent simulation) {
		this.lifeTime = lifeTime;
		this.texUpdateTime = texUpdateTime;
		this.size = size;
		this.simulation = simulation;
	}
	
	public float[] getPosition() {return this.position;}
	
	public void setPosition(float[] position) {
		this.position = position;
	}
	
	float[] getColor() {return this.color;}
	
	/**
	 * @param color r, g, b, a.
	 */
	public void setColor(float[] color) {
		this.color = color;
	}
	
	/** @return The ticks lived so far. */
	public int getLifeState() {return this.lifeState;}
	
	public int getLifeTime() {return this.lifeTime;}
	
	int getTexUpdateTime() {return this.texUpdateTime;}
	
	float getSize() {return this.size;}
	
	/**
	 * One tick: simulates the particle, then ages it.
	 *
	 * @return Whether it has now lived past its life time.
	 */
	boolean update() {
		if(this.simulation != null) this.simulation.simulateParticle(this);
		this.lifeState++;
		return this.lifeState > this.lifeTime;
	}
}
