/*
 * Parses JSON text whose top level is an object by recursive descent over the shared fields text
 * and pos. read sets both, parseObject calls parseElement for each member, and parseElement
 * dispatches to objects, arrays, strings or bare words. Every helper advances pos, and errors
 * carry its position.
 */
package org.evvatix.engine.core.file.json;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads a JSON file whose top level is an object. Reading again replaces the body, so a reader
 * shared by several parts of the game sees a rewritten file after read is called once more.
 */
public class JSONReader {
	
	private JSONObject body;
	private String text;
	private int pos;
	
	public JSONObject getBody() {
		return body;
	}
	
	/**
	 * Parses the file from the character at start on. A malformed file throws an IOException
	 * that names the position, and the previous body stays.
	 */
	public void read(int start, File file) throws IOException {
		text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// start skips leading characters; pos counts characters of the decoded text, not bytes.
		pos = start;
		skipSpace();
		JSONObject parsed = parseObject();
		text = null;
		body = parsed;
	}
	
	private Object parseElement() throws IOException {
		skipSpace();
		char c = peek();
		if(c == '{') return parseObject();
		if(c == '[') return parseArray();
		if(c == '"') return new JSONValue(parseString());
		int begin = pos;
		while(pos < text.length() && ",}] \t\r\n".indexOf(text.charAt(pos)) < 0) pos++;
		String word = text.substring(begin, pos);
		// Apart from true, false and null, the word must parse as a double: 1e3 passes, yes fails.
		// It is kept as text either way.
		if(!word.equals("true") && !word.equals("false") && !word.equals("null")) {
			try {
				Double.parseDouble(word);
			} catch(NumberFormatException e) {
				throw error("a value");
			}
		}
		return new JSONValue(word);
	}
	
	private JSONObject parseObject() throws IOException {
		expect('{');
		JSONObject object = new JSONObject();
		skipSpace();
		// An empty object is handled before the loop, since the loop demands a key first.
		if(peek() == '}') {
			pos++;
			return object;
		}
		while(true) {
			skipSpace();
			if(peek() != '"') throw error("a key");
			String key = parseString();
			skipSpace();
			expect(':');
			object.put(key, parseElement());
			skipSpace();
			// After a comma the loop requires another key, so a trailing comma before } throws "a
			// key".
			if(peek() == ',') {
				pos++;
			} else {
				expect('}');
				return object;
			}
		}
	}
	
	private JSONArray parseArray() throws IOException {
		expect('[');
		JSONArray array = new JSONArray();
		skipSpace();
		if(peek() == ']') {
			pos++;
			return array;
		}
		while(true) {
			array.add(parseElement());
			skipSpace();
			// A trailing comma before ] makes parseElement read an empty word, which fails as "a
			// value".
			if(peek() == ',') {
				pos++;
			} else {
				expect(']');
				return array;
			}
		}
	}
	
	private String parseString() throws IOException {
		expect('"');
		StringBuilder builder = new StringBuilder();
		while(true) {
			char c = peek();
			pos++;
			if(c == '"') return builder.toString();
			if(c == '\\') {
				char e = peek();
				pos++;
				switch(e) {
					case 'n': builder.append('\n'); break;
					case 't': builder.append('\t'); break;
					case 'r': builder.append('\r'); break;
					case 'b': builder.append('\b'); break;
					case 'f': builder.append('\f'); break;
					case 'u':
						if(pos + 4 > text.length()) throw error("four hex digits");
						builder.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
						pos += 4;
						break;
					// Other escapes, such as \" or \\, append the escaped character itself.
					default: builder.append(e);
				}
			} else {
				builder.append(c);
			}
		}
	}
	
	private void skipSpace() {
		while(pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
	}
	
	private char peek() throws IOException {
		// Text that ends inside any construct surfaces here, e.g. an unterminated string.
		if(pos >= text.length()) throw error("more text");
		return text.charAt(pos);
	}
	
	private void expect(char c) throws IOException {
		if(peek() != c) throw error("'" + c + "'");
		pos++;
	}
	
	private IOException error(String expected) {
		return new IOException("JSON: expected " + expected + " at character " + pos);
	}
}
