/*
 * Keeps one static weapon pose that follows the camera. simulate reads the current camera yaw,
 * pitch and position and compares them with the values saved on the previous call. From the
 * difference it nudges a small positional bob and two tilt angles, then rebuilds a 4x4 weapon
 * matrix and a float buffer copy of it. reset must run first to load an identity matrix and
 * capture the camera. preRender uses the matrix to place particles and the player light and
 * renders the equipped weapon into a screen-sized texture, which renderOverlay then draws over the
 * screen.
 */
package org.evvatix.pbc.player;

import java.nio.FloatBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.evvatix.engine.core.MathAddons;
import org.evvatix.engine.core.Timer;
import org.evvatix.engine.core.file.json.JSONObject;
import org.evvatix.engine.core.file.json.JSONReader;
import org.evvatix.pbc.main.PBCMain;
import org.evvatix.pbc.main.Particles;
import org.evvatix.pbc.particlesim.ParticleSimulators;
import org.evvatix.pbc.player.item.Weapon;
import org.evvatix.pbc.player.item.WeaponType;
import org.evvatix.pbc.rooms.Room;
import org.evvatix.renderEngine.core.gl.OpenGLWorker;
import org.evvatix.renderEngine.core.gl.TextureHandler;
import org.evvatix.renderEngine.core.gl.texture.Texture;
import org.evvatix.renderEngine.core.particles.Particle;

/**
 * Root class for simulation of the weapon.
 *
 */
public class WeaponStatic {
	
	/**
	 * Fixed hold position of the weapon, added to the bob offsets in the translation slots of the
	 * first two matrix rows.
	 */
	public static final float WEAPON_HOLD_OFFSET_X = 0.03f;
	public static final float WEAPON_HOLD_OFFSET_Y = -0.04f;
	
	/**
	 * Half-width of the band in which camera movement shifts the bob offsets freely, and the base
	 * of the per-call return step WEAPON_MOVE_OFFSET/(framerate/2), about 0.000267 at a framerate
	 * of 60.
	 */
	public static final float WEAPON_MOVE_OFFSET = 0.008f;
	
	/**
	 * reset puts xAxis here. For ranged weapons, universalRotationOffset then lowers it by
	 * 90/(framerate/2) per call, which is 3 degrees at 60.
	 */
	public static final float WEAPON_START_ROTATION_OFFSET = 90f;	//starting rotation of the x axis in degrees
	
	/**
	 * Limit in degrees for the tilt angles: inside plus or minus this value camera turns move them
	 * freely, and outside it only turns that bring them back are applied.
	 */
	public static final float RANGEWEAPON_ROTATION_OFFSET = 10f;
	
	/**
	 * Set while the weapon_action key is still held after it toggled the light, so one press
	 * toggles only once; cleared when the key is released.
	 */
	private static boolean actionLock = false;
	
	/**
	 * Tilt angles in degrees: xAxis follows pitch and yAxis follows yaw, and both feed the cos and
	 * sin terms of weaponMatrix.
	 */
	private static double xAxis, yAxis;
	
	/**
	 * Gates particle spawning in preRender; a batch is spawned only on calls where it reports
	 * true.
	 */
	private static Timer particlesTimer = new Timer(60f);
	
	private static Texture weaponTexture;
	
	/**
	 * Float copy of weaponMatrix written row after row, refilled and flipped for reading at the
	 * end of each simulate.
	 */
	private static FloatBuffer weaponMatrixBuffer = BufferUtils.createFloatBuffer(16);
	/**
	 * Normalized direction from simulate; it is replaced with a new array on each call.
	 */
	private static double[] directionVector = new double[3];
	/**
	 * Camera yaw and pitch from the previous simulate or reset, used to detect turning.
	 */
	private static double[] camLastRot = new double[2];
	private static double[] camLastPos = new double[3];
	/**
	 * Bob offsets per axis, which ease back to zero when the camera stops moving on that axis.
	 */
	private static double[] pos = new double[3];
	/**
	 * Each row holds rotation terms in its first three columns and a translation term in its last.
	 */
	private static double[][] weaponMatrix = new double[4][4];
	
	public static FloatBuffer getWeaponMatrixBuffer(){
		return weaponMatrixBuffer;
	}
	
	/**
	 * Appends w = 1 so the translation column applies, then passes the point through weaponMatrix
	 * and then the inverse model view translation from PBCMain; all four components are returned.
	 */
	public static double[] getTranslatedPoint(double[] point){
		double[] p = new double[]{point[0], point[1], point[2], 1};
		p = MathAddons.vmMultiplication(MathAddons.vmMultiplication(p, weaponMatrix), PBCMain.main.getModelViewMatrixTranslationInv());
		return p;
	}
	
	/**
	 * Uses the same chain as getTranslatedPoint but with w = 0, so the weapon translation does not
	 * shift the vector; only the first three components are normalized and returned.
	 */
	public static double[] getTranslatedDirection(double[] direction){
		double[] d = new double[]{direction[0], direction[1], direction[2], 0};
		d = MathAddons.vmMultiplication(MathAddons.vmMultiplication(d, weaponMatrix), PBCMain.main.getModelViewMatrixTranslationInv());
		return MathAddons.normalize(new double[]{d[0], d[1], d[2]});
	}
	
	/**
	 * Returns the array built by the last simulate. A later simulate assigns a new array, so a
	 * reference held by a caller does not update.
	 */
	public static double[] getWeaponDirectionVector(){
		return directionVector;
	}
	
	/**
	 * Returns the shared matrix itself: simulate overwrites its rows in place, while reset
	 * replaces the whole array.
	 */
	public static double[][] getWeaponMatrix(){
		return weaponMatrix;
	}
	
	/**
	 * Restores identity, zero bob and the start tilt, and records the current camera so the next
	 * simulate computes zero deltas instead of a jump from stale values.
	 */
	public static void reset(){
		weaponMatrix = new double[4][4];
		weaponMatrix[0] = new double[]{1, 0, 0, 0};
		
		weaponMatrix[1] = new double[]{0, 1, 0, 0};
		
		weaponMatrix[2] = new double[]{0, 0, 1, 0};
		
		weaponMatrix[3] = new double[]{0, 0, 0, 1};
		
		pos = new double[]{0, 0, 0};
		
		// Index 0 is yaw and index 1 is pitch, the same order simulate uses.
		camLastRot = new double[]{PBCMain.main.getMoveHandler().getCamera().getCameraRotationVariables("yaw"), PBCMain.main.getMoveHandler().getCamera().getCameraRotationVariables("pitch")};
		
		// x and z come from the player's cam-space coordinates and y comes from the camera,
		// matching simulate.
		camLastPos = new double[]{PBCMain.main.getMoveHandler().getPlayerCamSpaceCoords(0), PBCMain.main.getMoveHandler().getCamera().getCameraCords('y'), PBCMain.main.getMoveHandler().getPlayerCamSpaceCoords(2)};
		
		xAxis = WEAPON_START_ROTATION_OFFSET;
		yAxis = 0;
	}
	
	/**
	 * Affects only ranged weapons. While xAxis is outside plus or minus 10 + 10/(framerate/4), it
	 * steps toward that band by 90/(framerate/2). At 60 the band edge is about 10.67 and the step
	 * is 3, so from the start of 90 it takes 27 calls to reach 9.
	 */
	private static void universalRotationOffset(double[] camRot, double[] camPos, String weaponType, JSONReader options){
		if (weaponType.equals("ranged")){
			if (xAxis > RANGEWEAPON_ROTATION_OFFSET + RANGEWEAPON_ROTATION_OFFSET/(options.getBody().getValue("framerate").getFloatValue()/4f)){
				xAxis -= WEAPON_START_ROTATION_OFFSET/(options.getBody().getValue("framerate").getFloatValue()/2f);
			}else if (xAxis < -(RANGEWEAPON_ROTATION_OFFSET + RANGEWEAPON_ROTATION_OFFSET/(options.getBody().getValue("framerate").getFloatValue()/4f))){
				xAxis += WEAPON_START_ROTATION_OFFSET/(options.getBody().getValue("framerate").getFloatValue()/2f);
			}
		}
	}
	
	/**
	 * Updates each bob offset from the camera's movement since the last call. When an axis moved,
	 * the offset gains 2*WEAPON_MOVE_OFFSET times the move distance. Once the offset is at or
	 * beyond plus or minus WEAPON_MOVE_OFFSET, only moves opposite to its sign are added. When the
	 * axis did not move, the offset steps toward zero.
	 */
	private static void universalMoveOffset(double[] camRot, double[] camPos, JSONReader options){
		if (camPos[0] != camLastPos[0]){
			// Direction of the move as +1 or -1; this branch runs only when the delta is nonzero,
			// so the division has a nonzero divisor.
			double moveOff = (camPos[0]-camLastPos[0])/Math.abs((camPos[0]-camLastPos[0]));
			if (pos[0] < WEAPON_MOVE_OFFSET && pos[0] > -WEAPON_MOVE_OFFSET){
				// For example, a move of 0.5 units adds 0.008, taking an offset of 0 to the band
				// edge.
				pos[0] +=  WEAPON_MOVE_OFFSET * 2 * (camPos[0]-camLastPos[0]);
			}else{
				// Adds only when the move direction is the opposite of the offset's sign as given
				// by safeDivision, so outside the band only moves that push the offset back toward
				// zero are applied.
				if (moveOff == -MathAddons.safeDivision(pos[0], Math.abs(pos[0]))){
					pos[0] += WEAPON_MOVE_OFFSET * 2 * (camPos[0]-camLastPos[0]);
				}
			}
		}else{
			// Eases toward zero by WEAPON_MOVE_OFFSET/(framerate/2) per call. A remainder smaller
			// than one step is set to zero, so the offset stops at zero instead of stepping past
			// it.
			if (pos[0] > 0){
				if (pos[0] < WEAPON_MOVE_OFFSET/(options.getBody().getValue("framerate").getFloatValue()/2f)){
					pos[0] = 0;
				}else{
					pos[0] -= WEAPON_MOVE_OFFSET/(options.getBody().getValue("framerate").getFloatValue()/2f);
				}
			}else{
				if (pos[0] < 0){
					if (pos[0] > -(WEAPON_MOVE_OFFSET/(options.getBody().getValue("framerate").getFloatValue()/2f))){
						pos[0] = 0;
					}else{
						pos[0] += WEAPON_MOVE_OFFSET/(options.getBody().getValue("framerate").getFloatValue()/2f);
					}
				}
			}
		}
		
		// The vertical offset follows the same rules, driven by the camera's y coordinate.
		if (camPos[1] != camLastPos[1]){
			double moveOff = (camPos[1]-camLastPos[1])/Math.abs((camPos[1]-camLastPos[1]));
			if (pos[1] < WEAPON_MOVE_OFFSET && pos[1] > -WEAPON_MOVE_OFFSET){
				pos[1] += WEAPON_MOVE_OFFSET * 2 * (camPos[1]-camLastPos[1]);
			}else{
				if (moveOff == -MathAddons.safeDivision(pos[1], Math.abs(pos[1]))){
					pos[1] += WEAPON_MOVE_OFFSET * 2 * (camPos[1]-camLastPos[1]);
				}
			}
		}else{
			if (pos[1] > 0){
				if (pos[1] < WEAPON_MOVE_OFFSET/(options.getBody().getValue("framerate").getFloatValue()/2f)){
					pos[1] = 0;
				}else{
					pos[1] -= WEAPON_MOVE_OFFSET/(options.getBody().getValue("framerate").getFloatValue()/2f);
				}
			}else{
				if (pos[1] < 0){
					if (pos[1] > -(WEAPON_MOVE_OFFSET/(options.getBody().getValue("framerate").getFloatValue()/2f))){
						pos[1] = 0;
					}else{
						pos[1] += WEAPON_MOVE_OFFSET/(options.getBody().getValue("framerate").getFloatValue()/2f);
					}
				}
			}
		}
		
		if (camPos[1] != camLastPos[1]){
			double moveOff = (camPos[1]-camLastPos[1])/Math.abs((camPos[1]-camLastPos[1]));
			if (pos[1] < WEAPON_MOVE_OFFSET && pos[1] > -WEAPON_MOVE_OFFSET){
				pos[1] += WEAPON_MOVE_OFFSET * 2 * (camPos[1]-camLastPos[1]);
			}else{
				if (moveOff == -MathAddons.safeDivision(pos[1], Math.abs(pos[1]))){
					pos[1] += WEAPON_MOVE_OFFSET * 2 * (camPos[1]-camLastPos[1]);
				}
			}
		}else{
			if (pos[1] > 0){
				if (pos[1] < WEAPON_MOVE_OFFSET/(options.getBody().getValue("framerate").getFloatValue()/2f)){
					pos[1] = 0;
				}else{
					pos[1] -= WEAPON_MOVE_OFFSET/(options.getBody().getValue("framerate").getFloatValue()/2f);
				}
			}else{
				if (pos[1] < 0){
					if (pos[1] > -(WEAPON_MOVE_OFFSET/(options.getBody().getValue("framerate").getFloatValue()/2f))){
						pos[1] = 0;
					}else{
						pos[1] += WEAPON_MOVE_OFFSET/(options.getBody().getValue("framerate").getFloatValue()/2f);
					}
				}
			}
		}
		
		// The depth offset follows the same rules with the z coordinate; its value lands in the
		// last column of the third matrix row.
		if (camPos[2] != camLastPos[2]){
			double moveOff = (camPos[2]-camLastPos[2])/Math.abs((camPos[2]-camLastPos[2]));
			if (pos[2] < WEAPON_MOVE_OFFSET && pos[2] > -WEAPON_MOVE_OFFSET){
				pos[2] += WEAPON_MOVE_OFFSET * 2 * (camPos[2]-camLastPos[2]);
			}else{
				if (moveOff == -MathAddons.safeDivision(pos[2], Math.abs(pos[2]))){
					pos[2] += WEAPON_MOVE_OFFSET * 2 * (camPos[2]-camLastPos[2]);
				}
			}
		}else{
			if (pos[2] > 0){
				if (pos[2] < WEAPON_MOVE_OFFSET/(options.getBody().getValue("framerate").getFloatValue()/2f)){
					pos[2] = 0;
				}else{
					pos[2] -= WEAPON_MOVE_OFFSET/(options.getBody().getValue("framerate").getFloatValue()/2f);
				}
			}else{
				if (pos[2] < 0){
					if (pos[2] > -(WEAPON_MOVE_OFFSET/(options.getBody().getValue("framerate").getFloatValue()/2f))){
						pos[2] = 0;
					}else{
						pos[2] += WEAPON_MOVE_OFFSET/(options.getBody().getValue("framerate").getFloatValue()/2f);
					}
				}
			}
		}
	}
	
	/**
	 * A yaw change moves yAxis and a pitch change moves xAxis by minus one eighth of the change,
	 * freely inside plus or minus RANGEWEAPON_ROTATION_OFFSET. Outside that band a change applies
	 * only when its sign matches the angle's sign, and because it is subtracted this turns the
	 * angle back. With no change, the angle eases to zero by 10/(framerate/4) per call, about 0.67
	 * degrees at 60.
	 */
	private static void rangedRotationOffset(double[] camRot, double[] camPos, JSONReader options){
		if (camRot[0] != camLastRot[0]){
			if (yAxis < RANGEWEAPON_ROTATION_OFFSET && yAxis > -RANGEWEAPON_ROTATION_OFFSET){
				// For example, a yaw increase of 16 degrees lowers yAxis by 2.
				yAxis -= (camRot[0]-camLastRot[0])/8;
			}else{
				if (MathAddons.safeDivision(camRot[0]-camLastRot[0], Math.abs(camRot[0]-camLastRot[0])) == MathAddons.safeDivision(yAxis, Math.abs(yAxis))){
					yAxis -= (camRot[0]-camLastRot[0])/8;
				}
			}
		}else{
			if (yAxis > 0){
				if (yAxis < RANGEWEAPON_ROTATION_OFFSET/(options.getBody().getValue("framerate").getFloatValue()/4f)){
					yAxis = 0;
				}else{
					yAxis -= RANGEWEAPON_ROTATION_OFFSET/(options.getBody().getValue("framerate").getFloatValue()/4f);
				}
			}else{
				if (yAxis < 0){
					if (yAxis > -(RANGEWEAPON_ROTATION_OFFSET/(options.getBody().getValue("framerate").getFloatValue()/4f))){
						yAxis = 0;
					}else{
						yAxis += RANGEWEAPON_ROTATION_OFFSET/(options.getBody().getValue("framerate").getFloatValue()/4f);
					}
				}
			}
		}
		// Pitch drives xAxis by the same rules. With no pitch change, xAxis is eased toward zero
		// here after universalRotationOffset has already stepped it in the same call.
		if (camRot[1] != camLastRot[1]){
			if (xAxis < RANGEWEAPON_ROTATION_OFFSET && xAxis > -RANGEWEAPON_ROTATION_OFFSET){
				xAxis -= (camRot[1]-camLastRot[1])/8;
			}else{
				if (MathAddons.safeDivision(camRot[1]-camLastRot[1], Math.abs(camRot[1]-camLastRot[1])) == MathAddons.safeDivision(xAxis, Math.abs(xAxis))){
					xAxis -= (camRot[1]-camLastRot[1])/8;
				}
			}
		}else{
			if (xAxis > 0){
				if (xAxis < RANGEWEAPON_ROTATION_OFFSET/(options.getBody().getValue("framerate").getFloatValue()/4f)){
					xAxis = 0;
				}else{
					xAxis -= RANGEWEAPON_ROTATION_OFFSET/(options.getBody().getValue("framerate").getFloatValue()/4f);
				}
			}else{
				if (xAxis < 0){
					if (xAxis > -(RANGEWEAPON_ROTATION_OFFSET/(options.getBody().getValue("framerate").getFloatValue()/4f))){
						xAxis = 0;
					}else{
						xAxis += RANGEWEAPON_ROTATION_OFFSET/(options.getBody().getValue("framerate").getFloatValue()/4f);
					}
				}
			}
		}
	}
	
	/**
	 * Must run once per frame before anything reads the matrix, the buffer or translated points.
	 * The offsets are updated against the previous camera state, then the matrix is rebuilt from
	 * them. The current camera is saved as the previous state only at the end.
	 */
	public static void simulate(String weaponType){
		JSONReader options = PBCMain.main.getOptions();
		double[] camRot = new double[]{PBCMain.main.getMoveHandler().getCamera().getCameraRotationVariables("yaw"), PBCMain.main.getMoveHandler().getCamera().getCameraRotationVariables("pitch")};
		double[] camPos = new double[]{PBCMain.main.getMoveHandler().getPlayerCamSpaceCoords(0), PBCMain.main.getMoveHandler().getCamera().getCameraCords('y'), PBCMain.main.getMoveHandler().getPlayerCamSpaceCoords(2)};
		
		universalMoveOffset(camRot, camPos, options);
		universalRotationOffset(camRot, camPos, weaponType, options);
		// Any weapon type other than ranged keeps the tilt angles left by reset, so its xAxis
		// stays at 90.
		if (weaponType.equals("ranged")){
			rangedRotationOffset(camRot, camPos, options);
		}
		
		// Built from the cos and sin of yAxis and xAxis with hold offset plus bob in the last
		// column; with both angles and all bob at zero, the rotation part is identity.
		weaponMatrix[0] = new double[]{Math.cos(Math.toRadians(yAxis)), 0, -Math.sin(Math.toRadians(yAxis)), pos[0] + WEAPON_HOLD_OFFSET_X};
		
		weaponMatrix[1] = new double[]{0, Math.cos(Math.toRadians(xAxis)), Math.sin(Math.toRadians(xAxis)), pos[1] + WEAPON_HOLD_OFFSET_Y};
		
		weaponMatrix[2] = new double[]{Math.sin(Math.toRadians(yAxis)), -Math.sin(Math.toRadians(xAxis)), Math.cos(Math.toRadians(yAxis))*Math.cos(Math.toRadians(xAxis)), (float)pos[2]};
		
		weaponMatrix[3] = new double[]{0, 0, 0, 1};
		
		// The zero fourth component keeps the translation column out of the first three results,
		// so only the rotation part turns the diagonal (1,1,1).
		double[] dirVec = MathAddons.vmMultiplication(new double[]{1, 1, 1, 0}, weaponMatrix);
		directionVector = MathAddons.normalize(new double[]{dirVec[0], dirVec[1], dirVec[2]});
		
		dirVec = null;
		
		// clear resets the position, the loop writes rows in order, and flip sets the limit to 16
		// so readers get exactly the matrix.
		weaponMatrixBuffer.clear();
		for (int y = 0; y < 4; y++){
			for (int x = 0; x < 4; x++){
				weaponMatrixBuffer.put((float)weaponMatrix[y][x]);
			}
		}
		weaponMatrixBuffer.flip();
		
		// camRot and camPos are built fresh on each call, so keeping the references needs no copy.
		camLastRot = camRot;
		camLastPos = camPos;
	}

	/**
	 * Does nothing until preRender has created a texture with a nonzero id. Otherwise it deletes
	 * the GL texture and replaces it with a new RGBA one sized from the current screen_width and
	 * screen_height options.
	 */
	public static void rebuildWeaponTexture() {
		if (weaponTexture != null && weaponTexture.getTextureId() != 0){
			GL11.glDeleteTextures(weaponTexture.getTextureId());
			weaponTexture.setTextureId(TextureHandler.createRGBATexture(PBCMain.main.getOptions().getBody().getValue("screen_width").getIntegerValue(), PBCMain.main.getOptions().getBody().getValue("screen_height").getIntegerValue()));
		}
	}
	
	//updates the light
	public static void updateLight(Weapon weapon) {
		JSONObject light = ((WeaponType)weapon.getItemType()).getJSON().getBody().getObject("weapon_spec").getObject("light");
		// Position and direction start at zero, with spot_cutoff and strength packed into their
		// fourth slots; preRender later fills in real coordinates using the same layout.
		float[] position = new float[]{0, 0, 0, light.getValue("spot_cutoff").getFloatValue()};
		float[] diffuse = new float[]{light.getObject("diffuse").getValue("r").getFloatValue(), light.getObject("diffuse").getValue("g").getFloatValue(), light.getObject("diffuse").getValue("b").getFloatValue(), 1};
		float[] specular = new float[]{light.getObject("specular").getValue("r").getFloatValue(), light.getObject("specular").getValue("g").getFloatValue(), light.getObject("specular").getValue("b").getFloatValue(), 1};
		float[] direction = new float[]{0, 0, 0, light.getValue("strength").getFloatValue()};
		// The spot_light flag is passed as 1 or 0.
		Room.CURRENT_ROOM.setPlayerLight(light.getValue("spot_light").getBooleanValue()?1:0, position, diffuse, specular, direction);
		Room.CURRENT_ROOM.setPlayerLightActive(light.getValue("active").getBooleanValue());
		
		position = diffuse = specular = direction = null;
	}
	
	//spawns the weapon effects(like particles)
	public static void preRender(Weapon weapon){
		// Particles are optional in the weapon spec, and only their constant group is used.
		if(((WeaponType)weapon.getItemType()).getJSON().getBody().getObject("weapon_spec").getObject("particles") != null) {
			JSONObject particles = ((WeaponType)weapon.getItemType()).getJSON().getBody().getObject("weapon_spec").getObject("particles").getObject("constant");
			// On each call where the timer fires, particle_spawn_amount particles are spawned.
			if (particlesTimer.time()){
				for (int i = 0; i < particles.getValue("particle_spawn_amount").getIntegerValue(); i++){
					// Lifetime is the average plus a random part within half of
					// particle_lifetime_offset, truncated to int: an average of 100 and an offset
					// of 20 give 90 to 109.
					Particle particle = new Particle(particles.getValue("particle_avrage_lifetime").getIntegerValue() + (int)((Math.random()-0.5)*particles.getValue("particle_lifetime_offset").getIntegerValue()), particles.getValue("particle_tex_update_time").getIntegerValue(), 1f, ParticleSimulators.PARTICLE_SIMULATORS.get(particles.getValue("particle_simulation_component").getStringValue()));
					JSONObject pos = particles.getObject("spawn_position");
					// The spawn point is jittered by up to half of offset on each axis, then
					// carried through the weapon matrix so particles appear relative to the held
					// weapon.
					double[] position = getTranslatedPoint(MathAddons.vvAddition(new double[]{pos.getValue("x").getFloatValue(), pos.getValue("y").getFloatValue(), pos.getValue("z").getFloatValue(), 1}, new double[]{(Math.random()-0.5)*pos.getValue("offset").getFloatValue(), (Math.random()-0.5)*pos.getValue("offset").getFloatValue(), (Math.random()-0.5)*pos.getValue("offset").getFloatValue(), 0}));
					particle.setPosition(new float[]{(float)position[0], (float)position[1], (float)position[2]});
					position = null;
					// Each particle is added to the 3D particle system named by particle_system.
					Particles.PARTICLE_SYSTEMS_3D.get(particles.getValue("particle_system").getStringValue()).getParticleList().add(particle);
				}
			}
		}
		// The light toggle and placement run only when the weapon spec marks its light active.
		JSONObject light = ((WeaponType)weapon.getItemType()).getJSON().getBody().getObject("weapon_spec").getObject("light");
		if (light.getValue("active").getBooleanValue()){
			// Edge-triggered toggle: the player light flips once when the weapon_action key goes
			// down, and actionLock blocks further flips until the key is released.
			if (!actionLock && Keyboard.isKeyDown(Keyboard.getKeyIndex(PBCMain.main.getOptions().getBody().getObject("key_bindings").getValue("weapon_action").getStringValue()))){
				if(Room.CURRENT_ROOM.isPlayerLightActive()){
					Room.CURRENT_ROOM.setPlayerLightActive(false);
				}else{
					Room.CURRENT_ROOM.setPlayerLightActive(true);
				}
				actionLock = true;
			}
			if (actionLock && !Keyboard.isKeyDown(Keyboard.getKeyIndex(PBCMain.main.getOptions().getBody().getObject("key_bindings").getValue("weapon_action").getStringValue()))){
				actionLock = false;
			}
			if (Room.CURRENT_ROOM.isPlayerLightActive()){
				if (light.getValue("spot_light").getBooleanValue()){
					// Spot lights also get their direction rotated by the weapon matrix, with
					// strength in the fourth slot.
					double[] dir = getTranslatedDirection(new double[]{light.getObject("light_direction").getValue("x").getFloatValue(), light.getObject("light_direction").getValue("y").getFloatValue(), light.getObject("light_direction").getValue("z").getFloatValue()});
					Room.CURRENT_ROOM.setPlayerLightDir(new double[]{dir[0], dir[1], dir[2], light.getValue("strength").getFloatValue()});
					dir = null;
				}
				// The light position is carried through the weapon matrix, with spot_cutoff in the
				// fourth slot as in updateLight.
				double[] pos = getTranslatedPoint(new double[]{light.getObject("light_position").getValue("x").getFloatValue(), light.getObject("light_position").getValue("y").getFloatValue(), light.getObject("light_position").getValue("z").getFloatValue()});
				Room.CURRENT_ROOM.setPlayerLightPos(new double[]{pos[0], pos[1], pos[2], light.getValue("spot_cutoff").getFloatValue()});
				pos = null;
			}
		}
		// The offscreen texture object and its GL texture are created on first use, sized from the
		// screen options.
		if (weaponTexture == null) weaponTexture = new Texture();
		if (weaponTexture.getTextureId() == 0){
			weaponTexture.setTextureId(TextureHandler.createRGBATexture(PBCMain.main.getOptions().getBody().getValue("screen_width").getIntegerValue(), PBCMain.main.getOptions().getBody().getValue("screen_height").getIntegerValue()));
		}
		((WeaponType)weapon.getItemType()).renderEquipped();
		// After renderEquipped draws the weapon, the view is copied into weaponTexture and the
		// display is cleared, so the weapon survives only in the texture that renderOverlay draws.
		OpenGLWorker.matrixViewCopy(weaponTexture.getTextureId(), PBCMain.main.getOptions().getBody().getValue("screen_width").getIntegerValue(), PBCMain.main.getOptions().getBody().getValue("screen_height").getIntegerValue());
		OpenGLWorker.clearDisplay();
	}

	//renders the weapon graphics
	public static void renderOverlay(Weapon weapon) {
		// Draws nothing until preRender has created the texture, or when no weapon is given.
		if (weaponTexture != null && weapon != null){
			PBCMain.SHADERS.get("overlay/clear_one").bind();
			
			// Points the shader's texture sampler at texture unit 0.
			GL20.glUniform1i(GL20.glGetUniformLocation(PBCMain.SHADERS.get("overlay/clear_one").getId(),"texture"), 0); 
			// Starting at y equal to screen_height with a negative height reverses the vertical
			// direction of the full-screen quad.
			OpenGLWorker.render2d(weaponTexture, 0, PBCMain.main.getOptions().getBody().getValue("screen_height").getIntegerValue(), PBCMain.main.getOptions().getBody().getValue("screen_width").getIntegerValue(), -PBCMain.main.getOptions().getBody().getValue("screen_height").getIntegerValue());
			PBCMain.SHADERS.get("overlay/clear_one").release();
		}
	}
}
