/*
 * Runs the screen-off test. When the screen turns off, it records the time, clears sensorResumed
 * and re-registers the sensor listener while holding a wake lock. When the screen turns on, it
 * releases the lock, then uses sensorResumed to decide whether events arrived while the screen was
 * off. It stores the result in bugStatus and shows it.
 */
package com.ixtaza.accfreq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.TextView;

class ScreenReceiver extends BroadcastReceiver {

    final FrequencyFragment _CONTEXT;

    ScreenReceiver(FrequencyFragment context){
        super();
        _CONTEXT = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent == null){
            return;
        }

        if(Intent.ACTION_SCREEN_OFF.equals(intent.getAction())){
            Log.i("AccelerometerFrequency", "Screen off.");
            _CONTEXT.lastScreenOffTime = System.currentTimeMillis();
            _CONTEXT.sensorResumed = false;
            // Re-registration happens after the wake lock has been acquired, so the new
            // registration is made while the lock is held.
            _CONTEXT.sensorManager.unregisterListener(_CONTEXT.sensorListener);
            _CONTEXT.acquireWakeLock();
            _CONTEXT.sensorManager.registerListener(_CONTEXT.sensorListener, _CONTEXT.sensor, _CONTEXT.delay);
        }else if(Intent.ACTION_SCREEN_ON.equals(intent.getAction())){
            Log.i("AccelerometerFrequency", "Screen on.");
            _CONTEXT.releaseWakeLock();

            // Off periods shorter than 2000 ms leave bugStatus unchanged. Otherwise, sensorResumed
            // tells whether any event arrived more than 100 ms after the screen went off.
            if((System.currentTimeMillis() - _CONTEXT.lastScreenOffTime) < 1000*2){
                ((TextView) _CONTEXT._rootView.findViewById(R.id.screen_off_result)).setText("Screen needs to be turned off for at least 2 seconds.");
            }else if(!_CONTEXT.sensorResumed){
                _CONTEXT.bugStatus = 1;
                ((TextView) _CONTEXT._rootView.findViewById(R.id.screen_off_result)).setText("This phone has the bug.");
                Log.i("AccelerometerFrequency", "This phone has the bug.");
            }else{
                _CONTEXT.bugStatus = 0;
                ((TextView) _CONTEXT._rootView.findViewById(R.id.screen_off_result)).setText("This phone does not have the bug.");
                Log.i("AccelerometerFrequency", "This phone does not have the bug.");
            }

        }
    }
}
