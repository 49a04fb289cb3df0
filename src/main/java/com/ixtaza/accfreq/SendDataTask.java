/*
 * Posts one form-encoded record describing the device, its accelerometer and the latest
 * measurement to the URL given as the first execute argument. The constructor runs on the caller's
 * thread and copies the displayed frequency texts; doInBackground builds the numbered fields,
 * sends them with an Apache HttpClient and returns nothing. FrequencyFragment starts it from
 * onPause once bugStatus is 0 or 1.
 */
package com.ixtaza.accfreq;

import android.os.AsyncTask;
import android.os.Build;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

class SendDataTask extends AsyncTask<String, Void, Void>{

    /**
     * doInBackground reads the sensor, delay and bugStatus through this field, so those values are
     * taken when the request is built, not when the task is created.
     */
    final FrequencyFragment _CONTEXT;
    final String accelerometerFreq;
    final String minFrequency;
    final String maxFrequency;
    final String meanFrequency;
    final String stdDevFrequency;

    SendDataTask(FrequencyFragment context){
        super();
        _CONTEXT = context;

        // Fields 12 to 16 are sent as the text shown when the task is made, on the main thread,
        // including the trailing space the listener appends. Before the first batch they hold the
        // layout's initial text.
        accelerometerFreq = (String)((TextView) _CONTEXT._rootView.findViewById(R.id.freq)).getText();
        minFrequency = (String)((TextView) _CONTEXT._rootView.findViewById(R.id.freq_min)).getText();
        maxFrequency = (String)((TextView) _CONTEXT._rootView.findViewById(R.id.freq_max)).getText();
        meanFrequency = (String)((TextView) _CONTEXT._rootView.findViewById(R.id.freq_mean)).getText();
        stdDevFrequency = (String)((TextView) _CONTEXT._rootView.findViewById(R.id.freq_std_dev)).getText();
    }

    /**
     * Runs off the main thread. params[0] must hold the target URL, and no other argument is read.
     */
    protected Void doInBackground(String... params) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost post = new HttpPost(params[0]);

        try {
            String make = android.os.Build.MANUFACTURER;
            String model = android.os.Build.MODEL;
            String internal = android.os.Build.DEVICE;
            String androidBuild = android.os.Build.DISPLAY;
            String androidVer = Build.VERSION.RELEASE;

            // Fields are keyed 1 to 17 in this order: 1-5 are device build values; 6-10 are sensor
            // vendor, name, power, range and resolution; 11 is the delay constant; 12-16 are the
            // shown frequency texts; 17 is bugStatus.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("1", make));
            nameValuePairs.add(new BasicNameValuePair("2", model));
            nameValuePairs.add(new BasicNameValuePair("3", internal));
            nameValuePairs.add(new BasicNameValuePair("4", androidBuild));
            nameValuePairs.add(new BasicNameValuePair("5", androidVer));

            nameValuePairs.add(new BasicNameValuePair("6", _CONTEXT.sensor.getVendor()));
            nameValuePairs.add(new BasicNameValuePair("7", _CONTEXT.sensor.getName()));
            nameValuePairs.add(new BasicNameValuePair("8", String.format("%.4f", _CONTEXT.sensor.getPower())));
            // Maximum range is sent in m/s^2 with one decimal, not converted to g as on the info
            // page.
            nameValuePairs.add(new BasicNameValuePair("9", String.format("%.1f", _CONTEXT.sensor.getMaximumRange())));
            nameValuePairs.add(new BasicNameValuePair("10", String.format("%.6f", _CONTEXT.sensor.getResolution())));

            // The raw SensorManager constant is sent, not a rate in hertz.
            nameValuePairs.add(new BasicNameValuePair("11", Integer.toString(_CONTEXT.delay)));

            nameValuePairs.add(new BasicNameValuePair("12", accelerometerFreq));
            nameValuePairs.add(new BasicNameValuePair("13", minFrequency));
            nameValuePairs.add(new BasicNameValuePair("14", maxFrequency));
            nameValuePairs.add(new BasicNameValuePair("15", meanFrequency));
            nameValuePairs.add(new BasicNameValuePair("16", stdDevFrequency));

            // onPause starts the task only when this is 0 or 1, and ScreenReceiver only ever sets
            // it to 0 or 1.
            nameValuePairs.add(new BasicNameValuePair("17", Integer.toString(_CONTEXT.bugStatus)));

            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP Post Request
            httpclient.execute(post);

        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } finally {
            // Protocol and I/O failures are dropped without a retry. This runs whether or not the
            // post succeeded and frees the client's connections.
            httpclient.getConnectionManager().shutdown();
        }
        return null;
    }


}
