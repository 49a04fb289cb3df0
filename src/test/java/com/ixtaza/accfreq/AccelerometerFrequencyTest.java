/*
 * Runs the AccelerometerFrequency activity under Robolectric with a fake accelerometer and checks
 * its tabs, its info page, its frequency statistics, its delay buttons, its screen-off test and
 * its upload. start() builds the activity, adds the sensor to the activity's SensorManager shadow
 * and only then calls setup(), so the sensor is already present when the creation callbacks run.
 * The helpers push timed sensor events and screen broadcasts. The tests then read the fragment's
 * fields, its views and the forms that the CollectionServer receives.
 */
package com.ixtaza.accfreq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import dataexample.CollectionServer;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

/** Launches the app with an accelerometer added to Robolectric's sensor manager as the device. */
@RunWith(RobolectricTestRunner.class)
public class AccelerometerFrequencyTest {

    /**
     * Made by ShadowSensor rather than taken from a device, so start() can set every property that
     * the info page shows.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private ActivityController<AccelerometerFrequency> controller;
    private AccelerometerFrequency activity;
    private TabPagerAdapter adapter;
    private FrequencyFragment fragment;
    private ShadowSensorManager sensors;

    @Before
    public void start() {
        shadowOf(accelerometer).setName("Test accelerometer");
        // 19.6133 is 2 × 9.80665 m/s², so the info page should show "2.0 g".
        shadowOf(accelerometer).setMaximumRange(19.6133f);
        // No ShadowSensor setter is used for vendor, power or resolution, so these are written
        // into the fields directly; they come back as "0.2500 mA" and "0.001200 m/s^2".
        ReflectionHelpers.setField(accelerometer, "mVendor", "Test vendor");
        ReflectionHelpers.setField(accelerometer, "mPower", 0.25f);
        ReflectionHelpers.setField(accelerometer, "mResolution", 0.0012f);
        controller = Robolectric.buildActivity(AccelerometerFrequency.class);
        activity = controller.get();
        sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accelerometer);
        controller.setup();
        adapter = (TabPagerAdapter) activity.pager.getAdapter();
        fragment = (FrequencyFragment) adapter.frequencyFragment;
    }

    private void send(Sensor sensor, long timestamp) {
        // Each event carries three zero values, so only the sensor and the timestamp vary between
        // events.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setTimestamp(timestamp).setValues(new float[3]).build());
    }

    /** Eleven events 20 ms apart, then ten 25 ms apart: batches of 50 Hz and 40 Hz. */
    private void sendTwoBatches() {
        // Trace: i from 0 to 9 adds 20 ms after each send, giving sends at 1.00 s to 1.20 s. From
        // i = 10 the step is 25 ms, giving sends at 1.225 s to 1.45 s. That is 21 events: 1/0.020
        // s = 50 Hz, then 1/0.025 s = 40 Hz.
        long timestamp = 1_000_000_000L;
        for (int i = 0; i <= 20; i++) {
            send(accelerometer, timestamp);
            timestamp += i < 10 ? 20_000_000L : 25_000_000L;
        }
    }

    private void screen(String action) {
        activity.sendBroadcast(new Intent(action));
        // Idling the main looper lets the activity's broadcast handling run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void tabsAndPagesMoveTogether() {
        ActionBar actionBar = activity.getSupportActionBar();
        assertEquals(2, actionBar.getTabCount());
        assertEquals("Info", actionBar.getTabAt(0).getText());
        assertEquals("Frequency", actionBar.getTabAt(1).getText());

        // Checks both directions: selecting a tab moves the pager, and moving the pager selects
        // the tab.
        actionBar.getTabAt(1).select();
        assertEquals(1, activity.pager.getCurrentItem());

        activity.pager.setCurrentItem(0);
        assertEquals(0, actionBar.getSelectedNavigationIndex());
    }

    @Test
    public void infoPageShowsDeviceAndAccelerometer() {
        // Under Robolectric these Build values are whatever the runner supplies, so they are
        // compared field for field, not with fixed strings.
        View info = adapter.infoFragment.getView();
        assertEquals(Build.MANUFACTURER, text(info, R.id.device_make));
        assertEquals(Build.MODEL, text(info, R.id.device_model));
        assertEquals(Build.DEVICE, text(info, R.id.device_internal));
        assertEquals(Build.VERSION.RELEASE, text(info, R.id.device_android));
        assertEquals(Build.DISPLAY, text(info, R.id.device_build));
        assertEquals("Test vendor", text(info, R.id.accelerometer_make));
        assertEquals("Test accelerometer", text(info, R.id.accelerometer_model));
        assertEquals("0.2500 mA", text(info, R.id.accelerometer_power));
        assertEquals("2.0 g", text(info, R.id.accelerometer_range));
        assertEquals("0.001200 m/s^2", text(info, R.id.accelerometer_resolution));
    }

    @Test
    public void eventsGiveFrequencyStatistics() {
        send(accelerometer, 1_000_000_000L);
        // A repeated timestamp and another sensor's event would each count as a sample.
        send(accelerometer, 1_000_000_000L);
        send(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE), 1_010_000_000L);
        sendTwoBatches();

        View page = fragment.getView();
        // These are exactly the values for the two batches: latest 40, min 40, max 50, mean (50 +
        // 40) / 2 = 45. The std dev is 5 because each batch frequency lies 5 from the mean.
        assertEquals("40.0 ", text(page, R.id.freq));
        assertEquals("40.0 ", text(page, R.id.freq_min));
        assertEquals("50.0 ", text(page, R.id.freq_max));
        assertEquals("45.0 ", text(page, R.id.freq_mean));
        assertEquals("5.0 ", text(page, R.id.freq_std_dev));

        controller.pause();
        // Pausing must unregister the listener, and resuming must register it again for this
        // accelerometer.
        assertFalse(sensors.hasListener(fragment.sensorListener));
        controller.resume();
        assertTrue(sensors.hasListener(fragment.sensorListener, accelerometer));
    }

    @Test
    public void radioButtonSetsDelayAndResetsStatistics() {
        sendTwoBatches();
        View ui = fragment.getView().findViewById(R.id.radio_ui);

        // Selecting the UI rate sets delay to 2 (SensorManager.SENSOR_DELAY_UI). It clears the
        // counters and sets min to Double.MAX_VALUE and max to 0, so the next batch sets both. The
        // listener is registered again.
        ui.performClick();
        assertEquals(2, fragment.delay);
        assertEquals(0, fragment.batchCount);
        assertEquals(0, fragment.lastTimestamp);
        assertEquals(Double.MAX_VALUE, fragment.minFrequency, 0);
        assertEquals(0, fragment.maxFrequency, 0);
        assertTrue(sensors.hasListener(fragment.sensorListener, accelerometer));

        send(accelerometer, 5_000_000_000L);
        // A second click on the already-selected button leaves lastTimestamp at 5 s, so it doesn't
        // reset the statistics again.
        ui.performClick();
        assertEquals(5_000_000_000L, fragment.lastTimestamp);
    }

    @Test
    public void screenOffTestFindsWhetherEventsKeepComing() throws InterruptedException {
        // Turning the screen off takes a wake lock and keeps the accelerometer listener
        // registered, so events can still arrive.
        screen(Intent.ACTION_SCREEN_OFF);
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        assertTrue(sensors.hasListener(fragment.sensorListener, accelerometer));
        Thread.sleep(150);
        // One event during a screen-off period longer than 2 s gives the "no bug" result and
        // bugStatus 0.
        send(accelerometer, 1_000_000_000L);
        Thread.sleep(2000);
        screen(Intent.ACTION_SCREEN_ON);
        assertFalse(wakeLock.isHeld());
        assertEquals("This phone does not have the bug.", text(fragment.getView(), R.id.screen_off_result));
        assertEquals(0, fragment.bugStatus);

        // The screen stays off for 2 s with no event, so this gives the "has the bug" result and
        // bugStatus 1.
        screen(Intent.ACTION_SCREEN_OFF);
        Thread.sleep(2000);
        screen(Intent.ACTION_SCREEN_ON);
        assertEquals("This phone has the bug.", text(fragment.getView(), R.id.screen_off_result));
        assertEquals(1, fragment.bugStatus);

        // A screen-off period under 2 s gives no verdict and leaves bugStatus at its previous
        // value of 1.
        screen(Intent.ACTION_SCREEN_OFF);
        screen(Intent.ACTION_SCREEN_ON);
        assertEquals("Screen needs to be turned off for at least 2 seconds.", text(fragment.getView(), R.id.screen_off_result));
        assertEquals(1, fragment.bugStatus);
    }

    @Test
    public void pauseAfterScreenOffTestUploadsResults() throws Exception {
        CollectionServer server = new CollectionServer();
        try {
            sendTwoBatches();
            // Waits a little more than 5 s after the batches, to pass the age condition that the
            // pause below relies on.
            Thread.sleep(5100);
            // Old enough, but the screen-off test has no result yet.
            controller.pause();
            controller.resume();

            screen(Intent.ACTION_SCREEN_OFF);
            Thread.sleep(150);
            send(accelerometer, 9_000_000_000L);
            Thread.sleep(2000);
            screen(Intent.ACTION_SCREEN_ON);
            // Turning the screen back on finishes the screen-off test but sends nothing by itself.
            assertTrue(server.submissions.isEmpty());

            controller.pause();
            // The upload arrives off the test thread, so the test waits up to 10 s for the queued
            // form.
            Map<String, String> form = server.submissions.poll(10, TimeUnit.SECONDS);
            View page = fragment.getView();
            assertEquals("Test vendor", form.get("6"));
            assertEquals("Test accelerometer", form.get("7"));
            assertEquals("3", form.get("11"));
            // The uploaded statistics must match the text shown on the page, character for
            // character.
            assertEquals(text(page, R.id.freq), form.get("12"));
            assertEquals(text(page, R.id.freq_min), form.get("13"));
            assertEquals(text(page, R.id.freq_max), form.get("14"));
            assertEquals(text(page, R.id.freq_mean), form.get("15"));
            assertEquals(text(page, R.id.freq_std_dev), form.get("16"));
            // This 0 matches the "no bug" result from the screen-off run above, which got an event
            // while the screen was off.
            assertEquals("0", form.get("17"));
            assertEquals(17, form.size());
        } finally {
            // Stopping the server in finally frees port 80, even when an assertion fails.
            server.stop();
        }
    }
}
