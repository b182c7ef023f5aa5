/*
 * Chooses the coordinates for weather lookups: a selected province's entry, else the saved
 * coordinates when both are valid, else fixed defaults.
 */
package com.quasavio.weather.utils;

import android.content.Context;

import com.quasavio.weather.R;
import com.quasavio.weather.common.WWSharedPreferences;

public class Utils {
    public static float[] getLatLng(Context context) {
        WWSharedPreferences ww = WWSharedPreferences.getInstance(context);
        float[] ret = new float[2];
        //default value
        ret[0] = 21.0333f;
        ret[1] = 105.850044f;
        int provinceId = ww.getSelectedLocationId();
        if (provinceId > 0) {
            // Ids are 1-based here, so id 1 reads entry 0; fields 1 and 2 hold latitude and
            // longitude in millionths of a degree, so 21033300 becomes 21.0333.
            String[] cityGeometry = context.getResources().getStringArray(R.array.urlCity)[provinceId - 1].split(",");
            ret[1] = Float.parseFloat(cityGeometry[2]) / 1e6f;//long
            ret[0] = Float.parseFloat(cityGeometry[1]) / 1e6f;//lat
        } else {
            float lat = ww.getLatitude();
            float lng = ww.getLongitude();
            if (lat != WWSharedPreferences.INVALID_LATLNG_VALUE && lng != WWSharedPreferences.INVALID_LATLNG_VALUE) {
                ret[0] = lat;
                ret[1] = lng;
            }
        }
        return ret;
    }
}
