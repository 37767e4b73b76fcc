package org.evvatix.pbc.main;

import java.io.File;
import java.util.HashMap;

import org.evvatix.engine.core.Timer;
import org.evvatix.engine.core.file.json.JSONReader;
import org.evvatix.renderEngine.core.camera.StandardCamera;
import org.evvatix.renderEngine.core.particles.ParticleSystem2D;
import org.evvatix.renderEngine.core.particles.ParticleSystem3D;

/**The particles used by the game. A particle system will by given its specifications in a file put in the path 'assets/particles', and will be put in this class by the name of the file.*/
public class Particles {
	/**A hashmap for the particle systems used for 2D effects. The key for each particle system will be the name of the file they were loaded from (excluding extension).*/
	public static final HashMap<String, ParticleSystem2D> PARTICLE_SYSTEMS_2D = new HashMap<String, ParticleSystem2D>();
	/**A hashmap for the particle systems used for 3D effects. The key for each particle system will be the name of the file they were loaded from (excluding extension).*/
	public static final HashMap<String, ParticleSystem3D> PARTICLE_SYSTEMS_3D = new HashMap<String, ParticleSystem3D>();
	
	/**Loads all the files in the path 'assets/particles'. Note that any files without ".json" ending will not be loaded.
	 * @param camera - The game's camera instance*/
	public static void loadFiles(StandardCamera camera) {
		try {
			File f = new File("assets/particles");
			// If the folder is missing, list() returns null and reading its length throws, so the
			// catch below leaves both maps empty.
			String[] s = f.list();
			for(int c = 0;c<s.length;c++) {
				// Only files ending in ".json" are read, and subfolders are not searched.
				if(s[c].endsWith(".json")) {
					JSONReader json = new JSONReader();
					json.read(0, new File(f.getPath()+"/"+s[c]));
					// A type of "depth" makes a 3D system that follows the camera, "2d" makes a 2D
					// one, and any other type is skipped.
					if(json.getBody().getValue("type").getStringValue().equals("depth")) {
						ParticleSystem3D system = new ParticleSystem3D(PBCMain.SHADERS.get(json.getBody().getValue("shader").getStringValue()), new Timer(json.getBody().getValue("update_rate").getFloatValue()), camera);
						// The image is looked up by name in SpriteHandler.TEXTURES, so textures
						// must be loaded first or get returns null.
						system.setMap(json.getBody().getValue("image_components").getIntegerValue(), SpriteHandler.TEXTURES.get(json.getBody().getValue("image").getStringValue()));
						system.setVertexBufferInf(json.getBody().getValue("width").getFloatValue(), json.getBody().getValue("height").getFloatValue());
						// The key is the file name without ".json", e.g. "fire.json" gives "fire".
						// A second file with the same key replaces the first.
						PARTICLE_SYSTEMS_3D.put(s[c].replace(".json", ""), system);
					} else if(json.getBody().getValue("type").getStringValue().equals("2d")) {
						ParticleSystem2D system = new ParticleSystem2D(PBCMain.SHADERS.get(json.getBody().getValue("shader").getStringValue()), new Timer(json.getBody().getValue("update_rate").getFloatValue()));
						system.setMap(json.getBody().getValue("image_components").getIntegerValue(), SpriteHandler.TEXTURES.get(json.getBody().getValue("image").getStringValue()));
						system.setVertexBufferInf(json.getBody().getValue("width").getFloatValue(), json.getBody().getValue("height").getFloatValue());
						PARTICLE_SYSTEMS_2D.put(s[c].replace(".json", ""), system);
					}
				}
			}
		} catch(Exception exc) {
			// One bad file stops the loop. Systems already added stay, and later files are not
			// loaded.
			exc.printStackTrace();
		}
	}
}
