/*
 * Handles the four rate radio buttons on the frequency page. It maps the clicked button to a
 * SensorManager delay constant and, only when that differs from the current delay, restarts the
 * measurement at the new rate.
 */
package com.ixtaza.accfreq;

import android.hardware.SensorManager;
import android.view.View;

class RadioClickListener implements View.OnClickListener {

    final FrequencyFragment _CONTEXT;

    RadioClickListener(FrequencyFragment context){
        this._CONTEXT = context;
    }

    @Override
    public void onClick(View v) {

        //get the new delay from the selected value
        // An unknown button id keeps the current delay, so no reset happens.
        int newDelay = _CONTEXT.delay;

        switch(v.getId()){
            case R.id.radio_normal: newDelay = SensorManager.SENSOR_DELAY_NORMAL; break;
            case R.id.radio_ui: newDelay = SensorManager.SENSOR_DELAY_UI; break;
            case R.id.radio_game: newDelay = SensorManager.SENSOR_DELAY_GAME; break;
            case R.id.radio_fastest: newDelay = SensorManager.SENSOR_DELAY_FASTEST; break;
        }

        // The listener is unregistered, every statistic is set back to its declared start value,
        // and the listener is then registered again with the new delay. Without the reset, min,
        // max, mean and deviation from the old rate would mix with the new one. Setting
        // lastTimestamp to 0 makes the next event start a fresh batch.
        if(_CONTEXT.delay != newDelay){ //a different delay was pressed
            _CONTEXT.delay = newDelay;
            _CONTEXT.sensorManager.unregisterListener(_CONTEXT.sensorListener);

            _CONTEXT.maxFrequency = 0;
            _CONTEXT.minFrequency = Double.MAX_VALUE;
            _CONTEXT.meanFrequency = _CONTEXT.sumSquaredDiff = 0.0;
            _CONTEXT.lastTimestamp = 0;
            _CONTEXT.sampleCount = 0;
            _CONTEXT.batchCount = 0;
            _CONTEXT.previousMean = 0;

            _CONTEXT.sensorManager.registerListener(_CONTEXT.sensorListener, _CONTEXT.sensor, _CONTEXT.delay);

        }
    }

}
