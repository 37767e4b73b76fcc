package org.evvatix.engine.core.file.json;

import java.util.ArrayList;

/**
 * A JSON array; the game's arrays hold objects, read with getO.
 */
public class JSONArray {
	
	private ArrayList<Object> elements = new ArrayList<Object>();
	
	void add(Object element) {
		elements.add(element);
	}
	
	public int length() {
		return elements.size();
	}
	
	public JSONObject getO(int index) {
		Object o = elements.get(index);
		return o instanceof JSONObject ? (JSONObject) o : null;
	}
}
