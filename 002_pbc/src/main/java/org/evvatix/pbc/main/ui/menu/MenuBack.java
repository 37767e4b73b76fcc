/*
 * Draws the menu's background room: it loads the menu room, keeps one projection matrix for it,
 * and each frame pulses the room's light before drawing the room in front of the camera.
 * buildProjectionMatrix must run before renderMenuRoom, because rendering loads whatever matrix id
 * is stored.
 */
package org.evvatix.pbc.main.ui.menu;

import java.io.File;

import org.lwjgl.opengl.GL11;
import org.evvatix.engine.core.Timer;
import org.evvatix.pbc.main.PBCMain;
import org.evvatix.pbc.rooms.Room;
import org.evvatix.renderEngine.core.gl.OpenGLWorker;

public class MenuBack {
	public static final float menuFov = 90F;
	public static final Room MENU_ROOM = new Room("menu_room", new File("rooms/menu_room.json"));
	private static int projectionMatrix;
	private static boolean lightFalling;
	private static float lightOff;
	private static float lightTick;
	private static Timer timer = new Timer(60F);

	public static void load(){
		try {
			MENU_ROOM.load();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void buildProjectionMatrix(int width, int height){
		// An id of 0 means no matrix has been registered yet; later calls, such as after a resize,
		// recompute into the existing matrix.
		if(projectionMatrix == 0)
			projectionMatrix = OpenGLWorker.addMatrix(OpenGLWorker.calculateProjectionMatrix((float)width/height, menuFov, 0.001F, 1F, null));
		else
			OpenGLWorker.setMatrix(projectionMatrix, OpenGLWorker.calculateProjectionMatrix((float)width/height, menuFov, 0.001F, 1F, OpenGLWorker.getMatrix(projectionMatrix)));
	}
	public static void loadGraphics(){
		MENU_ROOM.getRoomGraphics().loadRoomGraphics();
	}
	public static void renderMenuRoom(){
		if(timer.time()){
			// lightTick sweeps between 0 and 90 degrees by 90/framerate per timer tick, so at
			// framerate 60 each sweep takes 60 ticks; each time it reaches 0 a new amplitude in
			// [0, 1.5) is picked.
			if(lightTick >= 90F){
				lightFalling = true;
			}else if(lightTick <= 0F){
				lightFalling = false;
				lightOff = (float)Math.random()*1.5F;
			}
			if(lightFalling)
				lightTick -= 90F/PBCMain.main.getOptions().getBody().getValue("framerate").getFloatValue();
			else
				lightTick += 90F/PBCMain.main.getOptions().getBody().getValue("framerate").getFloatValue();
			// The fourth value becomes sin(lightTick)*lightOff+0.5, which ranges from 0.5 up to
			// 0.5+lightOff; flip readies the buffer for reading.
			MENU_ROOM.getAllLightsDirections().rewind().clear().put(new float[]{0f, 0f, 0f, (float)Math.sin(Math.toRadians(lightTick))*lightOff+0.5F}).flip();
		}
		GL11.glLoadIdentity();	
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadMatrix(OpenGLWorker.getMatrix(projectionMatrix));
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glDisable(GL11.GL_DEPTH_TEST);
		// This translation is undone after rendering, so the modelview matrix is left as it was.
		GL11.glTranslatef(0F, 0F, -0.4F);
		MENU_ROOM.render(false, Room.CURRENT_ROOM.getPlayerLight());
		GL11.glTranslatef(0F, 0F, 0.4F);
		GL11.glEnable(GL11.GL_DEPTH_TEST);
	}
}
