/*
 * Loads one room from its JSON file. Texture and mesh paths go to RoomGraphics, and three text
 * files become flat collision lists. Ambient and per-light colours are packed into FloatBuffers
 * for shader uniforms, exits become CollisionAreas, and entrances become position-plus-angle
 * arrays. The static `loadAll` fills the name registry and the weighted class maps from a
 * gamemode's room list. `loadAllGraphics` and `deleteAllGraphics` then act on every registered
 * room. `render` and `bindShader` upload the lights as uniforms. `checkExits` starts a room change
 * through the shared CURRENT_ROOM.
 */
package org.evvatix.pbc.rooms;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JOptionPane;

import org.lwjgl.BufferUtils;
import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.evvatix.engine.core.MathAddons;
import org.evvatix.engine.core.file.json.JSONArray;
import org.evvatix.engine.core.file.json.JSONObject;
import org.evvatix.engine.core.file.json.JSONReader;
import org.evvatix.pbc.col.CollisionArea;
import org.evvatix.pbc.main.PBCMain;
import org.evvatix.pbc.main.gameplay.Gamemode;
import org.evvatix.renderEngine.core.gl.Shader;
import org.evvatix.renderEngine.core.gl.renderable.Light;

public class Room {
	
	private String name;
	private File roomFile;
	private JSONReader json;
	private Shader shader;
	
	private RoomGraphics roomGraphics;
	/**
	 * Holds r, g, b from "ambient_light" plus a fixed alpha of 1, written once in load and flipped
	 * for reading.
	 */
	private FloatBuffer ambientLight = BufferUtils.createFloatBuffer(4);
	/**
	 * Packed per-light arrays: four floats per light, except allLightsSpot with one. Each stays
	 * null until updateLightBuffers runs, which load does after reading the lights.
	 */
	private FloatBuffer allLightsSpecular;
	private FloatBuffer allLightsDiffuse;
	private FloatBuffer allLightsDirs;
	private FloatBuffer allLightsPos;
	private FloatBuffer allLightsSpot;
	
	/**
	 * Flat x,y,z triples, each component multiplied by the scale from the file's latest "#" line.
	 */
	private ArrayList<Float> normals = new ArrayList<Float>();
	private ArrayList<Float> collisionList = new ArrayList<Float>();
	private ArrayList<Float> colThicknesses = new ArrayList<Float>();
	
	private ArrayList<Light> lights = new ArrayList<Light>();
	
	private ArrayList<CollisionArea> exits = new ArrayList<CollisionArea>();
	private ArrayList<double[]> entrances = new ArrayList<double[]>();
	
	/**
	 * Shared room state used by checkExits here and by the projectile thread, which pauses while
	 * its next-room lock is set.
	 */
	public static final CurrentRoom CURRENT_ROOM = new CurrentRoom();
	
	/**
	 * Rooms by name, the name being derived from the file path in loadRoom.
	 */
	public static final HashMap<String, Room> ROOMS = new HashMap<String, Room>();
	/**
	 * Per class, each room is listed spawn_rate times, so a uniform pick favours rooms by count;
	 * with counts 3 and 1 the first is picked three times in four.
	 */
	public static final HashMap<Integer, ArrayList<Room>> ROOMS_CLASS_MAP = new HashMap<Integer, ArrayList<Room>>();
	public static final HashMap<Integer, ArrayList<Room>> ROOMS_CLASS_MAP_FOLLOWED = new HashMap<Integer, ArrayList<Room>>();
	public static boolean lock = true;
	
	public String getName() {
		return name;
	}
	
	public JSONReader getJSON(){
		return json;
	}

	public RoomGraphics getRoomGraphics(){
		return roomGraphics;
	}

	public FloatBuffer getAmbientLight(){
		return ambientLight;
	}

	public FloatBuffer getAllLightsSpecular(){
		return allLightsSpecular;
	}

	public FloatBuffer getAllLightsDiffuse(){
		return allLightsDiffuse;
	}

	public FloatBuffer getAllLightsDirections(){
		return allLightsDirs;
	}

	public FloatBuffer getAllLightsPositions(){
		return allLightsPos;
	}

	public FloatBuffer getAllLightsSpots(){
		return allLightsSpot;
	}

	public ArrayList<Float> getCollisionNormals(){
		return normals;
	}

	public ArrayList<Float> getCollisionMesh(){
		return collisionList;
	}

	public ArrayList<Float> getCollisionThicknesses(){
		return colThicknesses;
	}

	public ArrayList<Light> getLights(){
		return lights;
	}
	
	/**
	 * Casting Math.random() times size gives an index from 0 to size-1; with 3 entrances, 0.7
	 * gives 2.1, so index 2. With no entrances, get(0) throws IndexOutOfBoundsException.
	 */
	public double[] getRandomEntrance(){
		return entrances.get((int) (Math.random() * entrances.size()));
	}
	
	public Room(String name, File roomFile){
		this.roomFile = roomFile;
		this.name = name;
	}
	
	public Room setShader(Shader shader){
		this.shader = shader;
		return this;
	}

	/**
	 * Allocates new buffers sized to the current light count, so light i fills floats 4i to 4i+3
	 * (index i for spot). Flip sets each limit to the written length for the uniform upload. With
	 * zero lights every buffer has capacity 0.
	 */
	public void updateLightBuffers(){

		allLightsDiffuse = BufferUtils.createFloatBuffer( 4 * lights.size());
		allLightsSpecular = BufferUtils.createFloatBuffer( 4 * lights.size());
		allLightsDirs = BufferUtils.createFloatBuffer( 4 * lights.size());
		allLightsPos = BufferUtils.createFloatBuffer( 4 * lights.size());
		allLightsSpot = BufferUtils.createFloatBuffer( lights.size());

		for (int i = 0; i < lights.size(); i++) {
			allLightsDiffuse.put(lights.get(i).getDiffuse());
			allLightsSpecular.put(lights.get(i).getSpecular());
			allLightsDirs.put(lights.get(i).getSpotDir());
			allLightsPos.put(lights.get(i).getPosition());
			allLightsSpot.put(lights.get(i).isSpotLight());
		}

		allLightsDiffuse.flip();
		allLightsSpecular.flip();
		allLightsDirs.flip();
		allLightsPos.flip();
		allLightsSpot.flip();
	}

	/**
	 * A graphics failure is logged and loading continues, and each collision file has its own try,
	 * so a bad file leaves only its list short. Missing ambient, light, exit or entrance keys
	 * throw out of load.
	 */
	public void load() throws Exception{

		json = new JSONReader();
		json.read(0, roomFile);
		
		try{

			JSONObject graphics = json.getBody().getObject("graphics");

			String[] textures = new String[graphics.getArray("texture_locations").length()];
			String[] textureCoords = new String[graphics.getArray("texture_coordinate_locations").length()];

			for (int i = 0; i < textures.length; i++) {
				textures[i] = graphics.getArray("texture_locations").getO(i).getValue("location").getStringValue();
			}
			for (int i = 0; i < textureCoords.length; i++) {
				textureCoords[i] = graphics.getArray("texture_coordinate_locations").getO(i).getValue("location").getStringValue();
			}
			
			roomGraphics = new RoomGraphics();
			roomGraphics.loadRoomFiles(graphics.getValue("vertex_location").getStringValue(),
					graphics.getValue("normal_location").getStringValue(),
					graphics.getValue("tangent_location").getStringValue(),
					textureCoords, textures);
			
			textureCoords = null; textures = null;
		
			
		}catch(Exception e){ e.printStackTrace(); System.out.println("Error in room: " + this.getName()); }

		// normals

		try(BufferedReader reader = new BufferedReader(new FileReader(json.getBody().getValue("collision_normals").getStringValue()))){

			String s;
			// sizeOff is null until a "#" line is seen. A data line before one throws
			// NullPointerException, and the catch below then stops reading that file with a
			// partial list.
			float[] sizeOff = null;

			while((s = reader.readLine()) != null){
				if(s.startsWith("#")){ // size off
					// "#2:1:0.5" followed by the line "1\t4\t2" stores 2, 4 and 1.
					String[] parts = s.replace("#", "").split(":");
					sizeOff = new float[]{Float.parseFloat(parts[0]), Float.parseFloat(parts[1]), Float.parseFloat(parts[2])};
					continue;
				}
				if(!s.equals("")){
					String[] parts = s.split("\t");
					// Only the first three tab-separated columns are used; a line with fewer
					// throws and ends that file's reading.
					for(int i = 0; i < 3; i++)
						normals.add(Float.parseFloat(parts[i]) * sizeOff[i]);
				}
			}

		}catch(Exception e){ e.printStackTrace(); }

		// collision map

		try(BufferedReader reader = new BufferedReader(new FileReader(json.getBody().getValue("collision_mesh").getStringValue()))){

			String s;
			float[] sizeOff = null;

			while((s = reader.readLine()) != null){
				if(s.startsWith("#")){ // size off
					String[] parts = s.replace("#", "").split(":");
					sizeOff = new float[]{Float.parseFloat(parts[0]), Float.parseFloat(parts[1]), Float.parseFloat(parts[2])};
					continue;
				}
				if(!s.equals("")){
					String[] parts = s.split("\t");
					for(int i = 0; i < 3; i++)
						collisionList.add(Float.parseFloat(parts[i]) * sizeOff[i]);
				}
			}

		}catch(Exception e){ e.printStackTrace(); }
		
		// collision thicknesses map

		try(BufferedReader reader = new BufferedReader(new FileReader(json.getBody().getValue("collision_thicknesses").getStringValue()))){

			String s;

			while((s = reader.readLine()) != null){
				if(!s.equals("")){
					String[] parts = s.split("\t");
					// Thickness lines keep every column and apply no scale.
					for(int i = 0; i < parts.length; i++)
						colThicknesses.add(Float.parseFloat(parts[i]));
				}
			}

		}catch(Exception e){ e.printStackTrace(); }

		// shader

		if(json.getBody().getValue("shader") != null)
			shader = PBCMain.SHADERS.get(json.getBody().getValue("shader").getStringValue());

		// ambient light

		ambientLight.put(new float[]{
			json.getBody().getObject("ambient_light").getValue("r").getFloatValue(),
			json.getBody().getObject("ambient_light").getValue("g").getFloatValue(),
			json.getBody().getObject("ambient_light").getValue("b").getFloatValue(),
			1
		}).flip();

		// lights 

		for(int i = 0; i < json.getBody().getArray("lights").length(); i++){

			// This local shadows the field, so the field is reached through this.json.
			JSONObject json = this.json.getBody().getArray("lights").getO(i);

			FloatBuffer diffuse = BufferUtils.createFloatBuffer(4);
			diffuse.put(new float[]{
				json.getObject("diffuse").getValue("r").getFloatValue(),
				json.getObject("diffuse").getValue("g").getFloatValue(),
				json.getObject("diffuse").getValue("b").getFloatValue(),
				1
			}).flip();

			FloatBuffer specular = BufferUtils.createFloatBuffer(4);
			specular.put(new float[]{
				json.getObject("specular").getValue("r").getFloatValue(),
				json.getObject("specular").getValue("g").getFloatValue(),
				json.getObject("specular").getValue("b").getFloatValue(),
				1
			}).flip();

			// The direction is normalized x, y, z with the light's strength packed into the fourth
			// slot; the position below carries spot_cutoff in its fourth slot the same way.
			FloatBuffer dir = BufferUtils.createFloatBuffer(4);
			dir.put(MathAddons.normalize(new float[]{
				json.getObject("light_direction").getValue("x").getFloatValue(),
				json.getObject("light_direction").getValue("y").getFloatValue(),
				json.getObject("light_direction").getValue("z").getFloatValue()
			})).put(json.getValue("strength").getFloatValue()).flip();

			FloatBuffer pos = BufferUtils.createFloatBuffer(4);
			pos.put(new float[]{
				json.getObject("light_position").getValue("x").getFloatValue(),
				json.getObject("light_position").getValue("y").getFloatValue(),
				json.getObject("light_position").getValue("z").getFloatValue(),
				json.getValue("spot_cutoff").getFloatValue()
			}).flip();

			Light light = new Light(0.0f, 0.0f, pos, diffuse, specular, dir);
			// The spot flag becomes 1.0 or 0.0 because the shader receives it as a float uniform.
			if(this.json.getBody().getArray("lights").getO(i).getValue("spot_light").getBooleanValue())
				light.setSpot(1.0f);
			else
				light.setSpot(0.0f);

			lights.add(light);
		}

		// This runs after every light is added so the packed buffers cover all of them.
		updateLightBuffers();

		System.gc();

		// exits 

		JSONArray exitArray = json.getBody().getArray("exits");

		for(int i = 0; i < exitArray.length(); i++){

			exits.add(new CollisionArea(
					new double[]{
							exitArray.getO(i).getValue("x").getFloatValue(),
							exitArray.getO(i).getValue("y").getFloatValue(),
							exitArray.getO(i).getValue("z").getFloatValue()
					},
					new double[]{
							exitArray.getO(i).getValue("width").getFloatValue(),
							exitArray.getO(i).getValue("height").getFloatValue(),
							exitArray.getO(i).getValue("depth").getFloatValue()
					}
					) );

		}

		exitArray = null;

		// entrances 

		JSONArray entranceArray = json.getBody().getArray("entrances");

		for(int i = 0; i < entranceArray.length(); i++){

			// Each entrance is x, y, z, yaw, pitch, read as floats and widened to double.
			entrances.add(new double[]{
				entranceArray.getO(i).getValue("x").getFloatValue(),
				entranceArray.getO(i).getValue("y").getFloatValue(),
				entranceArray.getO(i).getValue("z").getFloatValue(),
				entranceArray.getO(i).getValue("yaw").getFloatValue(),
				entranceArray.getO(i).getValue("pitch").getFloatValue()
			});
		}

		entranceArray = null;

		System.gc();

	}

	private static void loadRoom(int classification, File file) throws Exception{

		// This strips the 6-character "rooms/" prefix and the last 6-1 = 5 characters (".json").
		// For example, "rooms/cave/a.json" becomes substring(6, 17-5) = "cave/a". Backslashes from
		// platform path separators become slashes.
		String name = file.getPath().substring("rooms/".length(),file.getPath().length()
				-("rooms/".length()-1))
				.replace(".json", "")
				.replace("\\", "/");

		// Each name is loaded only once. A repeated entry reuses the loaded Room but still adds
		// its weighted entries again to the class given.
		if(ROOMS.get(name) == null){
			ROOMS.put(name, new Room(name, file));
			ROOMS.get(name).load();
		}
		if(ROOMS_CLASS_MAP.get(classification) == null){
			ROOMS_CLASS_MAP.put(classification, new ArrayList<Room>());
		}
		if(ROOMS_CLASS_MAP_FOLLOWED.get(classification) == null){
			ROOMS_CLASS_MAP_FOLLOWED.put(classification, new ArrayList<Room>());
		}

		// spawn_rate comes from the room's own JSON; 0 or less adds no entry, leaving the room
		// unpickable in that map.
		for(int i = 0; i < ROOMS.get(name).getJSON().getBody().getValue("spawn_rate").getIntegerValue(); i++)
			ROOMS_CLASS_MAP.get(classification).add(ROOMS.get(name));

		for(int i = 0; i < ROOMS.get(name).getJSON().getBody().getValue("spawn_rate_followed").getIntegerValue(); i++)
			ROOMS_CLASS_MAP_FOLLOWED.get(classification).add(ROOMS.get(name));

	}

	/**
	 * Clears all three maps first, so only the given gamemode's rooms remain. Any exception stops
	 * the remaining rooms from loading and is printed.
	 */
	public static void loadAll(Gamemode gamemode){
		try{

			ROOMS.clear();
			ROOMS_CLASS_MAP.clear();
			ROOMS_CLASS_MAP_FOLLOWED.clear();

			System.gc();

			File roomsMain = new File("rooms");

			if(roomsMain.exists()){

				// Each gamemode entry supplies a class number and an id, which maps to the file
				// rooms/<id>.json.
				for(int i = 0; i < gamemode.getJSON().getBody().getArray("rooms").length(); i++)
					loadRoom(gamemode.getJSON().getBody().getArray("rooms").getO(i).getValue("class").getIntegerValue(),
							new File("rooms/" + gamemode.getJSON()
							.getBody().getArray("rooms").getO(i).getValue("id").getStringValue() + ".json"));

			}else
				JOptionPane.showMessageDialog(null, "Room main folder does not exist! Try patching or reinstalling the game.");

			roomsMain = null;
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Requires loadAll first, since it walks the registry's RoomGraphics objects.
	 */
	public static void loadAllGraphics(){
		for(Room r : ROOMS.values()){
			r.getRoomGraphics().loadRoomGraphics();
		}
	}

	public static void deleteAllGraphics(){
		for(Room r : ROOMS.values()){
			r.getRoomGraphics().remove();		
		}
	}

	/**
	 * Uploads the same light uniforms as render, but to the given shader without binding it or
	 * setting samplers. glUniform applies to the program currently in use, so the caller must have
	 * that shader bound.
	 */
	public void bindShader(boolean active, Light playerLight, Shader shader){

		GL11.glLightModel(GL11.GL_LIGHT_MODEL_AMBIENT, ambientLight);
		GL11.glMaterialf(GL11.GL_FRONT_AND_BACK, GL11.GL_SHININESS, 90.0f);

		GL20.glUniform4(GL20.glGetUniformLocation(shader.getId(), "pld"), playerLight.getSpotDir());
		GL20.glUniform4(GL20.glGetUniformLocation(shader.getId(), "plp"), playerLight.getPosition());
		GL20.glUniform4(GL20.glGetUniformLocation(shader.getId(), "pldiff"), playerLight.getDiffuse());
		GL20.glUniform4(GL20.glGetUniformLocation(shader.getId(), "pls"), playerLight.getSpecular());
		GL20.glUniform1f(GL20.glGetUniformLocation(shader.getId(), "plsl"), playerLight.isSpotLight());
		GL20.glUniform1f(GL20.glGetUniformLocation(shader.getId(), "pla"), active ? 1 : 0);

		GL20.glUniform4(GL20.glGetUniformLocation(shader.getId(), "light_directions"), allLightsDirs);
		GL20.glUniform4(GL20.glGetUniformLocation(shader.getId(), "light_positions"), allLightsPos);
		GL20.glUniform4(GL20.glGetUniformLocation(shader.getId(), "light_diffuse"), allLightsDiffuse);
		GL20.glUniform4(GL20.glGetUniformLocation(shader.getId(), "light_specular"), allLightsSpecular);
		GL20.glUniform1(GL20.glGetUniformLocation(shader.getId(), "light_spotLight"), allLightsSpot);
		// The count includes the player light only when active; 3 room lights with active true
		// gives 4.
		GL20.glUniform1f(GL20.glGetUniformLocation(shader.getId(), "lights"), lights.size() + (active ? 1 : 0));

	}

	/**
	 * Binds the room's shader, uploads samplers, player light and room lights, draws RoomGraphics,
	 * then releases the shader. Either load's "shader" key or setShader must have set it.
	 */
	public void render(boolean active, Light playerLight){

		// shader

		shader.bind();

		GL11.glLightModel(GL11.GL_LIGHT_MODEL_AMBIENT, ambientLight);
		GL11.glMaterialf(GL11.GL_FRONT_AND_BACK, GL11.GL_SHININESS, 90.0f);

		// uniform values 

		GL20.glUniform1i(GL20.glGetUniformLocation(shader.getId(), "texture"), 0);
		GL20.glUniform1i(GL20.glGetUniformLocation(shader.getId(), "normal_map"), 1);
		GL20.glUniform1i(GL20.glGetUniformLocation(shader.getId(), "light_map"), 2);

		GL20.glUniform4(GL20.glGetUniformLocation(shader.getId(), "pld"), playerLight.getSpotDir());
		GL20.glUniform4(GL20.glGetUniformLocation(shader.getId(), "plp"), playerLight.getPosition());
		GL20.glUniform4(GL20.glGetUniformLocation(shader.getId(), "pldiff"), playerLight.getDiffuse());
		GL20.glUniform4(GL20.glGetUniformLocation(shader.getId(), "pls"), playerLight.getSpecular());
		GL20.glUniform1f(GL20.glGetUniformLocation(shader.getId(), "plsl"), playerLight.isSpotLight());
		GL20.glUniform1f(GL20.glGetUniformLocation(shader.getId(), "pla"), active ? 1 : 0);

		GL20.glUniform4(GL20.glGetUniformLocation(shader.getId(), "light_directions"), allLightsDirs);
		GL20.glUniform4(GL20.glGetUniformLocation(shader.getId(), "light_positions"), allLightsPos);
		GL20.glUniform4(GL20.glGetUniformLocation(shader.getId(), "light_diffuse"), allLightsDiffuse);
		GL20.glUniform4(GL20.glGetUniformLocation(shader.getId(), "light_specular"), allLightsSpecular);
		GL20.glUniform1(GL20.glGetUniformLocation(shader.getId(), "light_spotLight"), allLightsSpot);
		GL20.glUniform1f(GL20.glGetUniformLocation(shader.getId(), "lights"), lights.size() + (active ? 1 : 0));

		// render
		
		roomGraphics.render(shader);

		shader.release();

	}

	/**
	 * An exit only works when both entity lists of the current room are empty, or when the room
	 * index is at most the gamemode's "length". Otherwise "monsters still" is printed once per
	 * exit.
	 */
	public void checkExits(double[] player){
		for(int i = 0; i < exits.size(); i++){

			if((CURRENT_ROOM.getEntities().size() <= 0 && CURRENT_ROOM.getLastRoomEntities().size() <= 0)
					|| CURRENT_ROOM.getRoomIndex() <= PBCMain.main.getGamemode().getJSON().getBody().getValue("length").getIntegerValue()){

				if(exits.get(i).collides(player)){
					// The action key name from the options' key_bindings is turned into a key
					// index and polled directly.
					if(Keyboard.isKeyDown(
							Keyboard.getKeyIndex(
									PBCMain.main.getOptions().getBody()
									.getObject("key_bindings").getValue("action").getStringValue())
							)
							){

						// Setting the blur and the next-room lock starts the room change; break
						// makes only the first matching exit act.
						CURRENT_ROOM.setRoomChangeBlur(0.01f);
						CURRENT_ROOM.setNextRoomLock(true);
						break;

					}
				}
			}else
				System.out.println("monsters still");
		}
	}

}
