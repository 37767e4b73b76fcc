/*
 * Objects in a room that render with a camera and report player distance.
 */
package org.evvatix.pbc.rooms;

import org.evvatix.renderEngine.core.camera.StandardCamera;

public interface RoomObject {

	public void render(StandardCamera c);
	
	public double getLengthToPlayer();
	
}
