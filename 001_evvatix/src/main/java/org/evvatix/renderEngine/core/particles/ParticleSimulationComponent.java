package org.evvatix.renderEngine.core.particles;

/**
 * Moves and colours a particle; a particle system calls it once per particle on each tick.
 */
public interface ParticleSimulationComponent {
	public void simulateParticle(Particle particle);
}
