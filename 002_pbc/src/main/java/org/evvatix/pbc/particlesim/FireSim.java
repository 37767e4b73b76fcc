/*
 * Drives one fire particle per call: it moves the particle up by a fixed step plus a small random
 * jitter, then recolours it so it fades as it ages.
 */
package org.evvatix.pbc.particlesim;

import org.evvatix.engine.core.MathAddons;
import org.evvatix.renderEngine.core.particles.Particle;
import org.evvatix.renderEngine.core.particles.ParticleSimulationComponent;

public class FireSim implements ParticleSimulationComponent {

    @Override
    public void simulateParticle(Particle particle) {
        float[] pos = particle.getPosition();

        // vector addition of base upwards vector and some random vector times 0.0001f
        pos = MathAddons.vvAddition(pos, MathAddons.vvAddition(new float[] {0f, 0.0003f, 0f}, MathAddons.vnMultiplication(0.0001f, MathAddons.normalize(new float[] {(float) Math.random() - 0.5f, (float) Math.random() - 0.5f, (float) Math.random() - 0.5f}))));

        particle.setPosition(pos);
        // lifeState/lifeTime is the life fraction, so green drops from 0.8 and alpha from 0.5 as
        // it rises; at a fraction of 0.5 the colour is (1, 0.3, 0, 0.25).
        particle.setColor(new float[] {1f, 0.8f - MathAddons.safeDivision(particle.getLifeState(), particle.getLifeTime()), 0f, 0.5f - MathAddons.safeDivision(particle.getLifeState(), particle.getLifeTime()) / 2.0f});
    }

}
