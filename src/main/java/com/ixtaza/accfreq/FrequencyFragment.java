/*
 * Measures how often the accelerometer delivers events and tests whether events keep arriving
 * while the screen is off. Its fields are the shared state: SensorListener updates them on each
 * event, RadioClickListener resets them when the rate changes, and ScreenReceiver uses them to
 * judge the screen-off test. All three get this fragment through their constructors. Listeners are
 * registered in onResume, and onPause may send the results through SendDataTask once the test has
 * a result.
 */
package com.ixtaza.accfreq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.actionbarsherlock.app.SherlockFragment;

public class FrequencyFragment extends SherlockFragment{

    /**
     * Kept from onCreateView so the listeners and SendDataTask can find the result TextViews.
     */
    View _rootView;
    SensorManager sensorManager;
    Sensor sensor;
    private PowerManager.WakeLock wakeLock;
    private PowerManager powerManager;
    long lastScreenOffTime; //time the screen was last turned off
    private long startTime; //fragment creation time.
    int delay = SensorManager.SENSOR_DELAY_NORMAL; //sensor delay
    double maxFrequency = 0;
    double minFrequency = Double.MAX_VALUE;
    double meanFrequency = 0;
    double sumSquaredDiff = 0.0; //for standard deviation calculation. Using Welford's method.
    long lastTimestamp = 0;
    int sampleCount = 0;
    long batchCount = 0;
    double previousMean = 0.0;
    protected boolean sensorResumed = false; //did we get a sensor event after the screen was turned off?
    int bugStatus = 2; //0 has no bug, 1 has the bug, 2 unset

    private View.OnClickListener radioClickListener = new RadioClickListener(this);

    /**
     * Registered in onResume for screen on/off broadcasts, which reach only receivers registered
     * at run time like this one.
     */
    public BroadcastReceiver screenReceiver = new ScreenReceiver(this);

    SensorEventListener sensorListener = new SensorListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.frequency,container,false);

        RadioButton normal = (RadioButton)rootView.findViewById(R.id.radio_normal);
        RadioButton ui = (RadioButton)rootView.findViewById(R.id.radio_ui);
        RadioButton game = (RadioButton)rootView.findViewById(R.id.radio_game);
        RadioButton fastest = (RadioButton)rootView.findViewById(R.id.radio_fastest);

        normal.setOnClickListener(radioClickListener);
        ui.setOnClickListener(radioClickListener);
        game.setOnClickListener(radioClickListener);
        fastest.setOnClickListener(radioClickListener);

        // Checks the button that matches the initial delay without a click, so no re-registration
        // or reset happens.
        normal.toggle();

        _rootView = rootView;
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Start of the 5-second wait that onPause requires before sending.
        startTime = System.currentTimeMillis();

        //power manager used to check whether the screen is on
        powerManager = (PowerManager)getActivity().getSystemService(Context.POWER_SERVICE);

        sensorManager = (SensorManager)getActivity().getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    public void onResume(){
        super.onResume();

        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);

        getActivity().registerReceiver(screenReceiver, screenFilter);
        sensorManager.registerListener(sensorListener, sensor, delay);

    }

    @Override
    public void onPause(){
        super.onPause();

        // Sends only after the screen-off test has set bugStatus to 0 or 1, and only when more
        // than 5000 ms have passed since onCreate.
        if((bugStatus == 1 || bugStatus == 0) && (System.currentTimeMillis() - startTime > 1000*5)){
            Log.i("AccelerometerFrequency", "Sending data.");
            SendDataTask task = new SendDataTask(this);
            task.execute("http://data.example/accfreq/add/");
        }

        // When the screen is off, the receiver and sensor listener stay registered and the wake
        // lock stays held. This lets counting continue and lets the screen-on broadcast still
        // finish the test.
        if(powerManager.isScreenOn()){
            Log.i("AccelerometerFrequency", "Pausing.");
            getActivity().unregisterReceiver(screenReceiver);
            sensorManager.unregisterListener(sensorListener);

            releaseWakeLock();
        }
    }

    /**
     * Creates a partial wake lock once and then reuses it; it keeps the CPU running while the
     * screen is off. The lock is acquired only when not already held, because wake locks are
     * reference-counted by default and each extra acquire would need its own release.
     */
    final void acquireWakeLock(){

        try {
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) (getActivity().getSystemService(Context.POWER_SERVICE));
                if (pm == null) {
                    Log.e("AccelerometerFrequency","Power manager not found!");
                    return;
                }

                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AccelerometerFrequency");
                if (wakeLock == null) {
                    Log.e("AccelerometerFrequency","Could not create wake lock (null).");
                    return;
                }
            }

            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
                if (!wakeLock.isHeld()) {
                    Log.e("AccelerometerFrequency","Could not acquire wake lock.");
                }
            }
        } catch (RuntimeException ex) {
            // A runtime failure is logged instead of thrown, so the screen-off handler still goes
            // on to re-register the sensor listener.
            Log.e("AccelerometerFrequency","Caught unexpected exception: " + ex.getMessage(), ex);
        }

    }

    /**
     * Releases only when a lock exists and is held, so onPause and the screen-on handler can both
     * call it without extra checks.
     */
    final void releaseWakeLock(){

        if(wakeLock != null && wakeLock.isHeld()){
            wakeLock.release();
        }

    }

}
