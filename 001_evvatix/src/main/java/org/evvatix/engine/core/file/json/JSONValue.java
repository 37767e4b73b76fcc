package org.evvatix.engine.core.file.json;

/**
 * A string, number, true, false or null value of a JSON file, kept as its text. Numbers read
 * back in either form: getIntegerValue takes "100.0" as 100.
 */
public class JSONValue {
	
	private String text;
	
	public JSONValue(String text) {
		this.text = text;
	}
	
	public String getStringValue() {
		return text;
	}
	
	public int getIntegerValue() {
		return (int) Double.parseDouble(text);
	}
	
	public float getFloatValue() {
		return Float.parseFloat(text);
	}
	
	public boolean getBooleanValue() {
		return Boolean.parseBoolean(text);
	}
}
