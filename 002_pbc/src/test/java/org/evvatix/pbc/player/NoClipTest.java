package org.evvatix.pbc.player;

import static org.evvatix.pbc.GameHarness.*;

import java.awt.event.KeyEvent;

import org.evvatix.pbc.main.PBCMain;
import org.evvatix.pbc.rooms.Room;
import org.evvatix.renderEngine.core.camera.StandardCamera;
import org.junit.BeforeClass;
import org.junit.Test;

/** The second argument, no-clip: the player flies through the room's walls. */
public class NoClipTest {
	
	@BeforeClass
	public static void startFlying() throws Exception {
		start("false", "true");
		newGame("Basement");
	}
	
	@Test
	public void walkingPassesTheWallSneakGoesDownJumpUp() {
		// The wall behind the first room's exit, along -z: the cellar's or the corridor's.
		double wall = Room.CURRENT_ROOM.getRoom().getName().equals("cellar") ? -1.48 : -1.98;
		StandardCamera cam = PBCMain.main.getMoveHandler().getCamera();
		waitFor("the player before the wall", () -> {
			cam.teleport(-0.5, -0.1, -(wall + 0.1));
			cam.setRotation(0, 0, 0);
			sleep(600);
			return Math.abs(cam.getCameraCords('z') + wall + 0.1) < 1e-3 && cam.getCameraRotationVariables("yaw") == 0;
		});
		press(KeyEvent.VK_W, "W", () -> -cam.getCameraCords('z') < wall - 0.05);
		double y = -cam.getCameraCords('y');
		press(KeyEvent.VK_SHIFT, "LSHIFT", () -> -cam.getCameraCords('y') < y - 0.03);
		press(KeyEvent.VK_SPACE, "SPACE", () -> -cam.getCameraCords('y') > y + 0.03);
		// Far from every triangle of the room the player flies all the same.
		waitFor("the player far outside", () -> {
			cam.teleport(-50, -50, -50);
			sleep(600);
			return Math.abs(cam.getCameraCords('z') + 50) < 1e-3;
		});
		press(KeyEvent.VK_W, "W", () -> -cam.getCameraCords('z') < 49.95);
	}
}
