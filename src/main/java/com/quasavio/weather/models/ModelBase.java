/*
 * Abstract base for parcelable models that must be able to render themselves as a JSON string.
 */
package com.quasavio.weather.models;

public abstract class ModelBase extends BaseParcelable {
	public abstract String getJsonString();
}
