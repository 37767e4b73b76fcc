/*
 * Writes JSON text to temporary files, reads each back with JSONReader and checks the typed
 * getters of the resulting body. It covers nested values, null for missing keys or the wrong kind
 * of entry, whole numbers read from decimals, and malformed files that throw IOException without
 * replacing the body already read.
 */
package org.evvatix.engine.core.file.json;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

public class JSONReaderTest {
	
	private static JSONReader read(String text) throws IOException {
		File file = File.createTempFile("reader", ".json");
		file.deleteOnExit();
		// The text is written as UTF-8 bytes, so the reader sees exactly the characters of the
		// Java string.
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		JSONReader reader = new JSONReader();
		reader.read(0, file);
		return reader;
	}
	
	@Test
	public void readsNestedObjectsArraysAndValues() throws IOException {
		// After Java unescaping, the JSON holds \" and \n escapes, which must decode to a quote
		// and a newline. The value -1.5e1 exercises the exponent and reads as -15.
		JSONReader reader = read("{\"a\": {\"b\": [ {\"x\": -1.5e1}, {\"y\": \"s \\\"q\\\"\\n\"} ]}, \"t\": true, \"f\": false, \"n\": null, \"e\": {}, \"ea\": []}");
		JSONArray array = reader.getBody().getObject("a").getArray("b");
		assertEquals(2, array.length());
		assertEquals(-15f, array.getO(0).getValue("x").getFloatValue(), 0);
		assertEquals("s \"q\"\n", array.getO(1).getValue("y").getStringValue());
		assertTrue(reader.getBody().getValue("t").getBooleanValue());
		assertFalse(reader.getBody().getValue("f").getBooleanValue());
		// A JSON null reads back as a value whose string form is "null".
		assertEquals("null", reader.getBody().getValue("n").getStringValue());
		assertEquals(0, reader.getBody().getArray("ea").length());
		assertNotNull(reader.getBody().getObject("e"));
	}
	
	@Test
	public void missingKeysAndOtherKindsAreNull() throws IOException {
		JSONObject body = read("{\"o\": {}, \"v\": 1}").getBody();
		assertNull(body.getValue("missing"));
		assertNull(body.getObject("missing"));
		assertNull(body.getArray("missing"));
		// The getters do not convert between kinds: an object asked for as a value, or a number
		// asked for as an object, gives null.
		assertNull(body.getValue("o"));
		assertNull(body.getObject("v"));
	}
	
	@Test
	public void integerValueAcceptsTheDecimalsOptionsWrites() throws IOException {
		// Options.apply writes mouse_sense and fov as "100.0", read back with getIntegerValue.
		JSONObject body = read("{\"mouse_sense\": 100.0, \"fov\": 90}").getBody();
		assertEquals(100, body.getValue("mouse_sense").getIntegerValue());
		assertEquals(90, body.getValue("fov").getIntegerValue());
	}
	
	@Test
	public void malformedFileThrowsAndKeepsTheOldBody() throws IOException {
		JSONReader reader = read("{\"k\": 1}");
		File bad = File.createTempFile("bad", ".json");
		bad.deleteOnExit();
		// Four broken inputs: an unclosed brace, a missing colon, a bare word that is no literal,
		// and an array at the top level.
		for(String text : new String[] {"{\"k\": 1", "{\"k\" 1}", "{\"k\": nope}", "[1]"}) {
			Files.write(bad.toPath(), text.getBytes("UTF-8"));
			try {
				reader.read(0, bad);
				fail("read " + text);
			} catch(IOException expected) {
			}
		}
		// The body from the first good read has survived all four failed reads.
		assertEquals(1, reader.getBody().getValue("k").getIntegerValue());
	}
}
