/*
 * Runs the room logic as its own thread and the room drawing on whatever thread calls render. run
 * ticks entity behaviour, item pickup, player simulation, exit checks and the arrival of entities
 * following from the previous room, and starts a ProjectileSimulator thread that shares this
 * instance. render takes one queued action byte per call from actionList (blood upload, room
 * unload, graphics load, new gamemode, save load), then draws the room, the distance-sorted
 * objects, blood and particles. checkNextRoom steps a room change through roomChangeBlur and
 * roomTextTick, calling nextRoom once the blur reaches 1. nextRoom and the follower hand-off in
 * run both synchronize on this instance.
 */
package org.evvatix.pbc.rooms;

import java.io.BufferedReader;
import java.io.FileReader;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JOptionPane;

import org.lwjgl.BufferUtils;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.evvatix.engine.core.Computer;
import org.evvatix.engine.core.Game;
import org.evvatix.engine.core.Timer;
import org.evvatix.engine.core.file.json.JSONArray;
import org.evvatix.engine.core.file.json.JSONObject;
import org.evvatix.pbc.audiosystem.AudioHandler;
import org.evvatix.pbc.entities.Entity;
import org.evvatix.pbc.main.PBCMain;
import org.evvatix.pbc.main.Particles;
import org.evvatix.pbc.main.gameplay.Gamemode;
import org.evvatix.pbc.main.ui.menu.GameOverScreen;
import org.evvatix.pbc.player.WeaponStatic;
import org.evvatix.pbc.player.item.Item;
import org.evvatix.pbc.player.item.ItemType;
import org.evvatix.pbc.player.item.Weapon;
import org.evvatix.pbc.player.item.WeaponType;
import org.evvatix.pbc.projectile.SuperProjectile;
import org.evvatix.pbc.rooms.overlays.Blood;
import org.evvatix.renderEngine.core.camera.StandardCamera;
import org.evvatix.renderEngine.core.gl.renderable.Light;
import org.evvatix.renderEngine.core.gl.texture.Texture;
import org.evvatix.renderEngine.core.particles.ParticleSystem3D;

/**
 * Takes care of all room-specific actions, plus rendering.
 *
 */
public class CurrentRoom extends Thread implements Runnable {
    
    /**
     * Action codes queued in actionList; render handles only the head of the queue, one per call,
     * so queued actions run in order over successive frames.
     */
    public static final byte UPDATE_BLOOD_GRAPHICS = 0;
    public static final byte REMOVE_ROOMS = 10;
    public static final byte LOAD_ROOM_GRAPHICS = 11;
    public static final byte NEW_GAMEMODE = 12;
    public static final byte LOAD_GAMEMODE = 13;
    
    /**
     * Multiplied by the "framerate" option to give the number of checkNextRoom calls the room text
     * stays up, e.g. 2 * 60 = 120.
     */
    public static final float ROOM_TEXT_SECS = 2;
    
    /**
     * True only between drawing the room and the end of render; it is reset at the end of every
     * render call, even when nothing was drawn.
     */
    private boolean rendering;
    /**
     * While set, run skips the per-tick entity, item and player updates, and checkNextRoom drives
     * the transition; it is cleared once the room text time has passed.
     */
    private boolean nextRoomLock;
    
    /**
     * Counts the rooms entered so far; nextRoom chooses a room for the current value and then
     * increments it, so the first room is chosen with index 0.
     */
    private int roomIndex = 0;
    private float roomTextTick = 0;
    /**
     * Transition phase: values in (0, 1) fade in, [1, 2) triggers nextRoom, and 2 marks that the
     * new room is loaded and its text is showing.
     */
    private float roomChangeBlur = 0;
    private Room room;
    
    private Blood blood = new Blood();
    private Texture bloodTexture;
    
    /**
     * Created by setPlayerLight; setPlayerLightPos and setPlayerLightDir write into its buffers,
     * so they need setPlayerLight to have run first.
     */
    private Light playerLight;
    private boolean playerLightActive;
    
    // The render, room, projectile and inventory threads all change these lists, so each is a
    // copy-on-write list: a reader never sees one half-changed.
    private CopyOnWriteArrayList<Byte> actionList = new CopyOnWriteArrayList<Byte>();
    private CopyOnWriteArrayList<Item> roomItems = new CopyOnWriteArrayList<Item>();
    private CopyOnWriteArrayList<Entity> roomEntities = new CopyOnWriteArrayList<Entity>();
    /**
     * Entities from the room JSON wait here until entitySpawnTimer reaches exactly 0, and run then
     * moves them into roomEntities.
     */
    private CopyOnWriteArrayList<Entity> roomNewEntities = new CopyOnWriteArrayList<Entity>();
    /**
     * Entities carried over from earlier rooms; run moves them in at random entrances once
     * entityMoveTick reaches the room's travel time.
     */
    private CopyOnWriteArrayList<Entity> lastRoomEntities = new CopyOnWriteArrayList<Entity>();
    private CopyOnWriteArrayList<SuperProjectile> projectiles = new CopyOnWriteArrayList<SuperProjectile>();
    
    /**
     * Seconds until the pending entities appear, lowered by 1/60 on each run tick.
     */
    private float entitySpawnTimer;
    /**
     * Ticks since the last nextRoom, counted up to entity_traveltime * 60.
     */
    private int entityMoveTick;
    
    public boolean isRendering() {return rendering;}
    public boolean nextRoomLock() {return nextRoomLock;}
    public boolean isPlayerLightActive() {return playerLightActive;}
    
    public int getRoomIndex() {return roomIndex;}
    public float getRoomTextTick() {return roomTextTick;}
    public float getRoomChangeBlur() {return roomChangeBlur;}
    
    public Room getRoom() {return room;}
    public Blood getBlood() {return blood;}
    public Light getPlayerLight() {return playerLight;}
    public CopyOnWriteArrayList<Byte> getActionList() {return actionList;}
    public CopyOnWriteArrayList<Entity> getEntities() {return roomEntities;}
    public CopyOnWriteArrayList<Entity> getLastRoomEntities() {return lastRoomEntities;}
    public CopyOnWriteArrayList<Item> getItems() {return roomItems;}
    public CopyOnWriteArrayList<SuperProjectile> getProjectiles() {return projectiles;}
    
    public CurrentRoom setPlayerLightActive(boolean active) {playerLightActive = active;return this;}
    
    /**
     * Reads indices 0 to 3, so the array needs at least four values; flip leaves the buffer at
     * position 0 with limit 4, ready to be read.
     */
    public CurrentRoom setPlayerLightPos(double[] position) {
    	playerLight.getPosition().clear().put((float)position[0]).put((float)position[1]).put((float)position[2]).put((float)position[3]).flip();
    	return this;
    }
    
    public CurrentRoom setPlayerLightDir(double[] dir) {
    	playerLight.getSpotDir().clear().put((float)dir[0]).put((float)dir[1]).put((float)dir[2]).put((float)dir[3]).flip();
    	return this;
    }
    
    /**
     * Each array is copied into a new four-float buffer, so arrays longer than four values
     * overflow it; the previous Light object is replaced, not changed.
     */
    public CurrentRoom setPlayerLight(float spot, float[] position, float[] diffuse, float[] specular, float[] spotDir) {
    	FloatBuffer position0 = BufferUtils.createFloatBuffer(4);
    	position0.put(position).flip();
    	FloatBuffer diffuse0 = BufferUtils.createFloatBuffer(4);
    	diffuse0.put(diffuse).flip();
    	FloatBuffer specular0 = BufferUtils.createFloatBuffer(4);
    	specular0.put(specular).flip();
    	FloatBuffer spotDir0 = BufferUtils.createFloatBuffer(4);
    	spotDir0.put(spotDir).flip();
    	playerLight = new Light(0, 0, position0, diffuse0, specular0, spotDir0).setSpot(spot);
    	return this;
    }
    
    public CurrentRoom setNextRoomLock(boolean lock) {nextRoomLock = lock;return this;}
    public CurrentRoom setRoomChangeBlur(float blur) {roomChangeBlur = blur;return this;}
    
    /**
     * Proceeds to the next room if necessary.
     */
    public CurrentRoom checkNextRoom(Gamemode gamemode) {
    	// With the lock off the method does nothing, so calling it every frame is harmless.
    	if(nextRoomLock) {
    		// The increment is 4 / framerate per call; at 60 fps that is 1/15, so a blur of 0.1
    		// reaches 1 after 14 calls, about a quarter second.
    		if(roomChangeBlur >= 1 && roomChangeBlur < 2) {
    			nextRoom(gamemode);
    			// Setting 2 keeps the first two branches from firing again, so later calls fall
    			// through to the room text countdown.
    			roomChangeBlur = 2;
    			roomTextTick = 0;
    		} else if(nextRoomLock && roomChangeBlur > 0 && roomChangeBlur <= 1) {
    			roomChangeBlur += 1/(PBCMain.main.getOptions().getBody().getValue("framerate").getFloatValue() / 4);
    		} else if(nextRoomLock) {
        		// An empty or "null" room_text sets the tick straight to the full duration, so the
        		// lock is released on this same call.
        		if(!Room.CURRENT_ROOM.getRoom().getJSON().getBody().getValue("room_text").getStringValue().equals("null") && !Room.CURRENT_ROOM.getRoom().getJSON().getBody().getValue("room_text").getStringValue().equals("")) {
        			roomTextTick += 1;
        		} else {
        			roomTextTick = ROOM_TEXT_SECS * PBCMain.main.getOptions().getBody().getValue("framerate").getFloatValue();
        		}
        		
        		// At 60 fps the text stays for 120 calls before blur, tick and lock are reset for
        		// normal play.
        		if(roomTextTick >= ROOM_TEXT_SECS * PBCMain.main.getOptions().getBody().getValue("framerate").getFloatValue()) {
    	    		roomChangeBlur = 0;
    	    		roomTextTick = 0;
    				nextRoomLock = false;
        		}
        	}
    	}
    	return this;
    }
    
    /**
     * Removes an entity.
     * @param entity The entity to be removed.
     */
    public CurrentRoom killEntity(Entity entity) {
    	// Only the active list is changed; the same entity in roomNewEntities or lastRoomEntities
    	// stays there.
    	roomEntities.remove(entity);
    	// Nulling the parameter changes only this local reference.
    	entity = null;
    	return this;
    }
    
    /**
     * Loads the next room for the given gamemode.
     * @param gamemode The gamemode.
     */
    public synchronized CurrentRoom nextRoom(Gamemode gamemode) {
    	// Once roomIndex reaches the gamemode's "length", the else branch ends the run as a
    	// victory instead of loading a room.
    	if(roomIndex < gamemode.getJSON().getBody().getValue("length").getIntegerValue()) {
    		// Pending and active entities both join lastRoomEntities; those whose nextRoom()
    		// returns true are then removed, and the rest stay to follow the player.
    		lastRoomEntities.addAll(roomNewEntities);
        	lastRoomEntities.addAll(roomEntities);
        	ArrayList<Entity> leaving = new ArrayList<Entity>();
        	for(int i = 0; i < lastRoomEntities.size(); i++) {
        		if(lastRoomEntities.get(i).nextRoom()) {
        			leaving.add(lastRoomEntities.get(i));
        		}
        	}
        	lastRoomEntities.removeAll(leaving);
        	leaving = null;
        	// Restarts the travel countdown that run uses to bring the followers in.
        	entityMoveTick = 0;
        	
        	//Sets all the necessary stuff to start the new room
    		roomEntities.clear();
    		roomNewEntities.clear();
    		roomItems.clear();
    		projectiles.clear();
    		// Clears the particles of every 3D particle system so effects from the old room do not
    		// carry over.
    		for(ParticleSystem3D p : Particles.PARTICLE_SYSTEMS_3D.values()) {p.getParticleList().clear();}
    		
        	boolean set = false;
        	
        	//Looks if a special room has to be spawned
			for(int i = 0; i < gamemode.getJSON().getBody().getArray("spec_rooms").length(); i++) {
				// The first spec_rooms entry in array order whose level range holds roomIndex and
				// whose spawn_chance passes wins; a chance of 0.25 passes on roughly one try in
				// four.
				if(roomIndex >= gamemode.getJSON().getBody().getArray("spec_rooms").getO(i).getValue("level_first").getIntegerValue()) {
					if(roomIndex <= gamemode.getJSON().getBody().getArray("spec_rooms").getO(i).getValue("level_last").getIntegerValue()) {
						if(gamemode.getJSON().getBody().getArray("spec_rooms").getO(i).getValue("spawn_chance").getFloatValue() >= Math.random()) {
							room = Room.ROOMS.get(gamemode.getJSON().getBody().getArray("spec_rooms").getO(i).getValue("room").getStringValue());
							set = true;
							break;
						}
					}
				}
			}
			
			//If no special room, takes a normal room from the corresponding class
			if(!set) {
				// Stays class 0 when no level_description range covers roomIndex.
				int roomType = 0;
				for(int i = 0; i < gamemode.getJSON().getBody().getArray("level_description").length(); i++) {
					JSONObject object = gamemode.getJSON().getBody().getArray("level_description").getO(i);
					if(roomIndex >= object.getValue("start").getIntegerValue() && roomIndex <= object.getValue("end").getIntegerValue()) {
						roomType = object.getValue("class").getIntegerValue();
						object = null;
						break;
					}
					object = null;
				}
				
				ArrayList<Room> roomsClassed = null;
				// A separate pool is used when followers remain, so rooms suited to arriving
				// entities can be chosen.
				if(lastRoomEntities.size() > 0) {
					roomsClassed = Room.ROOMS_CLASS_MAP_FOLLOWED.get(roomType);
				} else {
					roomsClassed = Room.ROOMS_CLASS_MAP.get(roomType);
				}
				// A missing or empty class list throws here; the error and class are printed and
				// room keeps its previous value.
				try {
					// Index is floor(random * size); with 4 rooms and random 0.7 this picks index
					// 2.
					room = roomsClassed.get((int)(Math.random() * roomsClassed.size()));
				} catch(Exception e) {
					e.printStackTrace();
					System.out.println(roomType);
				}
				roomsClassed = null;
			}
        	
        	// loadRoomSpawnEntities runs first, so if it throws the items are not loaded either;
        	// the failure is logged and the room change goes on.
        	try {
        		loadRoomSpawnEntities();
				loadRoomSpawnItems();
        	} catch(Exception e) {
        		System.err.println("Room:" + (room != null ? room.getName() : "null"));
        		e.printStackTrace();
        	}
    		// The entrance gives a position in elements 0 to 2 and a rotation in 3 and 4; the
    		// position is negated because the camera stores the negative of the player position,
    		// as run also assumes.
    		double[] entrance = room.getRandomEntrance();
    		PBCMain.main.getMoveHandler().getCamera().teleport(-entrance[0], -entrance[1], -entrance[2]);
    		PBCMain.main.getMoveHandler().getCamera().setRotation(entrance[3], entrance[4], 0);
    		WeaponStatic.reset();
    		
    		//Loads the background audio for the room
        	for(int i = 0; i < room.getJSON().getBody().getArray("background_audio").length(); i++) {
        		// 1 for "loop" and 0 for any other play_mode, passed as addAudio's first argument.
        		int inf = 0;
        		if(room.getJSON().getBody().getArray("background_audio").getO(i).getValue("play_mode").getStringValue().equals("loop")) {
        			inf = 1;
        		}
        		// Only the first track decides: if it is already in the background queue the queue
        		// is kept, so music can go on across rooms; otherwise the queue is cleared. Every
        		// track is then appended.
        		if(i == 0) {
        			if(!AudioHandler.BACKGROUND_AUDIO.contains(AudioHandler.AUDIO_MAP.get(room.getJSON().getBody().getArray("background_audio").getO(i).getValue("audio").getStringValue()))) {
        				AudioHandler.BACKGROUND_AUDIO.clear();
        			}
        		}
        		AudioHandler.BACKGROUND_AUDIO.addAudio(inf, AudioHandler.AUDIO_MAP.get(room.getJSON().getBody().getArray("background_audio").getO(i).getValue("audio").getStringValue()));
        	}
        	roomIndex++;
        	System.gc();
    	} else
    	{
    		// Victory: the reached index, the gamemode length and the kill count go to the game
    		// over screen.
    		GameOverScreen.gameOverScreen.setDeathText(roomIndex, gamemode.getJSON().getBody().getValue("length").getIntegerValue(), Entity.killedEntities, "victory");
        	PBCMain.main.setGameState(PBCMain.GAMESTATE_GAMEOVER);
    	}
    	
    	return this;
	}
    
    /**
     * Processes the first pending action and renders the room.
     */
    public void render(StandardCamera camera) {
    	try {
    		// GL work happens in these actions, so they run here on the render thread rather than
    		// in run.
    		if(actionList.size() > 0) {
    			if(actionList.get(0) == UPDATE_BLOOD_GRAPHICS) {
    				blood.upload();
    				actionList.remove(0);
    			} else if(actionList.get(0) == REMOVE_ROOMS) {
    				// The REMOVE_ROOMS, NEW_GAMEMODE and LOAD_GAMEMODE actions share this
    				// teardown: graphics deleted, all lists and room maps cleared, and Room.lock
    				// released so run can tick again.
    				Room.deleteAllGraphics();
    				roomEntities.clear();
    				roomNewEntities.clear();
    				lastRoomEntities.clear();
    				roomItems.clear();
    				projectiles.clear();
    				room = null;
    				Room.ROOMS.clear();
    				Room.ROOMS_CLASS_MAP.clear();
    				Room.ROOMS_CLASS_MAP_FOLLOWED.clear();
    				System.gc();
    				Room.lock = false;
    				actionList.remove(0);
    			} else if(actionList.get(0) == LOAD_ROOM_GRAPHICS) {
    				Room.loadAllGraphics();
    				actionList.remove(0);
    			} else if(actionList.get(0) == NEW_GAMEMODE) {
    				Room.deleteAllGraphics();
    				roomEntities.clear();
    				roomNewEntities.clear();
    				lastRoomEntities.clear();
    				roomItems.clear();
    				projectiles.clear();
    				room = null;
    				Room.ROOMS.clear();
    				Room.ROOMS_CLASS_MAP.clear();
    				Room.ROOMS_CLASS_MAP_FOLLOWED.clear();
    				System.gc();
    				Room.lock = false;
    				// Resetting the index makes nextRoom start from the gamemode's first level.
    				roomIndex = 0;
    				PBCMain.main.getPlayer().reset();
    				Room.loadAll(PBCMain.main.getGamemode());
    				Room.CURRENT_ROOM.nextRoom(PBCMain.main.getGamemode());
    				// A full tick count makes checkNextRoom skip the room text for this first
    				// room.
    				roomTextTick = ROOM_TEXT_SECS * PBCMain.main.getOptions().getBody().getValue("framerate").getFloatValue();
    				Room.loadAllGraphics();
    				actionList.remove(0);
    			} else if(actionList.get(0) == LOAD_GAMEMODE) {
    				Room.deleteAllGraphics();
    				roomEntities.clear();
    				roomNewEntities.clear();
    				lastRoomEntities.clear();
    				roomItems.clear();
    				projectiles.clear();
    				room = null;
    				Room.ROOMS.clear();
    				Room.ROOMS_CLASS_MAP.clear();
    				Room.ROOMS_CLASS_MAP_FOLLOWED.clear();
    				System.gc();
    				Room.lock = false;
    				roomIndex = 0;
    				PBCMain.main.getPlayer().reset();
    				// Each save line reads "n:value" with n from 1 to 19 and is stored at data[n -
    				// 1], so "2:5" sets data[1] to "5"; lines without a colon are skipped, and an
    				// n outside that range throws into the catch below.
    				try (BufferedReader reader = new BufferedReader(new FileReader(Computer.getStandardSavePath() + "/" + Game.getGameName() + "/save.dat"))) {
    		        	String[] data = new String[19];
    					String input = "";
    					while((input = reader.readLine()) != null) {
    						// Only the part before a second colon is kept, so stored values cannot
    						// contain ':'.
    						String[] parts = input.split(":");
    						if(parts.length > 1) {
    							data[(Integer.parseInt(parts[0])) - 1] = parts[1];
    						}
    					}
    					reader.close();
    					PBCMain.main.setGamemode(Gamemode.GAMEMODES_NAMEMAP.get(data[0]));
    					Room.loadAll(PBCMain.main.getGamemode());
    					roomIndex = Integer.parseInt(data[1]);
    					if(data[2] != null) {
    						String[] parts = data[2].split("#");
    						// The weapon field must hold at least three '#'-separated slots, with
    						// "null" for an empty slot.
    						for(int y = 0; y < 3; y++)
    						{
    							if(!parts[y].equals("null")) {
    								PBCMain.main.getPlayer().getInventory().pickUpItem(new Weapon(new double[] {0, 0, 0},  WeaponType.WEAPON_MAP.get(parts[y])));
    							}
    						}
    					}
    					
    					if(data[3] != null)
    					{
    						String[] parts = data[3].split("#");
    						for(int i = 0; i < parts.length; i++)
    						{
    							if(!parts[i].equals("null")) {
    								PBCMain.main.getPlayer().getInventory().pickUpItem(new Item(new double[] {0, 0, 0}, ItemType.ITEM_MAP.get(parts[i])));
    							}
    						}
    					}
    					// The arguments are data[4], data[6], data[5] in that order.
    					PBCMain.main.getPlayer().setPlayerLevels(Float.parseFloat(data[4]), Float.parseFloat(data[6]), Float.parseFloat(data[5]));
    					// The room is set directly rather than through nextRoom, so no spawn
    					// lists, entrance teleport or audio change happen; the saved entities,
    					// items and camera are restored instead.
    					room = Room.ROOMS.get(data[7]);
    					if(data[8] != null) {
    						// Each entity entry is type@x@y@z@health.
    						String[] parts = data[8].split("#");
    						for(int i = 0; i < parts.length; i++) {
    							String[] inf = parts[i].split("@");
    							Entity entity = new Entity(inf[0], Entity.ENTITY_JSON_READERS.get(inf[0]), PBCMain.main);
    							entity.load(new double[] {Double.parseDouble(inf[1]), Double.parseDouble(inf[2]), Double.parseDouble(inf[3])});
    							entity.setHealth(Float.parseFloat(inf[4]));
    							roomEntities.add(entity);
    						}
    					}
    					
    					if(data[9] != null)
    					{
    						// Followers are stored as type@health; they get position 0 until run
    						// places them at an entrance.
    						String[] parts = data[9].split("#");
    						for(int i = 0; i < parts.length; i++)
    						{
    							String[] inf = parts[i].split("@");
    							Entity entity = new Entity(inf[0], Entity.ENTITY_JSON_READERS.get(inf[0]), PBCMain.main);
    							entity.load(new double[] {0, 0, 0});
    							entity.setHealth(Float.parseFloat(inf[1]));
    							lastRoomEntities.add(entity);
    						}
    					}
    					
    					if(data[10] != null)
    					{
    						// Items and, below, weapons are stored as type@x@y@z.
    						String[] parts = data[10].split("#");
    						for(int i = 0; i < parts.length; i++)
    						{
    							String[] inf = parts[i].split("@");
    							roomItems.add(new Item(new double[] {Double.parseDouble(inf[1]), Double.parseDouble(inf[2]), Double.parseDouble(inf[3])}, ItemType.ITEM_MAP.get(inf[0])));
    						}
    					}
    					
    					if(data[11] != null)
    					{
    						String[] parts = data[11].split("#");
    						for(int i = 0; i < parts.length; i++)
    						{
    							String[] inf = parts[i].split("@");
    							roomItems.add(new Weapon(new double[] {Double.parseDouble(inf[1]), Double.parseDouble(inf[2]), Double.parseDouble(inf[3])}, WeaponType.WEAPON_MAP.get(inf[0])));
    						}
    					}
    					
    					// The saved camera coordinates are applied as stored, without the negation
    					// nextRoom uses for entrances.
    					PBCMain.main.getMoveHandler().getCamera().teleport(Double.parseDouble(data[12]), Double.parseDouble(data[13]), Double.parseDouble(data[14]));
    					PBCMain.main.getMoveHandler().getCamera().setRotation(Double.parseDouble(data[15]), Double.parseDouble(data[16]), 0);
    					Entity.killedEntities = Integer.parseInt(data[17]);
    					Entity.evadedEntities = Integer.parseInt(data[18]);
    					// Skips the room text for the loaded room.
    					roomTextTick = ROOM_TEXT_SECS * PBCMain.main.getOptions().getBody().getValue("framerate").getFloatValue();
    					Room.loadAllGraphics();
    					Mouse.setGrabbed(true);
    					AudioHandler.BACKGROUND_AUDIO.stopCurrent();
    				} catch(Exception e) {
    					e.printStackTrace();
    					JOptionPane.showMessageDialog(null, "Error when loading save!");
    					PBCMain.main.setGameState(PBCMain.GAMESTATE_MAIN_MENU);
    				}
    				// The action is removed whether or not the load succeeded, so a bad save is
    				// not retried every frame.
    				actionList.remove(0);
    			}
    		}
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    	// Drawing happens only in game and only with a room; queued actions above still run in
    	// other states.
    	if(PBCMain.main.getGameState() == PBCMain.GAMESTATE_INGAME && room != null) {
    		//Renders the room
    		room.render(playerLightActive, playerLight);
    		rendering = true;
    		//Renders the entities, items and projectiles
    		try {
    			//Sets all the entities, items and projectiles to be rendered, in order of distance to the player
    			ArrayList<RoomObject> objectList = new ArrayList<RoomObject>();
    			// ObjectComparer sorts farther objects first, and depth testing is off while they
    			// draw, so nearer objects are painted over farther ones.
    			objectList.addAll(roomItems);
    			objectList.addAll(roomEntities);
    			objectList.addAll(projectiles);
    			objectList.sort(new ObjectComparer());
    			
    			GL11.glDisable(GL11.GL_DEPTH_TEST);
    			
    			PBCMain.SHADERS.get("object/room_objects").bind();
    			room.bindShader(playerLightActive, playerLight, PBCMain.SHADERS.get("object/room_objects"));
    			// Points the shader's "texture" sampler at texture unit 0.
    			GL20.glUniform1i(GL20.glGetUniformLocation(PBCMain.SHADERS.get("object/room_objects").getId(), "texture"), 0);
    			for(RoomObject o : objectList) {
    				o.render(camera);
    			}
    			PBCMain.SHADERS.get("object/room_objects").release();
    			
    			GL11.glEnable(GL11.GL_DEPTH_TEST);
    			
    			objectList = null;
    		} catch(Exception e) {e.printStackTrace();}
    		// Blood and particles are also drawn without depth testing, after the objects, so they
    		// appear on top of them.
    		GL11.glDisable(GL11.GL_DEPTH_TEST);
    		blood.render(bloodTexture);
    		for(ParticleSystem3D p : Particles.PARTICLE_SYSTEMS_3D.values()) {
    			p.render();
    		}
    		GL11.glEnable(GL11.GL_DEPTH_TEST);
    	}
    	rendering = false;
    }
    
    /**
     * Loads all the specified starting items for the current room.
     */
    public void loadRoomSpawnItems() {
    	// The "items" array is optional; a missing one leaves the room without items.
    	JSONArray array = room.getJSON().getBody().getArray("items");
    	if(array != null) {
        	for(int i = 0; i < array.length(); i++) {
        		if(array.getO(i).getValue("class").getStringValue().equals("weapon")) {
        			roomItems.add(new Weapon(new double[] {array.getO(i).getValue("x").getFloatValue(), array.getO(i).getValue("y").getFloatValue(), array.getO(i).getValue("z").getFloatValue()}, 
        				WeaponType.WEAPON_MAP.get(array.getO(i).getValue("type").getStringValue())));
    			} else if(array.getO(i).getValue("class").getStringValue().equals("item")) {
    				roomItems.add(new Item(new double[] {array.getO(i).getValue("x").getFloatValue(), array.getO(i).getValue("y").getFloatValue(), array.getO(i).getValue("z").getFloatValue()},
        				ItemType.ITEM_MAP.get(array.getO(i).getValue("type").getStringValue())));
    			}
        	}
    	}
	}
    
    /**
     * Loads all the specified starting entities for the current room.
     */
    public void loadRoomSpawnEntities() {
    	// Sets the delay, in seconds, before the pending entities become active.
    	entitySpawnTimer = room.getJSON().getBody().getValue("entity_spawn_time").getFloatValue();
    	// Unlike items, the "entities" array is used without a null check, so a room without one
    	// throws into nextRoom's catch.
    	JSONArray array = room.getJSON().getBody().getArray("entities");
    	for(int i = 0; i < array.length(); i++) {
    		Entity entity = new Entity(array.getO(i).getValue("entity_type").getStringValue(), Entity.ENTITY_JSON_READERS.get(array.getO(i).getValue("entity_type").getStringValue()), PBCMain.main);
    		entity.load(new double[] {array.getO(i).getValue("x").getFloatValue(), array.getO(i).getValue("y").getFloatValue(), array.getO(i).getValue("z").getFloatValue()});
    		roomNewEntities.add(entity);
    	}
    }
    
    /**
     * Loads all the OpenGL-stuff.
     */
    public void loadGL() {
    	// Needs the GL context; render passes this texture to blood.render, so it must be loaded
    	// before the first in-game frame.
    	bloodTexture = new Texture("img/fx/blood.png");
    }
    
    /**
     * The main thread of the CurrentRoom class.
     */
    public void run() {
    	// The per-tick steps below use 1f / 60f and * 60f, so they assume this timer fires 60
    	// times per second.
    	Timer timer = new Timer(60f);
    	// Waits, printing on each pass, until another thread assigns PBCMain.main, since the
    	// camera and game state come from it.
    	while(PBCMain.main == null) {
    		System.out.println("main == null");
    	}
    	// The projectile thread shares this instance and runs at minimum priority.
    	ProjectileSimulator projectileSim = new ProjectileSimulator(this);
    	Thread t = new Thread(projectileSim);
    	t.setPriority(Thread.MIN_PRIORITY);
    	t.start();
    	
    	// The camera is fetched once, so a camera replaced later is not seen here.
    	StandardCamera camera = PBCMain.main.getMoveHandler().getCamera();
    	
    	while(true) {
    		try {
    			boolean action = false;
    			// A tick runs only when the timer fires, the game is in play, a room exists and
    			// Room.lock is clear.
    			if(timer.time() && PBCMain.main.getGameState() == PBCMain.GAMESTATE_INGAME && room != null && !Room.lock) {
    				if(!Room.CURRENT_ROOM.nextRoomLock()) {
    					// The player position is the negated camera coordinates.
    					double[] playerPos = new double[] {-camera.getCameraCords('x'), -camera.getCameraCords('y'), -camera.getCameraCords('z')};
    					// The spawn timer is clamped to exactly 0 below; with entity_spawn_time 2
    					// the pending entities appear after about 120 ticks.
    					if(entitySpawnTimer == 0 && roomNewEntities.size() > 0) {
    						roomEntities.addAll(roomNewEntities);
    						roomNewEntities.clear();
    					}
    					// Iterating a copy lets behaviour updates add to or remove from
    					// roomEntities during the loop.
    					ArrayList<Entity> entities = new ArrayList<Entity>();
    					entities.addAll(roomEntities);
    					for(Entity e : entities) {
    						e.updateBehavior(playerPos);
    					}
    					entities = null;
    					
    					// The array snapshot lets picked-up items be removed from roomItems inside
    					// the loop.
    					Item[] items = roomItems.toArray(new Item[roomItems.size()]);
    					for(Item i : items) {
    						boolean pickedUp = i.updateItem3D(playerPos);
    						if(pickedUp) {
    							roomItems.remove(i);
    						}
    					}
    					items = null;
    					
    					PBCMain.main.getPlayer().simulate();
    					if(room != null)
    					{
    						room.checkExits(playerPos);
    					}
    					playerPos = null;
    				}
    				
    				// nextRoom hands the followers on under the same lock, so none moves in while it runs.
    				synchronized(this) {
    					// With entity_traveltime 3 the followers enter 180 ticks after nextRoom
    					// reset the counter, each at its own random entrance; the counter also
    					// runs during the transition lock.
    					if(entityMoveTick >= ((room.getJSON().getBody().getValue("entity_traveltime").getIntegerValue())) * 60f) {
    						if(lastRoomEntities.size() != 0) {
								for(int i = 0; i < lastRoomEntities.size(); i++) {
									double[] d = room.getRandomEntrance();
									roomEntities.add(lastRoomEntities.get(i).setPosition(new double[] {d[0], d[1], d[2]}));
									d = null;
								}						
								lastRoomEntities.clear();
								System.gc();
							}
    					} else
    					{
    						entityMoveTick++;
    					}
    				}
    				// A timer that goes below zero is set to 0 on the next tick, so the equality
    				// check above can succeed.
    				if(entitySpawnTimer > 0) {
    					entitySpawnTimer -= 1f / 60f;
    				} else if(entitySpawnTimer < 0){
    					entitySpawnTimer = 0;
    				}
    				
    			}
    			// In play the loop polls the timer without sleeping; in any other state it sleeps
    			// 100 ms per pass.
    			if(PBCMain.main.getGameState() == PBCMain.GAMESTATE_INGAME) action = true;
    			if(!action) Thread.sleep(100);
    		} catch(Exception e) {e.printStackTrace();}
    	}
    }
}
