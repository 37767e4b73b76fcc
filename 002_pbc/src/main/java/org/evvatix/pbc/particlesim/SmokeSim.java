/*
 * Moves one smoke particle per call by the current room's gravity plus a small random jitter, then
 * gives it a fixed translucent grey.
 */
package org.evvatix.pbc.particlesim;

import org.evvatix.engine.core.MathAddons;
import org.evvatix.engine.core.file.json.JSONObject;
import org.evvatix.pbc.rooms.Room;
import org.evvatix.renderEngine.core.particles.Particle;
import org.evvatix.renderEngine.core.particles.ParticleSimulationComponent;

public class SmokeSim implements ParticleSimulationComponent {

    @Override
    public void simulateParticle(Particle particle) {
        float[] pos = particle.getPosition();

        // vector addition of gravity from room/simulation and some random vector times 0.0001f
        JSONObject gravity = Room.CURRENT_ROOM.getRoom().getJSON().getBody().getObject("gravity");
        // Gravity is read from the room JSON on every call and scaled by 0.01, so a gravity y of
        // -1 moves the particle 0.01 down per call.
        pos = MathAddons.vvAddition(pos, MathAddons.vnMultiplication(0.01f, new float[] {gravity.getValue("x").getFloatValue(), gravity.getValue("y").getFloatValue(), gravity.getValue("z").getFloatValue()}));
        pos = MathAddons.vvAddition(pos, MathAddons.vnMultiplication(0.0001f, MathAddons.normalize(new float[] {(float) Math.random() - 0.5f, (float) Math.random() - 0.5f, (float) Math.random() - 0.5f})));

        particle.setPosition(pos);
        // Smoke keeps the same colour for its whole life, unlike the age-based fire colour.
        particle.setColor(new float[] {0.2f, 0.2f, 0.2f, 0.4f});
    }

}
