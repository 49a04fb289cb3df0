/*
 * Fills the info page with device build properties and the default accelerometer's vendor, name,
 * power, range and resolution, each formatted into a TextView of the inflated layout.
 */
package com.ixtaza.accfreq;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

public class InfoFragment extends SherlockFragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.info,container,false);

        // These are the same five build values that SendDataTask sends as fields 1 to 5.
        String make = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        String androidVer = android.os.Build.VERSION.RELEASE;
        String androidBuild = android.os.Build.DISPLAY;
        String internal = android.os.Build.DEVICE;

        ((TextView) rootView.findViewById(R.id.device_make)).setText(make);
        ((TextView) rootView.findViewById(R.id.device_model)).setText(model);
        ((TextView) rootView.findViewById(R.id.device_internal)).setText(internal);
        ((TextView) rootView.findViewById(R.id.device_android)).setText(androidVer);
        ((TextView) rootView.findViewById(R.id.device_build)).setText(androidBuild);

        SensorManager sensorManager = (SensorManager)getActivity().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        String accelerometerMake = accelerometer.getVendor();
        String accelerometerModel = accelerometer.getName();
        // Power is reported in milliamperes and shown with four decimals.
        String accelerometerPower = String.format("%.4f",accelerometer.getPower());
        double valueInMS2 = accelerometer.getMaximumRange();
        // Converts the range from m/s^2 to multiples of standard gravity (9.80665 m/s^2); for
        // example, 19.6133 m/s^2 becomes 2.0 and is shown as "2.0 g". SendDataTask sends the
        // unconverted m/s^2 value instead.
        double valueInG = valueInMS2/SensorManager.STANDARD_GRAVITY;
        String accelerometerRange = String.format("%.1f", valueInG); //in g
        // Six decimals keep small resolution steps from being rounded to zero.
        String accelerometerResolution = String.format("%.6f", accelerometer.getResolution()); //m/s^2

        ((TextView) rootView.findViewById(R.id.accelerometer_make)).setText(accelerometerMake);
        ((TextView) rootView.findViewById(R.id.accelerometer_model)).setText(accelerometerModel);
        ((TextView) rootView.findViewById(R.id.accelerometer_power)).setText(accelerometerPower + " mA");
        ((TextView) rootView.findViewById(R.id.accelerometer_range)).setText(accelerometerRange + " g");
        ((TextView) rootView.findViewById(R.id.accelerometer_resolution)).setText(accelerometerResolution + " m/s^2");

        return rootView;
    }

}
