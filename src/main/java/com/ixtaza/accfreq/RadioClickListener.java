package com.ixtaza.accfreq;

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
            case R.id.radio_normal: newDelay = 3; break;
            case R.id.radio_ui: newDelay = 2; break;
            case R.id.radio_game: newDelay = 1; break;
            case R.id.radio_fastest: newDelay = 0; break;
        }

        if(_CONTEXT.delay != newDelay){ //a different delay was pressed
            _CONTEXT.delay = newDelay;
            // The rate is fixed at registration, so the listener is removed and re-registered. All
            // statistics are reset in between so batches from different rates never mix. A
            // lastTimestamp of 0 makes the next event start a fresh batch.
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
