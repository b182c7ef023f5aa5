// Stand-in for the com.json.parsers library, which no registry serves; it hands on to Gson.
package com.json.parsers;

public class JsonParserFactory {
	private static final JsonParserFactory INSTANCE = new JsonParserFactory();

	public static JsonParserFactory getInstance() {
		return INSTANCE;
	}

	public JSONParser newJsonParser() {
		return new JSONParser();
	}
}
