package com.quasavio.weather.utils;

public class Consts {
	/** Icon styles, in lower case as WWSharedPreferences.getIconStyle gives them. */
	public static final String ICON_STYLE_TOANND = "toannd";
	public static final String ICON_STYLE_HANHMIT = "hanhmit";
	public static final String ICON_STYLE_HIEUNT49 = "hieunt49";

	public static final int ICON_TYPE_NORMAL = 0;
	public static final int ICON_TYPE_WIDGET_NORMAL = 1;
	public static final int ICON_TYPE_WIDGET_GREY = 2;
}
