/*
 * Enemies in the game are driven by JSON descriptions and behavior files. Static loaders walk the
 * "entities" directory tree and fill two maps: entity definitions, and behaviors that entities
 * switch between at runtime. An entity is built from one definition, and load must then run to set
 * up its sprites, starting behavior and position; updateBehavior and render need that state. On
 * each update, updateBehavior picks a sprite and runs the handler named by the current behavior's
 * behavior_type, then applies cooldown, gravity, room collision and the damage timer. render draws
 * the current sprite as one textured quad, while damage and nextRoom remove the entity from
 * Room.CURRENT_ROOM and bump shared static counters.
 */
package org.evvatix.pbc.entities;

import java.io.File;
import java.util.HashMap;

import org.lwjgl.opengl.GL11;
import org.evvatix.engine.core.MathAddons;
import org.evvatix.engine.core.Timer;
import org.evvatix.engine.core.file.json.JSONObject;
import org.evvatix.engine.core.file.json.JSONReader;
import org.evvatix.pbc.audiosystem.Audio;
import org.evvatix.pbc.audiosystem.AudioHandler;
import org.evvatix.pbc.audiosystem.AudioThread;
import org.evvatix.pbc.col.CollisionAnswer;
import org.evvatix.pbc.col.MoveHandler;
import org.evvatix.pbc.main.PBCMain;
import org.evvatix.pbc.main.SpriteHandler;
import org.evvatix.pbc.main.ui.menu.GameOverScreen;
import org.evvatix.pbc.projectile.SpriteProjectile;
import org.evvatix.pbc.projectile.SuperProjectile;
import org.evvatix.pbc.rooms.Room;
import org.evvatix.pbc.rooms.RoomObject;
import org.evvatix.renderEngine.core.camera.StandardCamera;
import org.evvatix.renderEngine.core.gl.texture.DepthSprite;

/**
 * Entity class implements default entity functionality. It can be drawn and 
 * updates its own behavior.
 */
public class Entity implements RoomObject {

	/**
	 * Updates per second assumed by this class: it builds cooldownTimer, scales room gravity per
	 * update and turns damageTick into seconds.
	 */
	public static final float ENTITY_UPDATE_RATE = 60;
	/**
	 * Entity definitions keyed by their path under "entities" without ".json", for example
	 * entities/monsters/bat.json becomes "monsters/bat"; filled by loadJSONs.
	 */
	public static final HashMap<String, JSONReader> ENTITY_JSON_READERS = new HashMap<String, JSONReader>();
	/**
	 * Behavior definitions keyed by their path under "entities/entity_behaviors" without ".json";
	 * load and every "switch_behavior" action look up currentBehavior here by name.
	 */
	public static final HashMap<String, JSONReader> ENTITY_BEHAVIORS = new HashMap<String, JSONReader>();
	
	/**
	 * Shared by all entities: damage adds one on each kill, and the melee handler passes the count
	 * to the game over screen.
	 */
	public static int killedEntities = 0;
	/**
	 * Shared by all entities: nextRoom adds one each time an entity is dropped for outlasting its
	 * stalk_rooms limit.
	 */
	public static int evadedEntities = 0;
	
	private String type;
	private double[] position = null;
	/**
	 * Snapshot taken before movement in updateBehavior; checkRoomCollision subtracts it from
	 * position to get this update's movement vector.
	 */
	private double[] lastPosition = null;
	private boolean damaged;
	private JSONReader json;
	
	private DepthSprite mainSprite;
	private DepthSprite moveSprite;
	private DepthSprite attackSprite;
	private DepthSprite damageSprite;
	private DepthSprite deathSprite;
	
	private DepthSprite currentSprite;
	/**
	 * Code from SpriteHandler.getRotationMode, passed to getVertexArray in render to orient the
	 * quad.
	 */
	private byte rotationMode;
	
	/**
	 * The behavior JSON now in control; its "behavior_type" picks the update handler and its
	 * "sprite" picks the sprite.
	 */
	private JSONReader currentBehavior;
	/**
	 * Each time this timer's time() returns true, attackCooldown drops by one, so attack_cooldown
	 * values count timer firings.
	 */
	private Timer cooldownTimer = new Timer(ENTITY_UPDATE_RATE);
	private PBCMain mainClass;
	
	private float health;
	/**
	 * Distance to the player from the latest updateBehavior; playSound derives volume from it.
	 */
	private double lengthToPlayer;
	/**
	 * Count of nextRoom calls, compared against stalk_rooms.
	 */
	private int rooms;
	/**
	 * Set by checkRoomCollision at the end of an update, so the movement handler reads the result
	 * from the previous update.
	 */
	private boolean collision;
	private float attackCooldown;
	private int damageTick;

	/**
	 * Quad corners from the last render, 4 vertices of 3 floats; null until render has run once.
	 */
	private float[] vertex;
	private float[] normal;

	/**
	 * Reads only "health" from the definition; sprites, behavior and position stay null until load
	 * is called.
	 */
	public Entity(String type, JSONReader json, PBCMain mainClass) {
		this.type = type;
		this.json = json;
		health = this.json.getBody().getValue("health").getFloatValue();
		this.mainClass = mainClass;
	}
	
	public boolean isDamaged() {
		return damaged;
	}
	
	public float getHealth() {
		return health;
	}
	
	@Override
	public double getLengthToPlayer() {
		return lengthToPlayer;
	}
	
	public double getWidth() {
		// Depends on currentSprite, which load sets; the size follows whichever sprite
		// updateSprite last chose.
		return currentSprite.getWidth();
	}
	
	public double getHeight() {
		return currentSprite.getHeight();
	}
	
	public String getType() {
		return type;
	}
	
	public float[] getVertices() {
		return vertex;
	}
	
	public float[] getNormals() {
		return normal;
	}
	
	public double[] getPosition() {
		return position;
	}
	
	/**
	 * Sets the current health of the Entity.
	 * 
	 * @param health
	 * the new health
	 * 
	 * @return
	 * the current Entity
	 */
	public Entity setHealth(float health) {
		this.health = health;
		return this;
	}
	
	/**
	 * Sets the damaged state of this Entity. Plays the damage sound when damaged.
	 * 
	 * @param damaged
	 * the boolean if this Entity is damaged
	 * 
	 * @return
	 * the current Entity
	 */
	public Entity setDamaged(boolean damaged) {
		this.damaged = damaged;
		// The literal string "null" in the audio entry means no sound. A repeated true does not
		// restart damageTick, so the damage period keeps running from its first start.
		if (this.damaged && !json.getBody().getObject("audio").getValue("damage").getStringValue().equals("null")) {
			playSound(json.getBody().getObject("audio").getValue("damage").getStringValue());
		}
		return this;
	}
	
	/**
	 * Reduces health by damage
	 * 
	 * @param damage
	 * the damage to deal
	 * 
	 * @return
	 * if the Entity is now dead
	 */
	public boolean damage(float damage) {
		// Health may go below zero. Once it reaches zero or less, the death sound plays,
		// killedEntities grows and the entity is removed from the current room.
		health -= damage;
		if (health <= 0) {
			playSound(json.getBody().getObject("audio").getValue("death").getStringValue());
			killedEntities++;
			Room.CURRENT_ROOM.killEntity(this);
			return true;
		}
		return false;
	}
	
	/**
	 * This method is called when the player enters the next room.
	 * 
	 * @return
	 * if the Entity is dead now
	 */
	public boolean nextRoom() {
		// With stalk_rooms 2, the first and second calls return false and the third counts an
		// evasion and removes the entity.
		rooms++;
		if (rooms > json.getBody().getValue("stalk_rooms").getIntegerValue()) {
			evadedEntities++;
			Room.CURRENT_ROOM.killEntity(this);
			return true;
		}
		return false;
	}
	
	/**
	 * Sets the position of this Entity. WARNING: No collision check will be run
	 * 
	 * @param position
	 * the new Entity position
	 * 
	 * @return
	 * the current Entity
	 */
	public Entity setPosition(double[] position) {
		// Both fields get the same array, so the next collision check starts from zero movement
		// instead of a jump from the old spot.
		this.position = position;
		lastPosition = position;
		return this;
	}

	/**
	 * Loads this Entity
	 * 
	 * @param position
	 * the position of the entity
	 * 
	 * @return
	 * the current Entity
	 */
	public Entity load(double[] position) {
		// All five keys under "sprites" are read, so each must be present in the definition. The
		// position array passed in is kept as is, and updateBehavior later changes its y value in
		// place.
		mainSprite = SpriteHandler.loadGivenDepthSprite(json.getBody().getObject("sprites").getValue("main").getStringValue());
		moveSprite = SpriteHandler.loadGivenDepthSprite(json.getBody().getObject("sprites").getValue("move").getStringValue());
		attackSprite = SpriteHandler.loadGivenDepthSprite(json.getBody().getObject("sprites").getValue("attack").getStringValue());
		damageSprite = SpriteHandler.loadGivenDepthSprite(json.getBody().getObject("sprites").getValue("damage").getStringValue());
		deathSprite = SpriteHandler.loadGivenDepthSprite(json.getBody().getObject("sprites").getValue("death").getStringValue());
		currentSprite = mainSprite.setX((float) position[0]).setY((float) position[1]).setZ((float) position[2]);
		// The name in start_behavior must match a key loaded into ENTITY_BEHAVIORS.
		currentBehavior = ENTITY_BEHAVIORS.get(json.getBody().getValue("start_behavior").getStringValue());
		this.position = position;
		rotationMode = SpriteHandler.getRotationMode(json.getBody().getValue("sprite_rotationmode").getStringValue());
		return this;
	}
	
	/**
	 * Plays the given sound.
	 * 
	 * @param sound
	 * the sound to play
	 * 
	 * @return
	 * the current Entity
	 */
	public Entity playSound(String sound) {
		// The string "null" is the no-sound marker used across the audio entries.
		if (!sound.equals("null")) {
			// Volume falls off linearly over 5 units and is converted to decibels: distance 2.5
			// gives vol 0.5, about -6.02 dB. At vol <= 0 it is set to the control's minimum,
			// silence, because log of zero or less is not finite.
			double vol = 1-(lengthToPlayer/5);
			// A sound not yet in the ambient queue is set up and queued with AUDIO_PLAIN. A sound
			// already queued only gets its pan and volume refreshed, so it is not queued twice.
			if (!AudioHandler.AMBIENT_AUDIO.contains(AudioHandler.AUDIO_MAP.get(sound))) {
				Audio audio = AudioHandler.AUDIO_MAP.get(sound);
				// The entity position is offset by the camera coordinates with x negated, then
				// transformed by the modelview matrix with w 0, so only rotation applies; after
				// normalizing, the negated x component, between -1 and 1, becomes the pan.
				double[] transRotPos = MathAddons.vmMultiplication(new double[] {-(position[0]+PBCMain.main.getMoveHandler().getCamera().getCameraCords('x')), position[1]+PBCMain.main.getMoveHandler().getCamera().getCameraCords('y'), position[2]+PBCMain.main.getMoveHandler().getCamera().getCameraCords('z'), 0}, PBCMain.main.getModelViewMatrix());
				transRotPos = MathAddons.normalize(new double[] {transRotPos[0], transRotPos[1], transRotPos[2]});
				audio.getPositionControl().setValue((float) -transRotPos[0]);
				audio.getVolumeControl().setValue((float) (vol <= 0 ? audio.getVolumeControl().getMinimum() : Math.log(vol)/Math.log(10)*20));
				transRotPos = null;
				AudioHandler.AMBIENT_AUDIO.addAudio(AudioThread.AUDIO_PLAIN, audio);
			} else {
				double[] transRotPos = MathAddons.vmMultiplication(new double[] {-(position[0]+PBCMain.main.getMoveHandler().getCamera().getCameraCords('x')), position[1]+PBCMain.main.getMoveHandler().getCamera().getCameraCords('y'), position[2]+PBCMain.main.getMoveHandler().getCamera().getCameraCords('z'), 0}, PBCMain.main.getModelViewMatrix());
				transRotPos = MathAddons.normalize(new double[] {transRotPos[0], transRotPos[1], transRotPos[2]});
				AudioHandler.AUDIO_MAP.get(sound).getPositionControl().setValue((float) -transRotPos[0]);
				AudioHandler.AUDIO_MAP.get(sound).getVolumeControl().setValue((float)   (vol <= 0 ? AudioHandler.AUDIO_MAP.get(sound).getVolumeControl().getMinimum() : Math.log(vol)/Math.log(10)*20));
				transRotPos = null;
			}
		}
		return this;
	}
	
	/**
	 * Walks the tree recursively, and lastPath builds the map key prefix one folder at a time.
	 * Names starting with "entity_behaviors" are skipped so behavior files never end up in the
	 * entity map.
	 */
	private static void loadEntityFiles(String lastPath, File file) throws Exception {
		String[] files = file.list();
		// Not a directory (e.g. a stray non-json file)
		if (files == null) return;
		for (int i = 0; i < files.length; i++) {
			if (!files[i].startsWith("entity_behaviors")) {
				if (files[i].endsWith(".json")) {
					File f = new File(file.getPath()+"/"+files[i]);
					JSONReader reader = new JSONReader();
					reader.read(0, f);
					ENTITY_JSON_READERS.put(lastPath+files[i].replace(".json", ""), reader);
				} else if (!files[i].equals(".DS_store")) {
					File f = new File(file.getPath()+"/"+files[i]);
					loadEntityFiles(lastPath+files[i]+"/", f);
				}
			}
		}
	}
		
	/**
	 * Same walk as loadEntityFiles but with no skipped folder, since it starts inside the
	 * behaviors folder itself.
	 */
	private static void loadBehaviorFiles(String lastPath, File file) throws Exception {
		String[] files = file.list();
		// Not a directory (e.g. a stray non-json file)
		if (files == null) return;
		for (int i = 0; i < files.length; i++) {
			if (files[i].endsWith(".json")) {
				File f = new File(file.getPath()+"/"+files[i]);
				JSONReader reader = new JSONReader();
				reader.read(0, f);
				ENTITY_BEHAVIORS.put(lastPath+files[i].replace(".json", ""), reader);
			} else if (!files[i].equals(".DS_store")) {
				File f = new File(file.getPath()+"/"+files[i]);
				loadBehaviorFiles(lastPath+files[i]+"/", f);
			}
		}
	}
	
	/**
	 * Loads the entity and entity behavior JSON files.
	 */
	public static void loadJSONs() {
		try {
			File f = new File("entities");
			loadEntityFiles("", f);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			File f = new File("entities/entity_behaviors");
			loadBehaviorFiles("", f);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The damage flag overrides the behavior's "sprite" choice. Switching to a different sprite
	 * restarts it at frame 0, while keeping the same sprite lets its animation continue. An
	 * unknown sprite name leaves the current sprite unchanged.
	 */
	private void updateSprite(boolean damage) {
		if (damage) {
			if (currentSprite != damageSprite) {
				currentSprite = damageSprite;
				currentSprite.setSprite(0);
			} else currentSprite = damageSprite;
		} else {
			if (currentBehavior.getBody().getValue("sprite").getStringValue().equals("main")) {
				if (currentSprite != mainSprite) {
					currentSprite = mainSprite;
					currentSprite.setSprite(0);
				} else currentSprite = mainSprite;
			} else if (currentBehavior.getBody().getValue("sprite").getStringValue().equals("move")) {
				if (currentSprite != moveSprite) {
					currentSprite = moveSprite;
					currentSprite.setSprite(0);
				} else currentSprite = moveSprite;
			} else if (currentBehavior.getBody().getValue("sprite").getStringValue().equals("attack")) {
				if (currentSprite != attackSprite) {
					currentSprite = attackSprite;
					currentSprite.setSprite(0);
				} else currentSprite = attackSprite;
			} else if (currentBehavior.getBody().getValue("sprite").getStringValue().equals("damage")) {
				if (currentSprite != damageSprite) {
					currentSprite = damageSprite;
					currentSprite.setSprite(0);
				} else currentSprite = damageSprite;
			} else if (currentBehavior.getBody().getValue("sprite").getStringValue().equals("death")) {
				if (currentSprite != deathSprite) {
					currentSprite = deathSprite;
					currentSprite.setSprite(0);
				} else currentSprite = deathSprite;
			}
		}
		// Only mainSprite is moved here; render places currentSprite itself before drawing.
		mainSprite.setX((float) position[0]).setY((float) position[1]).setZ((float) position[2]);
	}
	
	/**
	 * The room collision mesh stores 9 floats per triangle (three xyz vertices), the normals use
	 * the same layout, and the thicknesses use 3 floats per triangle, so triangle i starts at i*9
	 * and i*3. Each hit pushes position back at once, so later triangles are tested against the
	 * corrected position.
	 */
	private void checkRoomCollision() {
		double[] movement = MathAddons.vvSubtraction(position, lastPosition);
		collision = false;
		for (int i = 0; i < Room.CURRENT_ROOM.getRoom().getCollisionMesh().size()/9; i++) {
			double[][] triangle = new double[3][3];
			triangle[0] = new double[] {Room.CURRENT_ROOM.getRoom().getCollisionMesh().get(i*9), Room.CURRENT_ROOM.getRoom().getCollisionMesh().get(i*9+1), Room.CURRENT_ROOM.getRoom().getCollisionMesh().get(i*9+2)};
			triangle[1] = new double[] {Room.CURRENT_ROOM.getRoom().getCollisionMesh().get(i*9+3), Room.CURRENT_ROOM.getRoom().getCollisionMesh().get(i*9+4), Room.CURRENT_ROOM.getRoom().getCollisionMesh().get(i*9+5)};
			triangle[2] = new double[] {Room.CURRENT_ROOM.getRoom().getCollisionMesh().get(i*9+6), Room.CURRENT_ROOM.getRoom().getCollisionMesh().get(i*9+7), Room.CURRENT_ROOM.getRoom().getCollisionMesh().get(i*9+8)};
				
			double[][] collisionBox = new double[2][3];
			// The lower corner of the triangle's bounding box is widened by collision_offset; with
			// offset 0.5 and vertex x values 1, 2 and 3, the box spans x 0.5 to 3.5.
			collisionBox[0] = new double[] {
				Math.min(Math.min(triangle[0][0], triangle[1][0]), Math.min(triangle[1][0], triangle[2][0])) - mainClass.getOptions().getBody().getValue("collision_offset").getFloatValue(),
				Math.min(Math.min(triangle[0][1], triangle[1][1]), Math.min(triangle[1][1], triangle[2][1])) - mainClass.getOptions().getBody().getValue("collision_offset").getFloatValue(),
				Math.min(Math.min(triangle[0][2], triangle[1][2]), Math.min(triangle[1][2], triangle[2][2])) - mainClass.getOptions().getBody().getValue("collision_offset").getFloatValue()
			};
				
			double[] minOff = MathAddons.vvSubtraction(collisionBox[0], position);
			// Coarse filter before the exact test: it passes when, on at least one axis, position
			// is at or past the lower corner; the check against the upper corner below works the
			// same way.
			if (Math.min(Math.min(minOff[0], minOff[1]), Math.min(minOff[2], minOff[1])) <= 0) {
				minOff = null;
				collisionBox[1] = new double[] {
					Math.max(Math.max(triangle[0][0], triangle[1][0]), Math.max(triangle[1][0], triangle[2][0])) + mainClass.getOptions().getBody().getValue("collision_offset").getFloatValue(),
					Math.max(Math.max(triangle[0][1], triangle[1][1]), Math.max(triangle[1][1], triangle[2][1])) + mainClass.getOptions().getBody().getValue("collision_offset").getFloatValue(),
					Math.max(Math.max(triangle[0][2], triangle[1][2]), Math.max(triangle[1][2], triangle[2][2])) + mainClass.getOptions().getBody().getValue("collision_offset").getFloatValue()
				};
				double[] maxOff = MathAddons.vvSubtraction(position, collisionBox[1]);
				if (Math.min(Math.min(maxOff[0], maxOff[1]), Math.min(maxOff[2], maxOff[1])) <= 0) {
					maxOff = null;
					collisionBox = null;
									
					double[][] normal = new double[3][3];
					normal[0] = new double[] {Room.CURRENT_ROOM.getRoom().getCollisionNormals().get(i*9), Room.CURRENT_ROOM.getRoom().getCollisionNormals().get(i*9+1), Room.CURRENT_ROOM.getRoom().getCollisionNormals().get(i*9+2)};
					normal[1] = new double[] {Room.CURRENT_ROOM.getRoom().getCollisionNormals().get(i*9+3), Room.CURRENT_ROOM.getRoom().getCollisionNormals().get(i*9+4), Room.CURRENT_ROOM.getRoom().getCollisionNormals().get(i*9+5)};
					normal[2] = new double[] {Room.CURRENT_ROOM.getRoom().getCollisionNormals().get(i*9+6), Room.CURRENT_ROOM.getRoom().getCollisionNormals().get(i*9+7), Room.CURRENT_ROOM.getRoom().getCollisionNormals().get(i*9+8)};
					// MoveHandler.collide makes the real decision; toPlateVec is subtracted to
					// move the entity back out of the triangle.
					CollisionAnswer answer = MoveHandler.collide(position, movement, new double[] {Room.CURRENT_ROOM.getRoom().getCollisionThicknesses().get(i*3), Room.CURRENT_ROOM.getRoom().getCollisionThicknesses().get(i*3+1), Room.CURRENT_ROOM.getRoom().getCollisionThicknesses().get(i*3+2)}, normal, triangle);
					if (answer.collision) {
						position = MathAddons.vvSubtraction(position, answer.toPlateVec);
						collision = true;
					}
				}
			}
			triangle = null;
		}
	}
	
	/**
	 * Damage takes priority over range. in_range needs a distance strictly between min and max, so
	 * a distance equal to either bound gives no action. Only switch_behavior is handled, and the
	 * "regular" sound is refreshed on every update.
	 */
	private void updateSearchBehavior(boolean damage, double[] vecToPlayer) {
		float min = currentBehavior.getBody().getValue("minimum_distance").getFloatValue();
		float max = currentBehavior.getBody().getValue("maximum_distance").getFloatValue();
		float distToPlayer = (float) MathAddons.length(vecToPlayer);
		String action = "";
		String actionMod = "";
		if (damage) {
			action = currentBehavior.getBody().getObject("case:damage").getValue("action").getStringValue();
			actionMod = currentBehavior.getBody().getObject("case:damage").getValue("action_mod").getStringValue();
		} else if (distToPlayer > min && distToPlayer < max){
			action = currentBehavior.getBody().getObject("case:in_range").getValue("action").getStringValue();
			actionMod = currentBehavior.getBody().getObject("case:in_range").getValue("action_mod").getStringValue();
		}
		if (action.equals("switch_behavior"))
			currentBehavior = ENTITY_BEHAVIORS.get(actionMod);
		playSound(json.getBody().getObject("audio").getValue("regular").getStringValue());
	}
	
	/**
	 * Case priority is damage, then in_range, then the collision flag from the previous update,
	 * then none.
	 */
	private void updateMovementBehavior(boolean damage, double[] vecToPlayer) {
		float min = currentBehavior.getBody().getValue("minimum_distance").getFloatValue();
		float max = currentBehavior.getBody().getValue("maximum_distance").getFloatValue();
		float distToPlayer = (float) MathAddons.length(vecToPlayer);
		String action = "";
		String actionMod = "";
		if (damage) {
			action = currentBehavior.getBody().getObject("case:damage").getValue("action").getStringValue();
			actionMod = currentBehavior.getBody().getObject("case:damage").getValue("action_mod").getStringValue();
		} else if (distToPlayer > min && distToPlayer < max){
			action = currentBehavior.getBody().getObject("case:in_range").getValue("action").getStringValue();
			actionMod = currentBehavior.getBody().getObject("case:in_range").getValue("action_mod").getStringValue();
		} else if (collision) {
			action = currentBehavior.getBody().getObject("case:collision").getValue("action").getStringValue();
			actionMod = currentBehavior.getBody().getObject("case:collision").getValue("action_mod").getStringValue();
		} else {
			action = currentBehavior.getBody().getObject("case:none").getValue("action").getStringValue();
			actionMod = currentBehavior.getBody().getObject("case:none").getValue("action_mod").getStringValue();
		}
		if (action.equals("switch_behavior"))
			currentBehavior = ENTITY_BEHAVIORS.get(actionMod);
		else if (action.equals("move") && actionMod.equals("straight")) {
			if (json.getBody().getValue("can_fly").getBooleanValue()) {
				double offset = (double) json.getBody().getValue("movement_speed").getFloatValue()*MathAddons.safeDivision(distToPlayer-(min+(max-min)/2), Math.abs(distToPlayer-(min+(max-min)/2)));
				position = MathAddons.vvAddition(position, MathAddons.vnMultiplication(offset, MathAddons.normalize(vecToPlayer)));
			} else {
				double offset = (double) json.getBody().getValue("movement_speed").getFloatValue()*MathAddons.safeDivision(distToPlayer-(min+(max-min)/2), Math.abs(distToPlayer-(min+(max-min)/2)));
				position = MathAddons.vvAddition(position, MathAddons.vnMultiplication(offset, MathAddons.normalize(new double[] {vecToPlayer[0], 0, vecToPlayer[2]})));
			}
		}
		// The move sound is refreshed on every update, whatever action was chosen.
		playSound(json.getBody().getObject("audio").getValue("move").getStringValue());
	}
	
	/**
	 * out_of_range covers distances below min or above max; a distance exactly equal to min or max
	 * matches no case and does nothing.
	 */
	private void updateAttackMeleeBehavior(boolean damage, double[] vecToPlayer) {
		float min = currentBehavior.getBody().getValue("minimum_distance").getFloatValue();
		float max = currentBehavior.getBody().getValue("maximum_distance").getFloatValue();
		float distToPlayer = (float) MathAddons.length(vecToPlayer);
		String action = "";
		String actionMod = "";
		if (damage) {
			action = currentBehavior.getBody().getObject("case:damage").getValue("action").getStringValue();
			actionMod = currentBehavior.getBody().getObject("case:damage").getValue("action_mod").getStringValue();
		} else if (distToPlayer > min && distToPlayer < max){
			action = currentBehavior.getBody().getObject("case:in_range").getValue("action").getStringValue();
			actionMod = currentBehavior.getBody().getObject("case:in_range").getValue("action_mod").getStringValue();
		} else if (distToPlayer < min || distToPlayer > max) {
			action = currentBehavior.getBody().getObject("case:out_of_range").getValue("action").getStringValue();
			actionMod = currentBehavior.getBody().getObject("case:out_of_range").getValue("action_mod").getStringValue();
		}
		if (action.equals("switch_behavior"))
			currentBehavior = ENTITY_BEHAVIORS.get(actionMod);
		else if (action.equals("attack")) {
			if (attackCooldown <= 0) {
				// Only health changes; water and food are passed back unchanged.
				PBCMain.main.getPlayer().scratch().setPlayerLevels(PBCMain.main.getPlayer().getHealth()-json.getBody().getValue("melee_strength").getFloatValue(), PBCMain.main.getPlayer().getWater(), PBCMain.main.getPlayer().getFood());
				if (PBCMain.main.getPlayer().getHealth() <= 0) {
					// Room index minus one, the game mode's length and the kill count feed the
					// death text before the state switches to game over.
					GameOverScreen.gameOverScreen.setDeathText(Room.CURRENT_ROOM.getRoomIndex()-1, PBCMain.main.getGamemode().getJSON().getBody().getValue("length").getIntegerValue(), killedEntities, "killed_by_entity");
					PBCMain.main.setGameState(PBCMain.GAMESTATE_GAMEOVER);
				}
				attackCooldown = json.getBody().getValue("attack_cooldown").getFloatValue();
				playSound(json.getBody().getObject("audio").getValue("attack").getStringValue());
			}
			// This runs whether or not the attack fired, so an "attack" action always hands
			// control to the behavior named in action_mod.
			currentBehavior = ENTITY_BEHAVIORS.get(actionMod);
		}
	}
	
	/**
	 * Unlike melee, an attack here keeps the current behavior. The cooldown and the attack sound
	 * are applied once per volley, not once per projectile.
	 */
	private void updateAttackRangedBehavior(boolean damage, double[] vecToPlayer) {
		float min = currentBehavior.getBody().getValue("minimum_distance").getFloatValue();
		float max = currentBehavior.getBody().getValue("maximum_distance").getFloatValue();
		float distToPlayer = (float) MathAddons.length(vecToPlayer);
		String action = "";
		String actionMod = "";
		if (damage) {
			action = currentBehavior.getBody().getObject("case:damage").getValue("action").getStringValue();
			actionMod = currentBehavior.getBody().getObject("case:damage").getValue("action_mod").getStringValue();
		} else if (distToPlayer > min && distToPlayer < max){
			action = currentBehavior.getBody().getObject("case:in_range").getValue("action").getStringValue();
			actionMod = currentBehavior.getBody().getObject("case:in_range").getValue("action_mod").getStringValue();
		} else if (distToPlayer < min || distToPlayer > max) {
			action = currentBehavior.getBody().getObject("case:out_of_range").getValue("action").getStringValue();
			actionMod = currentBehavior.getBody().getObject("case:out_of_range").getValue("action_mod").getStringValue();
		}
		if (action.equals("switch_behavior"))
			currentBehavior = ENTITY_BEHAVIORS.get(actionMod);
		else if (action.equals("attack")) {
			if (attackCooldown <= 0) {
				for (int i = 0; i < json.getBody().getValue("ranged_projectile_amount").getIntegerValue(); i++) {
					// The tilt is random between zero and half of ranged_spread degrees; a second
					// random angle from 0 to 360 degrees then spins the tilted vector around z,
					// spreading shots in a cone around (0,0,1).
					double spread = Math.random()*(json.getBody().getValue("ranged_spread").getFloatValue()/2);
					double srx = Math.toRadians(spread);
					double srz = Math.toRadians(Math.random()*360);
					double[][] spreadMatrix = new double[3][3];
					spreadMatrix[0] = new double[] {Math.cos(srx), 0, -Math.sin(srx)};
					spreadMatrix[1] = new double[] {0, 1, 0};
					spreadMatrix[2] = new double[] {Math.sin(srx), 0, Math.cos(srx)};
					double[] vec = MathAddons.vmMultiplication(new double[] {0, 0, 1}, spreadMatrix);
					spreadMatrix[0] = new double[] {Math.cos(srz), Math.sin(srz), 0};
					spreadMatrix[1] = new double[] {-Math.sin(srz), Math.cos(srz), 0};
					spreadMatrix[2] = new double[] {0, 0, 1};
					vec = MathAddons.vmMultiplication(vec, spreadMatrix);
					vec = MathAddons.normalize(vec);
					double[] vtp = MathAddons.normalize(vecToPlayer);
					// Adding (player direction minus (0,0,1)) shifts the cone onto the player.
					// With spread 0, vec is (0,0,1), the sum is exactly the player direction, and
					// the shot goes straight at the player.
					double[] comp = MathAddons.vvSubtraction(vtp, new double[] {0, 0, 1});
					vec = MathAddons.vvAddition(vec, comp);
					vec = MathAddons.normalize(vec);
					Room.CURRENT_ROOM.getProjectiles().add(new SpriteProjectile(false, SuperProjectile.COLLISION_ROOM_AND_PLAYER, position, vec, SuperProjectile.PROJECTILE_TYPES.get(json.getBody().getValue("ranged_projectile").getStringValue())));
					attackCooldown = json.getBody().getValue("attack_cooldown").getFloatValue();
					spreadMatrix = null;
					vec = null;
					vtp = null;
				}
				playSound(json.getBody().getObject("audio").getValue("attack").getStringValue());
			}
		}
	}
	
	/**
	 * Order matters: snapshot lastPosition, then run the behavior, cooldown, gravity and
	 * collision, then restore the height offset and advance the damage timer.
	 */
	public void updateBehavior(double[] playerPos) {
		// The rest of this method works with position lowered by half the sprite height; the line
		// after checkRoomCollision adds it back after movement, gravity and collision.
		position[1] -= currentSprite.getHeight()/2f;
		double[] vecToPlayer = null;
		// Flying entities aim in 3D from their sprite centre; adding half the height back gives
		// the y the entity had on entry. Ground entities measure only the xz distance.
		if (json.getBody().getValue("can_fly").getBooleanValue()) {
			vecToPlayer = MathAddons.vvSubtraction(playerPos, new double[] {position[0], position[1] + currentSprite.getHeight()/2f, position[2]});
		} else {
			vecToPlayer = MathAddons.vvSubtraction(new double[] {playerPos[0], 0, playerPos[2]}, new double[] {position[0], 0, position[2]});
		}
		// The sprite is chosen from the damaged state left by the previous update, before this
		// update's damage timer runs.
		updateSprite(damaged);
		// A copy is needed here because the handlers and gravity replace or change position.
		lastPosition = position.clone();
		lengthToPlayer = (float) MathAddons.length(vecToPlayer);
		// An unknown behavior_type runs no handler, though cooldown, gravity and collision still
		// apply.
		if (currentBehavior.getBody().getValue("behavior_type").getStringValue().equals("movement"))
			updateMovementBehavior(damaged, vecToPlayer);
		else if (currentBehavior.getBody().getValue("behavior_type").getStringValue().equals("attack_melee"))
			updateAttackMeleeBehavior(damaged, vecToPlayer);
		else if (currentBehavior.getBody().getValue("behavior_type").getStringValue().equals("attack_ranged"))
			updateAttackRangedBehavior(damaged, vecToPlayer);
		else if (currentBehavior.getBody().getValue("behavior_type").getStringValue().equals("search"))
			updateSearchBehavior(damaged, vecToPlayer);
		if (cooldownTimer.time()) {
			// Nothing keeps this from going below zero; any value of zero or less lets the next
			// attack fire.
			attackCooldown--;
		}
		if (json.getBody().getValue("affected_by_gravity").getBooleanValue()) {
			JSONObject gravity = Room.CURRENT_ROOM.getRoom().getJSON().getBody().getObject("gravity");
			// Room gravity is given per second and spread over the 60 updates; a y gravity of -9.8
			// moves the entity about -0.163 per update.
			position = MathAddons.vvAddition(position, new double[] {gravity.getValue("x").getFloatValue()/ENTITY_UPDATE_RATE, gravity.getValue("y").getFloatValue()/ENTITY_UPDATE_RATE, gravity.getValue("z").getFloatValue()/ENTITY_UPDATE_RATE});
		}
		checkRoomCollision();
		position[1] += currentSprite.getHeight()/2f;
		if (damaged) {
			// damageTick counts updates while damaged; with damage_time 0.5, the flag clears when
			// damageTick reaches 30, that is on the 31st damaged update.
			if (damageTick/ENTITY_UPDATE_RATE >= json.getBody().getValue("damage_time").getFloatValue()) {
				damaged = false;
				damageTick = 0;
			} else {
				damageTick++;
			}
		}
	}

	/**
	 * Advances the sprite animation one tick and draws one quad in immediate mode. It also stores
	 * the vertices and normal returned by getVertices and getNormals.
	 */
	@Override
	public void render(StandardCamera camera) {
		double[] pos = position.clone();
		currentSprite.setX((float) pos[0]).setY((float) pos[1]).setZ((float) pos[2]);
		currentSprite.tick();
		vertex = currentSprite.getVertexArray(rotationMode, camera.getCameraRotationVariables("yaw"), camera.getCameraRotationVariables("pitch"));
		// The face normal is the normalized cross product of (vertex 2 - vertex 0) and (vertex 1 -
		// vertex 0), and all four corners share it.
		normal = MathAddons.normalize(MathAddons.cross(new float[] {vertex[6]-vertex[0], vertex[7]-vertex[1], vertex[8]-vertex[2]}, new float[] {vertex[3]-vertex[0], vertex[4]-vertex[1], vertex[5]-vertex[2]}));
		float[] texCoords = currentSprite.getCurrentSprite();
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, currentSprite.getTexture().getTextureId());
		GL11.glBegin(GL11.GL_QUADS);
		// texCoords holds 3 floats per corner, matching the vertex layout.
		for (int i = 0; i < 4; i++) {
			GL11.glNormal3f(normal[0], normal[1], normal[2]);
			GL11.glTexCoord3f(texCoords[i*3], texCoords[i*3+1], texCoords[i*3+2]);
			GL11.glVertex3f(vertex[i*3], vertex[i*3+1], vertex[i*3+2]);
		}
		GL11.glEnd();
	}
}
