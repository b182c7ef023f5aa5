/*
 * Data holder for one ad, filled from JSON by Gson.
 */
package com.quasavio.ad.model;

import java.util.ArrayList;

public class AdInfo {
	public String title;
	public String icon;
	public String image;
	public String pack;
	public ArrayList<String> intro;
}
