/*
 * Runs one weather refresh on its own thread. It records the update time, posts the coordinates as
 * a form to the server's /weather endpoint, and maps the first entry of the JSON reply into a
 * WeatherInfo. That WeatherInfo is saved as JSON in WWSharedPreferences, and the saved location
 * name is then refreshed. The outcome goes to the Handler if one was given, otherwise to a
 * package-scoped refresh_finish broadcast. Any Exception thrown along the way is caught in run()
 * and reported as a failure.
 */
package com.quasavio.weather.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.quasavio.weather.R;
import com.quasavio.weather.common.GeoCoder;
import com.quasavio.weather.common.WWSharedPreferences;
import com.quasavio.weather.models.ForecastInfo;
import com.quasavio.weather.models.Weather;
import com.quasavio.weather.models.WeatherForecast;
import com.quasavio.weather.models.WeatherInfo;
import com.quasavio.weather.models.WeatherResponse;
import com.quasavio.weather.ui.ForecastDetailActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/*
 * A thread that make a background fetching from remote server
 * and parse downloaded data from JSON styles to WeatherInfo model
 * and send response back to activity
 * */
public class RemoteWeatherUtils extends Thread {
    public static final String TAG = RemoteWeatherUtils.class.getSimpleName();
    Context context;
    Handler handler = null;
    double lat, lng;

    /**
     * A null handle makes run() report its outcome by broadcast instead of by Handler message.
     */
    public RemoteWeatherUtils(Context context, Handler handle, double latitude, double longitude) {
        super();
        lat = latitude;
        lng = longitude;
        this.context = context;
        handler = handle;
    }

    @Override
    public void run() {
        super.run();
        WWSharedPreferences ww = WWSharedPreferences.getInstance(context);
        // Stored before the request, so the time is recorded even when the fetch fails.
        ww.setLastTimeUpdate(new Date().getTime());
        HttpClient httpClient = new DefaultHttpClient();
        // The server base comes from the quasavio.server system property, with a built-in default
        // when it is unset; /weather is appended to it.
        HttpPost httpPost = new HttpPost(System.getProperty("quasavio.server", "http://203.0.113.10:9000") + "/weather");

        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
        // Coordinates are sent as form fields, turned to text by string concatenation.
        nameValuePair.add(new BasicNameValuePair("lat", "" + this.lat));
        nameValuePair.add(new BasicNameValuePair("lng", "" + this.lng));
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
            HttpResponse response = httpClient.execute(httpPost);
            String result = EntityUtils.toString(response.getEntity(), "UTF-8");
            Gson gson = new Gson();
            WeatherResponse resp = gson.fromJson(result, WeatherResponse.class);
            // Only the first entry of the reply is used; an empty list or a missing part throws
            // here or below and ends in the failure branch.
            Weather data = resp.getData().get(0);
            WeatherInfo weatherInfo = new WeatherInfo();
            weatherInfo.setCode(data.getCondition().getCode() + "");
            weatherInfo.setHumidity(data.getAtmosphere().getHumidity() + "");
            weatherInfo.setWind(data.getWind().getSpeed() + "");
            weatherInfo.setTemperature(data.getCondition().getTemp() + "");
            weatherInfo.setText(data.getCondition().getText());
            // Forecast List
            for (int i = 0; i < data.getForecast().size(); i++) {
                if (i < 5) {
                    ForecastInfo fi = new ForecastInfo();
                    WeatherForecast wf = data.getForecast().get(i);
                    fi.setConditionCode(wf.getCode());
                    fi.setHightTemp(wf.getHigh());
                    fi.setLowTemp(wf.getLow());
                    weatherInfo.setForcastInfo(i, fi);
                }
            }
            // The weather is saved before the location lookup, so if that lookup throws, the new
            // weather stays stored while failure is reported.
            ww.setLastWeatherInfo(new Gson().toJson(weatherInfo));

            String address = GeoCoder.geoCodeReverse(context);
            String oldLocation = ww.getLastLocation();
            // A found address always replaces the saved location. With none, an existing saved
            // location is kept, and only an empty one is filled from the City array at the
            // selected id, or with "" when the id is 0 or less.
            if (address != null) {
                ww.setLastLocation(address);
            } else if (TextUtils.isEmpty(oldLocation)) {
                String[] cityDisplay = context.getResources().getStringArray(R.array.City);
                if (ww.getSelectedLocationId() > 0) {
                    ww.setLastLocation(cityDisplay[ww.getSelectedLocationId()]);
                } else {
                    ww.setLastLocation("");
                }
            }
            // GET_INFO_SUCESS means success to the handler. Without a handler, a broadcast is sent
            // instead.
            if (handler != null)
                handler.sendEmptyMessage(ForecastDetailActivity.GET_INFO_SUCESS);
            else {
                context.sendBroadcast(new Intent("com.quasavio.weather.refresh_finish").setPackage(context.getPackageName()));
            }

        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
            // Failure is reported as GET_INFO_FAIL to a handler. Without one, refresh_finish lets the
            // widgets stop their spinner and redraw the saved weather.
            if (handler != null) handler.sendEmptyMessage(ForecastDetailActivity.GET_INFO_FAIL);
            else context.sendBroadcast(new Intent("com.quasavio.weather.refresh_finish").setPackage(context.getPackageName()));
        } finally {
            // Runs on success and failure alike, releasing the client's connections.
            httpClient.getConnectionManager().shutdown();
        }


    }
}
