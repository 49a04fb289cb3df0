/*
 * Turns accelerometer event timestamps into a delivery rate. Events are grouped in batches of 10
 * intervals, and the event that ends one batch also starts the next. Each batch's rate updates the
 * current, min, max, running mean and standard deviation on FrequencyFragment and in their
 * TextViews. The listener also sets sensorResumed for ScreenReceiver's screen-off test.
 */
package com.ixtaza.accfreq;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;
import android.widget.TextView;

class SensorListener implements SensorEventListener {

    final FrequencyFragment _CONTEXT;

    SensorListener(FrequencyFragment context){
        this._CONTEXT = context;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        if(event == null || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER){
            return;
        }

        // This catches only a repeat of the stored batch-start timestamp, because lastTimestamp
        // changes only when a batch begins.
        if(event.timestamp == _CONTEXT.lastTimestamp){
            Log.i("AccelerometerFrequency", "Accelerometer event received, but with the same timestamp as last one: ignoring.");
            return;
        }

        // lastScreenOffTime starts at 0, so before any screen-off this holds for every event.
        if((System.currentTimeMillis() - _CONTEXT.lastScreenOffTime) > 100){
            /* events within the first 100ms after the screen was turned off
             * are not counted. */
            _CONTEXT.sensorResumed = true;
        }

        Log.i("AccelerometerFrequency", "Accelerometer event received.");

        long timestamp = event.timestamp;

        // The first event after a reset only sets lastTimestamp below and counts no interval.
        if(_CONTEXT.lastTimestamp != 0){
            _CONTEXT.sampleCount++;

            if(_CONTEXT.sampleCount == 10){
                _CONTEXT.batchCount++; //one batch per 10 elapsed samples.

                long elapsedNanos = timestamp - _CONTEXT.lastTimestamp;

                // Timestamps are in nanoseconds. For example, 10 intervals over 200,000,000 ns
                // give 10e12/2e8 = 50000, which is rounded and divided by 1000 to give 50.0 Hz
                // with three decimals kept.
                double frequency = (Math.round((_CONTEXT.sampleCount*1e12)/elapsedNanos))/1000.0;
                ((TextView) _CONTEXT._rootView.findViewById(R.id.freq)).setText(frequency+" ");

                Log.i("AccelerometerFrequency", "Frequency: " + frequency);

                if(frequency > _CONTEXT.maxFrequency){
                    _CONTEXT.maxFrequency = frequency;
                    ((TextView) _CONTEXT._rootView.findViewById(R.id.freq_max)).setText(_CONTEXT.maxFrequency+" ");
                }

                if(frequency < _CONTEXT.minFrequency){
                    _CONTEXT.minFrequency = frequency;
                    ((TextView) _CONTEXT._rootView.findViewById(R.id.freq_min)).setText(_CONTEXT.minFrequency+" ");
                }

                // On the first batch the mean is seeded with the frequency, so the update below
                // leaves it unchanged and adds 0 to sumSquaredDiff.
                if(_CONTEXT.meanFrequency == 0){
                    _CONTEXT.meanFrequency = frequency;
                }

                _CONTEXT.previousMean = _CONTEXT.meanFrequency;
                _CONTEXT.meanFrequency = _CONTEXT.meanFrequency + (frequency - _CONTEXT.meanFrequency)/_CONTEXT.batchCount;
                ((TextView) _CONTEXT._rootView.findViewById(R.id.freq_mean)).setText((Math.round((_CONTEXT.meanFrequency)*10000)/10000.0)+" ");
                Log.i("AccelerometerFrequency", "Mean: " + _CONTEXT.meanFrequency);


                // Example: batches of 50 then 52 give a mean of 51, sumSquaredDiff (52-50)*(52-51)
                // = 2, and a deviation of sqrt(2/2) = 1. Dividing by batchCount gives the
                // population deviation.
                _CONTEXT.sumSquaredDiff = _CONTEXT.sumSquaredDiff + (frequency - _CONTEXT.previousMean) * (frequency - _CONTEXT.meanFrequency); //Welford's method
                double stdDev = Math.sqrt(_CONTEXT.sumSquaredDiff/_CONTEXT.batchCount);
                ((TextView) _CONTEXT._rootView.findViewById(R.id.freq_std_dev)).setText((Math.round((stdDev)*10000)/10000.0)+" ");
                Log.i("AccelerometerFrequency", "StdDev: "+stdDev);

                _CONTEXT.sampleCount = 0;
            }


        }

        if(_CONTEXT.sampleCount == 0){
            //started a new batch, so update last timestamp.
            _CONTEXT.lastTimestamp = timestamp;
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
