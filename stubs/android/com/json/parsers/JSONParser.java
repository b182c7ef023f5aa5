// Stand-in for the com.json.parsers library, which no registry serves; it hands on to Gson.
package com.json.parsers;

import com.google.gson.Gson;

import java.util.Map;

/** Parses a JSON object into Maps, Lists and Strings (numbers and booleans as Gson reads them). */
public class JSONParser {
	@SuppressWarnings("unchecked")
	public Map<String, ?> parseJson(String json) {
		return new Gson().fromJson(json, Map.class);
	}
}
