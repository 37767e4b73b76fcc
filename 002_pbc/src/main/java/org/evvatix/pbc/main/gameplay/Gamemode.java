package org.evvatix.pbc.main.gameplay;

import java.io.File;
import java.util.HashMap;

import org.evvatix.engine.core.file.json.JSONReader;

/**Used for the gamemodes used by the game and all their information.*/
public class Gamemode {
	/**The gamemodes in the game, stored by key which is the the name of the file.*/
	public static final HashMap<String, Gamemode> GAMEMODES = new HashMap<String, Gamemode>();
	/**The gamemodes in the game, stored by its name.*/
	public static final HashMap<String, Gamemode> GAMEMODES_NAMEMAP = new HashMap<String, Gamemode>();
	
	/**Loads JSON files recursively from the files of a giving path. Is meant to be used when loading all files. Note that any file without the ending ".json" will not be loaded.
	 * @param lastPath - The key prefix of the folder being scanned.
	 * @param file - The folder to scan for files.
	 * @throws Exception - If an uncaught error occurs.*/
	private static void loadFiles(String lastPath, File file) throws Exception {
		String[] s = file.list();
		// Not a directory (e.g. a stray non-json file)
		if(s == null) return;
		for(int c = 0;c<s.length;c++) {
			if(s[c].endsWith(".json")) {
				JSONReader reader = new JSONReader(); reader.read(0, new File(file.getPath()+"/"+s[c]));
				// The key is the path below assets/gamemodes without ".json", e.g. "coop/easy".
				GAMEMODES.put(lastPath+s[c].replace(".json", ""), new Gamemode(reader));
				// This second map uses the "name" value inside the file. Two files with the same
				// name leave only the later one here, while both stay in GAMEMODES. A missing
				// "name" throws after the entry is already in GAMEMODES.
				GAMEMODES_NAMEMAP.put(GAMEMODES.get(lastPath+s[c].replace(".json", "")).getJSON().getBody().getValue("name").getStringValue(), GAMEMODES.get(lastPath+s[c].replace(".json", "")));
			} else if(!s[c].equals(".DS_store")) {
				File f = new File(file.getPath()+"/"+s[c]);
				loadFiles(lastPath+s[c]+"/", f);
			}
		}
	}
	/**Loads all the gamemodes used in the game from the path 'assets/gamemodes'. Note that any files which is not ended with ".json" will not be loaded.*/
	public static void loadAll() {
		try {
			loadFiles("", new File("assets/gamemodes"));
		} catch(Exception exc) {
			// Gamemodes loaded before a failure stay in both maps.
			exc.printStackTrace();
		}
	}
	
	/**The json instance used by the gamemode.*/
	private JSONReader json;
	
	/**Returns the json instance of the gamemode file.
	 * @return The JSONReader instance for the file.*/
	public JSONReader getJSON() {
		return json;
	}
	
	/**Creates a gamemode instance.
	 * @param json - The json instance of the file.*/
	public Gamemode(JSONReader json) {
		this.json = json;
	}
}
