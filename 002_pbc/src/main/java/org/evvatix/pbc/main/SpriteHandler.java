package org.evvatix.pbc.main;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;

import javax.swing.ImageIcon;

import org.lwjgl.opengl.GL11;
import org.evvatix.engine.core.CoreFunctions;
import org.evvatix.engine.core.Timer;
import org.evvatix.engine.core.file.json.JSONArray;
import org.evvatix.engine.core.file.json.JSONReader;
import org.evvatix.renderEngine.core.gl.TextureHandler;
import org.evvatix.renderEngine.core.gl.texture.DepthSprite;
import org.evvatix.renderEngine.core.gl.texture.Texture;

/**Handling all the sprites and texture loading for the game.*/
public class SpriteHandler {
	/**Translates the json text to the numeral-value for the image rotation mode.
	 * @param json - The json text to translate.
	 * @return The rotation mode.*/
	public static byte getRotationMode(String json) {
		// The mapping is face_camera 1, face_camera_non_vertical 2 and face_camera_non_horizontal
		// 3. Every other text gives 0, and a null text throws.
		if(json.equals("face_camera")) {
			return 1;
		} else if(json.equals("face_camera_non_horizontal")) {
			return 3;
		} else if(json.equals("face_camera_non_vertical")) {
			return 2;
		}
		if(json.equals("none") || json.equals("null")) {
			
		}
		return 0;
	}
	
	/**The textures used by the game, stored by key which is the the name of the file.*/
	public static final HashMap<String, Texture> TEXTURES = new HashMap<String, Texture>();
	
	/**Loads a depth sprite by given path.
	 * @param path - The path to the sprite file to load.
	 * @return The depth sprite instance which was loaded.*/
	public static DepthSprite loadGivenDepthSprite(String path) {
		try {
		File f = new File(path);
		JSONReader reader = new JSONReader(); reader.read(0, f);
		// Any file whose type is not "depth" gives null, the same result as a failed load.
		if(!reader.getBody().getValue("type").getStringValue().equals("depth")) return null;
		// TEXTURES must already hold the image, so loadAllTextures has to run first.
		DepthSprite sprite = new DepthSprite(TEXTURES.get(reader.getBody().getValue("image").getStringValue()));
		float[] textureCoords = null;
		// The mode picks how coordinates are built. An unknown mode leaves textureCoords null.
		if(reader.getBody().getObject("texture_coordinates").getValue("mode").getStringValue().equals("generated_all")) {
			int x = reader.getBody().getObject("texture_coordinates").getObject("generate_inf").getValue("x_amount").getIntegerValue();
			int y = reader.getBody().getObject("texture_coordinates").getObject("generate_inf").getValue("y_amount").getIntegerValue();
			// Cells are appended row by row, e.g. x=2, y=2 gives (0,0), (1,0), (0,1), (1,1).
			for(int c2 = 0;c2<y;c2++) {
				for(int c = 0;c<x;c++) {
					if(textureCoords == null) {
						textureCoords = TextureHandler.getTextureCoordsSquareSplit3f(x, y, c, c2);
					} else {
						textureCoords = CoreFunctions.toArray(new float[][] { textureCoords, TextureHandler.getTextureCoordsSquareSplit3f(x, y, c, c2) });
					}
				}
			}
		} else if(reader.getBody().getObject("texture_coordinates").getValue("mode").getStringValue().equals("generated_spec")) {
			int x = reader.getBody().getObject("texture_coordinates").getObject("generate_inf").getValue("x_amount").getIntegerValue();
			int y = reader.getBody().getObject("texture_coordinates").getObject("generate_inf").getValue("y_amount").getIntegerValue();
			JSONArray spec = reader.getBody().getObject("texture_coordinates").getObject("generate_inf").getArray("spec");
			// Only the listed cells of the same x by y grid are used, in array order.
			for(int c = 0;c<spec.length();c++) {
				if(textureCoords == null) {
					textureCoords = TextureHandler.getTextureCoordsSquareSplit3f(x, y, spec.getO(c).getValue("x").getIntegerValue(), spec.getO(c).getValue("y").getIntegerValue());
				} else {
					textureCoords = CoreFunctions.toArray(new float[][] { textureCoords, TextureHandler.getTextureCoordsSquareSplit3f(x, y, spec.getO(c).getValue("x").getIntegerValue(), spec.getO(c).getValue("y").getIntegerValue()) });
				}
			}
		} else if(reader.getBody().getObject("texture_coordinates").getValue("mode").getStringValue().equals("written")) {
			JSONArray tex_coords = reader.getBody().getObject("texture_coordinates").getArray("coordinates");
			// Each entry adds three floats in x, y, z order.
			for(int c = 0;c<tex_coords.length();c++) {
				if(textureCoords == null) {
					textureCoords = new float[] { tex_coords.getO(c).getValue("x").getFloatValue(), tex_coords.getO(c).getValue("y").getFloatValue(), tex_coords.getO(c).getValue("z").getFloatValue() };
				} else {
					textureCoords = CoreFunctions.toArray(new float[][] { textureCoords, new float[] { tex_coords.getO(c).getValue("x").getFloatValue(), tex_coords.getO(c).getValue("y").getFloatValue(), tex_coords.getO(c).getValue("z").getFloatValue() } });
				}
			}
		}
		// Three components per coordinate, which matches the three values that every mode
		// produces.
		sprite.setTextureCoords(textureCoords).setTexCoordDimensions(3).setTexCoordSrcDimensions(3).setTimer(new Timer(reader.getBody().getValue("update_rate").getFloatValue()));
		// Only "quads" changes the render mode; any other value keeps the sprite's default.
		if(reader.getBody().getValue("render_mode").getStringValue().equals("quads")) sprite.setRenderMode(GL11.GL_QUADS);
		sprite.setSize(reader.getBody().getValue("width").getFloatValue(), reader.getBody().getValue("height").getFloatValue());
		return sprite;
		} catch(Exception exc) {
			// A missing key or any other failure also ends in null.
			exc.printStackTrace();
		}
		return null;
	}
	
	/**Loads all the image files from a file folder and all subfolders.
	 * @param lastPath - The name of the previous folder.
	 * @param file - The folder to load.
	 * @throws Exception - If an uncaught error occurs.*/
	private static void loadFiles(String lastPath, File file) throws Exception {
		// A file "assets/img/gui/inventory.png" gets the key "gui/inventory". Every entry that is
		// not a PNG, except ".DS_store", is entered as a folder.
		String[] s = file.list();
		// Not a directory (e.g. a stray non-png file)
		if(s == null) return;
		for(int c = 0;c<s.length;c++) {
			if(s[c].endsWith(".png")) {
				ImageIcon icon = new ImageIcon(file.getPath()+"/"+s[c]);
				// The image is redrawn into TYPE_INT_ARGB so every texture reaches Texture in one
				// pixel format with alpha.
				BufferedImage img = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
				img.getGraphics().drawImage(icon.getImage(), 0, 0, null);
				// A repeated key replaces the earlier texture.
				TEXTURES.put(lastPath+s[c].replace(".png", ""), new Texture().saveImage(img));
			} else if(!s[c].equals(".DS_store")) {
				File f = new File(file.getPath()+"/"+s[c]);
				loadFiles(lastPath+s[c]+"/", f);
			}
		}
	}
	/**Loads all textures used by the game from the path 'assets/img', meaning the folder 'img' located inside the 'assets' folder.*/
	public static void loadAllTextures() {
		try {
			loadFiles("", new File("assets/img"));
		} catch(Exception exc) {
			exc.printStackTrace();
		}
	}
	/**Binds all the textures used by the game onto the graphics card. Note that this has to be done only inside the OpenGL thread.*/
	public static void loadTexturesGL() {
		// Each upload uses the image kept by loadAllTextures, so that method must run first.
		for(Texture texture : TEXTURES.values()) {
			texture.importTexture(GL11.GL_REPEAT, GL11.GL_NEAREST, GL11.GL_NEAREST, 1f, 1f, 1f, 1f, texture.getMemoryImage()).removeSavedImage();
		}
	}
}
