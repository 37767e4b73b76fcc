/*
 * Holds one shared name-to-simulator registry, filled by add().
 */
package org.evvatix.pbc.particlesim;

import java.util.HashMap;

import org.evvatix.renderEngine.core.particles.ParticleSimulationComponent;

public class ParticleSimulators {

    public static final HashMap<String, ParticleSimulationComponent> PARTICLE_SIMULATORS = new HashMap<String, ParticleSimulationComponent>();
    
    /**
     * Lookups find nothing until this runs; calling it again replaces both entries with new
     * instances.
     */
    public static void add() {
        PARTICLE_SIMULATORS.put("SmokeSim", new SmokeSim());
        PARTICLE_SIMULATORS.put("FireSim", new FireSim());
    }
    
}
