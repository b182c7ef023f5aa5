/*
 * Abstract base for the app's models that Android can parcel.
 */
package com.quasavio.weather.models;

import android.os.Parcelable;

public abstract class BaseParcelable implements Parcelable {
}
