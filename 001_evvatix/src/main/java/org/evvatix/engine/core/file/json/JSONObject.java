package org.evvatix.engine.core.file.json;

import java.util.HashMap;

/**
 * A JSON object. Each getter gives null for a key that is missing or holds another kind.
 */
public class JSONObject {
	
	private HashMap<String, Object> members = new HashMap<String, Object>();
	
	void put(String key, Object value) {
		members.put(key, value);
	}
	
	public JSONValue getValue(String key) {
		Object o = members.get(key);
		return o instanceof JSONValue ? (JSONValue) o : null;
	}
	
	public JSONObject getObject(String key) {
		Object o = members.get(key);
		return o instanceof JSONObject ? (JSONObject) o : null;
	}
	
	public JSONArray getArray(String key) {
		Object o = members.get(key);
		return o instanceof JSONArray ? (JSONArray) o : null;
	}
}
