/*
 * Loads the item type definitions from JSON files under assets/items/generic_items into the static
 * ITEM_MAP. Each key is the file's path relative to that folder, without ".json", and each value
 * keeps the file's "name" field, that key and the parsed reader.
 */
package org.evvatix.pbc.player.item;

import java.io.File;
import java.util.HashMap;

import org.evvatix.engine.core.file.json.JSONReader;

public class ItemType {

	public static final HashMap<String, ItemType> ITEM_MAP=new HashMap<>();
	
	public float getWidth() {
		return Item.INVENTORY_ITEM_WIDTH;
	}
	public float getHeight() {
		return Item.INVENTORY_ITEM_HEIGHT;
	}
	public String getPath() {
		return path;
	}
	
	protected String name, path;
	public String getName() {
		return name;
	}
	protected JSONReader json;
	public JSONReader getJSON() {
		return json;
	}
	public ItemType(String name, String path, JSONReader json) {
		this.name=name;
		this.path=path;
		this.json=json;
	}
	/**
	 * Walks the tree recursively, building keys from the path so far: weapons/sword.json gives
	 * lastPath "weapons/" and the key "weapons/sword". A later file with the same key replaces the
	 * earlier one.
	 */
	private static void loadFiles(String lastPath, File file) throws Exception {
		String[] files=file.list();
		// Not a directory (e.g. a stray non-json file)
		if(files==null) return;
		for(int i=0; i< files.length; i++) {
			if(files[i].endsWith(".json")){
				File file1=new File(file.getPath()+"/"+files[i]);
				JSONReader reader=new JSONReader();
				reader.read(0, file1);
				ITEM_MAP.put(new StringBuilder(lastPath).append(files[i].replace(".json", "")).toString(), 
						new ItemType(reader.getBody().getValue("name").getStringValue(),
								new StringBuilder(lastPath).append(files[i].replace(".json", "")).toString(),
								reader));
			}else{
				// The check is case-sensitive, and any other name that is not a .json file is
				// descended into.
				if(!files[i].equals(".DS_store")) {
					File file1=new File(file.getPath()+"/"+files[i]);
					loadFiles(new StringBuilder(lastPath).append(files[i]).append("/").toString(), file1);
				}
			}
		}
	}
	public static void loadAll() {
		try {
			loadFiles("", new File("assets/items/generic_items"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
