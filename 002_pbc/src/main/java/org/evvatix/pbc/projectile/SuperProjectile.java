/*
 * Defines the shared behaviour of a room projectile and keeps a static table of projectile
 * definitions loaded from JSON files under assets/projectiles. Each instance takes its speed,
 * health, damage, gravity, acceleration and particle settings from one of those readers.
 * updateProjectile is the per-tick step that moves the projectile and then, depending on
 * collisionMode, tests it against room entities, the room's collision triangles and the player.
 * The tests run in that order, and each hit lowers health until destroyed is set. It finally
 * refreshes the distance to the player and may spawn particles.
 */
package org.evvatix.pbc.projectile;

import java.io.File;
import java.util.HashMap;

import org.evvatix.engine.core.CoreFunctions;
import org.evvatix.engine.core.MathAddons;
import org.evvatix.engine.core.file.json.JSONObject;
import org.evvatix.engine.core.file.json.JSONReader;
import org.evvatix.pbc.col.CollisionAnswer;
import org.evvatix.pbc.col.MoveHandler;
import org.evvatix.pbc.entities.Entity;
import org.evvatix.pbc.main.PBCMain;
import org.evvatix.pbc.main.Particles;
import org.evvatix.pbc.main.ui.menu.GameOverScreen;
import org.evvatix.pbc.particlesim.ParticleSimulators;
import org.evvatix.pbc.rooms.CurrentRoom;
import org.evvatix.pbc.rooms.Room;
import org.evvatix.pbc.rooms.RoomObject;
import org.evvatix.renderEngine.core.particles.Particle;

public abstract class SuperProjectile implements RoomObject {
	
	/**
	 * Collision modes: room triangles are tested in all three modes, entities only in mode 1 and
	 * the player only in mode 0.
	 */
	public static final int COLLISION_ROOM_AND_PLAYER = 0;
	public static final int COLLISION_ROOM_AND_ENTITY = 1;
	public static final int COLLISION_ROOM = 2;
	/**
	 * Definitions keyed by the file path relative to assets/projectiles without the extension,
	 * filled by loadJSONs.
	 */
	public static final HashMap<String, JSONReader> PROJECTILE_TYPES = new HashMap<String, JSONReader>();

	protected boolean destroyed;
	/**
	 * accelerationTick starts at 0 and counts update ticks, read as 60 per second by the
	 * acceleration step.
	 */
	protected int health, accelerationTick, collisionMode;
	protected double distanceToPlayer;
	protected JSONReader json;
	/**
	 * startVelVector keeps the launch direction so acceleration always pushes along it, even after
	 * gravity has bent velVector.
	 */
	protected double[] position, rotation, lastPosition, velVector, startVelVector;
	
	public boolean isDestroyed() {
		return destroyed;
	}
	
	@Override
	public double getLengthToPlayer() {
		return distanceToPlayer;
	}
	
	public double getPosition(int index) {
		return position[index];
	}

	/**
	 * rotation[0] is taken as yaw and rotation[1] as pitch in degrees, giving the direction (sin
	 * yaw·cos pitch, sin pitch, cos yaw·cos pitch), which is a unit vector. For example, {0, 0}
	 * gives {0, 0, 1} and {90, 0} gives {1, 0, 0}. The direction is then scaled by the JSON
	 * "speed" to get the per-tick velocity.
	 */
	public SuperProjectile(int collisionMode, double[] position, double[] rotation, JSONReader json) {
		this.collisionMode = collisionMode;
		this.position = position;
		this.json = json;
		this.rotation = rotation;
		velVector = MathAddons.vnMultiplication(json.getBody().getValue("speed").getFloatValue(), new double[] {Math.sin(Math.toRadians(rotation[0])) * Math.cos(Math.toRadians(rotation[1])), Math.sin(Math.toRadians(rotation[1])), Math.cos(Math.toRadians(rotation[0])) * Math.cos(Math.toRadians(rotation[1]))});
		startVelVector = new double[] {Math.sin(Math.toRadians(rotation[0])) * Math.cos(Math.toRadians(rotation[1])), Math.sin(Math.toRadians(rotation[1])), Math.cos(Math.toRadians(rotation[0])) * Math.cos(Math.toRadians(rotation[1]))};
		health = json.getBody().getValue("health").getIntegerValue();
	}
	
	/**
	 * The direction is used as given, not normalized, so its length scales the starting speed. It
	 * is also kept by reference as startVelVector.
	 */
	public SuperProjectile(boolean vectorInsteadOfAngles, int collisionMode, double[] position, double[] direction, JSONReader json) {
		this.collisionMode = collisionMode;
		this.position = position;
		this.json = json;
		velVector = MathAddons.vnMultiplication(json.getBody().getValue("speed").getFloatValue(), direction);
		startVelVector = direction;
		health = json.getBody().getValue("health").getIntegerValue();
	}
	
	/**
	 * Walks a directory tree depth-first and builds each key from the accumulated path prefix. For
	 * example, enemy/ball.json becomes "enemy/ball". Any entry not ending in .json, other than
	 * .DS_store, is treated as a subdirectory.
	 */
	private static void loadFiles(String path, File f) throws Exception {
		String files[] = f.list();
		// Not a directory (e.g. a stray non-json file)
		if(files == null) return;
		READER_LOOP: for(int i = 0; i < files.length; i++) {
			if(files[i].endsWith(".json")) {
				File file = new File(f.getPath()+"/"+files[i]);
				JSONReader reader = new JSONReader();
				reader.read(0, file);
				// replace drops every ".json" in the name, not only the suffix.
				PROJECTILE_TYPES.put(path+files[i].replace(".json", ""), reader);
			}else {
				if(files[i].equals(".DS_store")) continue READER_LOOP;
				File file = new File(f.getPath()+"/"+files[i]);
				// The prefix grows by the folder name plus "/", which is how nested keys get their
				// path.
				loadFiles(path+files[i]+"/", file);
			}
		}
	}
	
	/**
	 * An exception stops the walk and is only printed, so definitions read before the failure stay
	 * in the map.
	 */
	public static void loadJSONs() {
		try {
			loadFiles("", new File("assets/projectiles"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Empty hook that subclasses can override; nothing in this class calls it.
	 */
	public void whenDestroyed() {}
	
	public void updateProjectile(double[] playerPos) {
		// The previous position must be copied before moving so that movement below is the exact
		// step taken this tick.
		lastPosition = position.clone();
		//Gravity
		if(json.getBody().getValue("affected_by_gravity").getFloatValue() != 0.0) {
			JSONObject gravityObject = Room.CURRENT_ROOM.getRoom().getJSON().getBody().getObject("gravity");
			double[] gravity = new double[] {gravityObject.getValue("x").getFloatValue(), gravityObject.getValue("y").getFloatValue(), gravityObject.getValue("z").getFloatValue()};
			gravity = MathAddons.vnMultiplication(json.getBody().getValue("affected_by_gravity").getFloatValue(), gravity);
			// Scales the room gravity with 60.0, the same tick rate used for acceleration timing,
			// before adding it to the velocity each tick.
			gravity = MathAddons.vnSafeDivision(60.0, gravity);
			velVector = MathAddons.vvAddition(velVector, gravity);
			gravity = null;
		}
		//Acceleration
		if(json.getBody().getValue("acceleration_time").getFloatValue() != 0.0) {
			// Timing counts from spawn. With acceleration_wait_time 0.5 and acceleration_time 2,
			// ticks 0–29 only wait and ticks 30–119 each add acceleration_speed along the launch
			// direction. After that the tick stops advancing and acceleration ends.
			if((accelerationTick/60f) < json.getBody().getValue("acceleration_wait_time").getFloatValue()) accelerationTick++; else {
				if((accelerationTick/60f) < json.getBody().getValue("acceleration_time").getFloatValue()) {
					velVector = MathAddons.vvAddition(velVector, MathAddons.vnMultiplication(json.getBody().getValue("acceleration_speed").getFloatValue(), MathAddons.normalize(startVelVector)));
					accelerationTick++;
				}
			}
		}
		position = MathAddons.vvAddition(position, velVector);
		double[] movement = MathAddons.vvSubtraction(position, lastPosition);
		double movementDist = MathAddons.length(movement);
		if(collisionMode == COLLISION_ROOM_AND_ENTITY) {
			// The entity list is copied to an array first. The loop bound takes the smaller of the
			// live size and the copy's length, so a list that shrinks during the pass cannot
			// overrun it.
			Entity[] entities = Room.CURRENT_ROOM.getEntities().toArray(new Entity[Room.CURRENT_ROOM.getEntities().size()]);
			ENTITY_LOOP: for(int i = 0; i < (Room.CURRENT_ROOM.getEntities().size() >= entities.length ? entities.length :  Room.CURRENT_ROOM.getEntities().size()); i++) {
				// Tests from the projectile raised by half the entity's height. Entities farther
				// than their larger of width and height are skipped before any triangle test.
				double length = MathAddons.length(MathAddons.vvSubtraction(entities[i].getPosition(), new double[] {position[0], position[1]+(entities[i].getHeight()/2.0), position[2]}));
				if(!(length <= Math.max(entities[i].getWidth(), entities[i].getHeight()))) continue ENTITY_LOOP;
				float[] mesh = entities[i].getVertices();
				float[] normals = entities[i].getNormals();
				// The sprite's quad of four corners is tested as the triangles 0, 1, 2 and 0, 2, 3.
				MESH_LOOP: for(int vertexIndex = 0; vertexIndex < 2; vertexIndex++) {
					double[][] triangle = new double[3][3];
					triangle[0] = new double[] {mesh[0], mesh[1], mesh[2]};
					triangle[1] = new double[] {mesh[3+vertexIndex*3], mesh[4+vertexIndex*3], mesh[5+vertexIndex*3]};
					triangle[2] = new double[] {mesh[6+vertexIndex*3], mesh[7+vertexIndex*3], mesh[8+vertexIndex*3]};
					double[][] normal = new double[3][3];
					normal[0] = new double[] {normals[0], normals[1], normals[2]};
					normal[1] = new double[] {normals[0], normals[1], normals[2]};
					normal[2] = new double[] {normals[0], normals[1], normals[2]};
					double[] pos = new double[] {position[0], position[1]+(entities[i].getHeight()/2.0), position[2]};
					// All three corner normals use the sprite's first normal, and the step length
					// serves as the thickness on every corner.
					CollisionAnswer answer = MoveHandler.collide(pos, movement, new double[] {movementDist, movementDist, movementDist}, normal, triangle);
					if(answer.collision) {
						health--;
						if(health <= 0) destroyed = true;
						// The damaged flag makes one entity take damage only once even if both
						// triangles report a hit. When damage returns true, the slot is cleared
						// and the mesh loop breaks, so the cleared entity is never touched again.
						if(!entities[i].isDamaged()) {
							if(entities[i].damage(json.getBody().getValue("damage").getFloatValue())) entities[i] = null;
							if(entities[i] == null) break MESH_LOOP;
							entities[i].setDamaged(true);
						}
					}
					triangle = null;
					normal = null;
					pos = null;
				}
				mesh = null;
				normals = null;
			}
			entities = null;
		}
		if(collisionMode == COLLISION_ROOM || collisionMode == COLLISION_ROOM_AND_ENTITY || collisionMode == COLLISION_ROOM_AND_PLAYER) {
			// The collision mesh is a flat list with nine values per triangle. Normals also use
			// nine per triangle and thicknesses three, all indexed with the same i.
			BLOCK_LOOP: for(int i = 0; i < (Room.CURRENT_ROOM.getRoom().getCollisionMesh().size()/9); i++) {
				double[][] triangle = new double[3][3];
				triangle[0] = new double[] {Room.CURRENT_ROOM.getRoom().getCollisionMesh().get((i * 9)), Room.CURRENT_ROOM.getRoom().getCollisionMesh().get((i * 9) + 1), Room.CURRENT_ROOM.getRoom().getCollisionMesh().get((i * 9) + 2)};
				triangle[1] = new double[] {Room.CURRENT_ROOM.getRoom().getCollisionMesh().get((i * 9) + 3), Room.CURRENT_ROOM.getRoom().getCollisionMesh().get((i * 9) + 4), Room.CURRENT_ROOM.getRoom().getCollisionMesh().get((i * 9) + 5)};
				triangle[2] = new double[] {Room.CURRENT_ROOM.getRoom().getCollisionMesh().get((i * 9) + 6), Room.CURRENT_ROOM.getRoom().getCollisionMesh().get((i * 9) + 7), Room.CURRENT_ROOM.getRoom().getCollisionMesh().get((i * 9) + 8)};
				double[][] collisionBox = new double[2][3];
				// Lower corner of the triangle's bounds, padded by the options' collision_offset.
				collisionBox[0] = new double[] {Math.min(Math.min(triangle[0][0], triangle[1][0]), Math.min(triangle[1][0], triangle[2][0])) - PBCMain.main.getOptions().getBody().getValue("collision_offset").getFloatValue(), Math.min(Math.min(triangle[0][1], triangle[1][1]), Math.min(triangle[1][1], triangle[2][1])) - PBCMain.main.getOptions().getBody().getValue("collision_offset").getFloatValue(), Math.min(Math.min(triangle[0][2], triangle[1][2]), Math.min(triangle[1][2], triangle[2][2])) - PBCMain.main.getOptions().getBody().getValue("collision_offset").getFloatValue()};
				double[] minOff = MathAddons.vvSubtraction(collisionBox[0], position);
				// Skips the triangle only when the position is below the padded minimum on every
				// axis. The check after it skips when the position is above the padded maximum on
				// every axis.
				if(!(Math.min(Math.min(minOff[0], minOff[1]), Math.min(minOff[2], minOff[1])) <= 0)) {
					minOff = null;
					continue BLOCK_LOOP;
				}
				minOff = null;
				collisionBox[1] = new double[] {Math.max(Math.max(triangle[0][0], triangle[1][0]), Math.max(triangle[1][0], triangle[2][0])) + PBCMain.main.getOptions().getBody().getValue("collision_offset").getFloatValue(), Math.max(Math.max(triangle[0][1], triangle[1][1]), Math.max(triangle[1][1], triangle[2][1])) + PBCMain.main.getOptions().getBody().getValue("collision_offset").getFloatValue(), Math.max(Math.max(triangle[0][2], triangle[1][2]), Math.max(triangle[1][2], triangle[2][2])) + PBCMain.main.getOptions().getBody().getValue("collision_offset").getFloatValue()};
				double[] maxOff = MathAddons.vvSubtraction(position, collisionBox[1]);
				if(!(Math.min(Math.min(maxOff[0], maxOff[1]), Math.min(maxOff[2], maxOff[1])) <= 0)) {
					maxOff = null;
					continue BLOCK_LOOP;
				}
				maxOff = null;
				collisionBox = null;
				double[][] normal = new double[3][3];
				normal[0] = MathAddons.normalize(new double[] {Room.CURRENT_ROOM.getRoom().getCollisionNormals().get(i * 9), Room.CURRENT_ROOM.getRoom().getCollisionNormals().get(i * 9 + 1), Room.CURRENT_ROOM.getRoom().getCollisionNormals().get(i * 9 + 2)});
				normal[1] = MathAddons.normalize(new double[] {Room.CURRENT_ROOM.getRoom().getCollisionNormals().get(i * 9 + 3), Room.CURRENT_ROOM.getRoom().getCollisionNormals().get(i * 9 + 4), Room.CURRENT_ROOM.getRoom().getCollisionNormals().get(i * 9 + 5)});
				normal[2] = MathAddons.normalize(new double[] {Room.CURRENT_ROOM.getRoom().getCollisionNormals().get(i * 9 + 6), Room.CURRENT_ROOM.getRoom().getCollisionNormals().get(i * 9 + 7), Room.CURRENT_ROOM.getRoom().getCollisionNormals().get(i * 9 + 8)});
				// A clone is passed so collide works on a copy of the position. The real position
				// is only changed by the push-back below.
				CollisionAnswer answer = MoveHandler.collide(position.clone(), movement, new double[] {Room.CURRENT_ROOM.getRoom().getCollisionThicknesses().get(i * 3), Room.CURRENT_ROOM.getRoom().getCollisionThicknesses().get(i * 3 + 1), Room.CURRENT_ROOM.getRoom().getCollisionThicknesses().get(i * 3 + 2)}, normal, triangle);
				if(answer.collision) {
					// Pushes the projectile back out along toPlateVec. explode_on_impact then
					// forces health to 0, so a single wall hit destroys it.
					position = MathAddons.vvSubtraction(position, answer.toPlateVec);
					health--;
					if(json.getBody().getValue("explode_on_impact").getBooleanValue()) health = 0;
					if(health <= 0) destroyed = true;
					if(json.getBody().getValue("blood_emitting").getBooleanValue()) {
						double[] plateVec = MathAddons.vnMultiplication(0.1, MathAddons.normalize(answer.plateVec));
						double[] plateVec2 = MathAddons.vnMultiplication(0.1, MathAddons.normalize(MathAddons.cross(MathAddons.normalize(plateVec), normal[answer.trianglePoint])));
						// Builds four corners of a blood quad: the hit point, plus plateVec, plus
						// plateVec and plateVec2, and plus plateVec2. Each side is 0.1 long along
						// the surface and its cross direction. Every corner is moved 0.001 against
						// toPlateVec so the decal sits just off the surface.
						double[] bloodVertex = CoreFunctions.toArray(new double[][] {MathAddons.vvAddition(position, MathAddons.vnMultiplication(-0.001, MathAddons.normalize(answer.toPlateVec))), MathAddons.vvAddition(MathAddons.vvAddition(position, plateVec), MathAddons.vnMultiplication(-0.001, MathAddons.normalize(answer.toPlateVec))), MathAddons.vvAddition(MathAddons.vvAddition(position, MathAddons.vvAddition(plateVec, plateVec2)), MathAddons.vnMultiplication(-0.001, MathAddons.normalize(answer.toPlateVec))), MathAddons.vvAddition(MathAddons.vvAddition(position, plateVec2), MathAddons.vnMultiplication(-0.001, MathAddons.normalize(answer.toPlateVec)))});
						plateVec = null;
						plateVec2 = null;
						Room.CURRENT_ROOM.getBlood().addBlood(bloodVertex);
						// Queues a blood graphics update for the room, so the renderer is not
						// changed from this method.
						Room.CURRENT_ROOM.getActionList().add(CurrentRoom.UPDATE_BLOOD_GRAPHICS);
						bloodVertex = null;
					}
					if(json.getBody().getValue("hole_emitting").getBooleanValue()) {
						
					}
				}
				normal = null;
			}
		}
		if(collisionMode == COLLISION_ROOM_AND_PLAYER) {
			// The player hit test is an axis-aligned box extending 0.05 on each side of playerPos.
			if(position[0] >= playerPos[0]-0.05 && position[0] <= playerPos[0]+0.05 && position[1] >= playerPos[1]-0.05 && position[1] <= playerPos[1]+0.05 &&position[2] >= playerPos[2]-0.05 && position[2] <= playerPos[2]+0.05) {
				health--;
				if(json.getBody().getValue("explode_on_impact").getBooleanValue()) health = 0;
				if(health <= 0) destroyed = true;
				// Only health is reduced; water and food are passed back unchanged.
				PBCMain.main.getPlayer().setPlayerLevels(PBCMain.main.getPlayer().getHealth() - json.getBody().getValue("damage").getFloatValue(), PBCMain.main.getPlayer().getWater(), PBCMain.main.getPlayer().getFood());
				if(PBCMain.main.getPlayer().getHealth() <= 0) {
					// At zero health the game-over text gets the room index minus one, the
					// gamemode's "length", the kill count and the "killed_by_entity" reason before
					// the state switches.
					GameOverScreen.gameOverScreen.setDeathText(Room.CURRENT_ROOM.getRoomIndex()-1, PBCMain.main.getGamemode().getJSON().getBody().getValue("length").getIntegerValue(), Entity.killedEntities, "killed_by_entity");
					PBCMain.main.setGameState(PBCMain.GAMESTATE_GAMEOVER);
				}
			}
		}
		movement = null;
		// Measured after all collision push-backs, so getLengthToPlayer reports this tick's final
		// position.
		distanceToPlayer = MathAddons.length(MathAddons.vvSubtraction(playerPos, position));
		if(json.getBody().getValue("particle_emitting").getBooleanValue()) for(int i = 0; i < json.getBody().getValue("particle_spawn_amount").getIntegerValue(); i++) {
			// Waits, yielding with sleep(0), while the room is rendering before adding each
			// particle to a particle list.
			while(Room.CURRENT_ROOM.isRendering()) {
				try {
					Thread.sleep(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The cast applies only to the random part, giving average − offset/2 up to average +
			// offset/2 − 1. With an offset of 20 and an average of 60, lifetimes fall between 50
			// and 69.
			int lifeTime = (int) (Math.random() * json.getBody().getValue("particle_lifetime_offset").getIntegerValue()) -(json.getBody().getValue("particle_lifetime_offset").getIntegerValue()/2) + json.getBody().getValue("particle_avrage_lifetime").getIntegerValue();
			Particle particle = new Particle(lifeTime, json.getBody().getValue("particle_tex_update_time").getIntegerValue(), 1f, ParticleSimulators.PARTICLE_SIMULATORS.get(json.getBody().getValue("particle_simulation_component").getStringValue()));
			particle.setPosition(new float[] {(float)position[0], (float)position[1], (float)position[2]});
			// Each particle starts at the projectile's current position and goes into the named 3D
			// particle system.
			Particles.PARTICLE_SYSTEMS_3D.get(json.getBody().getValue("particle_system").getStringValue()).getParticleList().add(particle);
		}
	}
}
