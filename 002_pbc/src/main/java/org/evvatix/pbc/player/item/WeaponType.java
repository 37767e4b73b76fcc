package org.evvatix.pbc.player.item;

import java.io.File;
import java.util.HashMap;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.evvatix.engine.core.Timer;
import org.evvatix.engine.core.file.json.JSONReader;
import org.evvatix.pbc.main.PBCMain;
import org.evvatix.pbc.player.WeaponStatic;
import org.evvatix.pbc.rooms.Room;
import org.evvatix.renderEngine.core.gl.OpenGLWorker;
import org.evvatix.renderEngine.core.gl.Shader;
import org.evvatix.renderEngine.core.gl.texture.Texture;
import org.evvatix.renderEngine.core.model.Model;

/**
 * A WeaponType describes a kind of weapon.
 * 
 */
public class WeaponType extends ItemType
{
	/** The predefined weapons. */
	public static final HashMap<String, WeaponType> WEAPON_MAP = new HashMap<String, WeaponType>();
	
	/** The fire delay. */
	private Timer fireTimer;
	
	/** The model. */
	private Model model;
	
	/**
	 * Get the weapon width.
	 */
	@Override
	public float getWidth()
	{
		// Every weapon type has the same fixed size.
		return 40;
	}
	
	/**
	 * Get the weapon height.
	 */
	@Override
	public float getHeight()
	{
		return 100;
	}
	
	/**
	 * Get the weapon's fire timer.
	 */
	public Timer getFireTimer()
	{
		return this.fireTimer;
	}
	
	/**
	 * Constructor
	 */
	public WeaponType(String name, String path, JSONReader json)
	{
		super(name, path, json);
		this.model = Model.getModel(json.getBody().getObject("weapon_spec").getValue("model").getStringValue());
		// Dividing the rpm value by 60 gives rounds per second. For example, 600 rpm gives 10.
		this.fireTimer = new Timer(json.getBody().getObject("weapon_spec").getValue("rpm").getFloatValue() / 60);
	}
	
	/**
	 * Loads recursively all weapons of a directory.
	 */
	private static void loadFiles(String lastPath, File file) throws Exception
	{
		String[] files = file.list();
		// Not a directory (e.g. a stray non-json file)
		if (files == null) return;
		
		for (int i = 0; i < files.length; i++)
		{
			if (files[i].endsWith(".json"))
			{
				File f = new File(file.getPath() + "/" + files[i]);
				JSONReader reader = new JSONReader();
				
				reader.read(0, f);
				// The key is the path relative to assets/items/weapons without ".json", for
				// example "rifles/basic".
				ItemType.ITEM_MAP.put(lastPath + files[i].replace(".json", ""), new WeaponType(reader.getBody().getValue("name").getStringValue(), lastPath + files[i].replace(".json", ""), reader));
				// Both maps hold the same instance under the same key.
				WeaponType.WEAPON_MAP.put(lastPath + files[i].replace(".json", ""), (WeaponType) ItemType.ITEM_MAP.get(lastPath + files[i].replace(".json", "")));
			}
			else
			{
				// Every entry that is not a .json file, except .DS_store in any case, is treated
				// as a subdirectory.
				if (!files[i].equalsIgnoreCase(".DS_store"))
				{
					File f = new File(file.getPath() + "/" + files[i]);
					
					WeaponType.loadFiles(lastPath + files[i] + "/", f);
				}
			}
		}
	}
	
	/**
	 * Loads all weapons.
	 */
	public static void loadAll()
	{
		try
		{
			// An exception stops loading partway. Weapons loaded before it stay in the maps.
			WeaponType.loadFiles("", new File("assets/items/weapons"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Renders the equipped weapon.
	 */
	public void renderEquipped()
	{
		Shader shader = PBCMain.SHADERS.get("weapon/weapon_phong");
		
		shader.bind();
		GL20.glUniform1i(GL20.glGetUniformLocation(shader.getId(), "texture"), 0);
		// The transpose flag is set, so the matrix from getWeaponMatrixBuffer is uploaded transposed.
		GL20.glUniformMatrix4(GL20.glGetUniformLocation(shader.getId(), "wtm"), true, WeaponStatic.getWeaponMatrixBuffer());
		
		Texture[] textures;
		
		textures = this.model.getAllTextures();
		// bind light
		Room.CURRENT_ROOM.getRoom().bindShader(Room.CURRENT_ROOM.isPlayerLightActive(), Room.CURRENT_ROOM.getPlayerLight(), shader);
		// render vbo
		OpenGLWorker.renderVboWithTexture(GL11.GL_TRIANGLES, 0, (int) this.model.getBuffer(0).getBufferLength(), this.model.getBuffer(0), this.model.getBuffer(3), textures, this.model.getAllTextureCoords());
		textures = null;
		
		shader.release();
	}
}
