/*
 * Checks connectivity on the UI thread, requests the weather for lat/lon on a background thread,
 * and reads four optional text fields from the answer. mTaskResult carries state across the steps:
 * onPreExecute may set NG_NO_NETWORK, doInBackground returns at once in that case or sets OK after
 * parsing, and otherwise the NG start value is returned. onPostExecute passes the result and the
 * four fields to the hooked callback.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONObject;

/**
 * Fetches the weather at a place through the backend: the city, the humidity, the temperature in
 * degrees Celsius and the PM2.5 value (a whole number), each as text and null when the answer
 * lacks it. The hooked callback hears OK, NG, or NG_NO_NETWORK when the phone is offline.
 */
public class GetWeatherTask extends AsyncTask<Void, Void, TaskResult> {

    public interface TaskCallback {
        void onGetWeatherTaskFinish(TaskResult result, String city, String humidity, String temperature, String pm25);
    }

    /**
     * Needs system services for onPreExecute and must be an MWMainActivity for the cast in
     * doInBackground.
     */
    private Context mContext;
    private double lat;
    private double lon;
    private TaskCallback callback = null;
    /**
     * Starts as NG so that every path not reaching the OK assignment, including a thrown
     * exception, reports NG.
     */
    private TaskResult mTaskResult = TaskResult.NG;

    private String city;
    private String humidity;
    private String temperature;
    private String pm25;

    public GetWeatherTask(Context context, double lat, double lon) {
        this.mContext = context;
        this.lat = lat;
        this.lon = lon;
    }

    public void hook(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // onPreExecute runs on the UI thread before doInBackground, so the check below is settled
        // before the background step reads mTaskResult.
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network no request is sent.
        if (connectivityManager.getActiveNetworkInfo() == null) {
            mTaskResult = TaskResult.NG_NO_NETWORK;
        }
    }

    @Override
    protected TaskResult doInBackground(Void... voids) {
        // Returns before any request when onPreExecute found no network, leaving all four fields
        // null.
        if (mTaskResult == TaskResult.NG_NO_NETWORK) {
            return mTaskResult;
        }
        try {
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                MwUser mwUser = new MwUser(mwPref);
                MwBase.RetVal retVal = mwUser.getWeather(lat, lon);
                if (retVal.isOK()) {
                    // If the body is not a JSON object, this throws, the catch keeps NG, and all
                    // four fields stay null.
                    JSONObject jsonObject = new JSONObject(retVal.ret_str);
                    // isNull is true for a missing key and for an explicit null; getString also
                    // coerces a number to text, so a pm25 of 35 arrives as "35".
                    if (!jsonObject.isNull("city")) {
                        city = jsonObject.getString("city");
                    }
                    if (!jsonObject.isNull("humidity")) {
                        humidity = jsonObject.getString("humidity");
                    }
                    if (!jsonObject.isNull("temperature")) {
                        temperature = jsonObject.getString("temperature");
                    }
                    if (!jsonObject.isNull("pm25")) {
                        pm25 = jsonObject.getString("pm25");
                    }
                    // OK is set only after the body parsed as an object, yet any of the four
                    // fields may still be null here.
                    mTaskResult = TaskResult.OK;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mTaskResult;
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        super.onPostExecute(result);
        if (callback != null) {
            // Without a hooked callback the work is done and the results are dropped.
            callback.onGetWeatherTaskFinish(result, city, humidity, temperature, pm25);
        }
    }
}
