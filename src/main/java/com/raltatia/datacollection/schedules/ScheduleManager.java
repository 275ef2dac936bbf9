package com.raltatia.datacollection.schedules;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.templates.SingleMeasurement;

/**
 * Holds the events that measurements and sendings wait for.
 */
public class ScheduleManager {

    /**
     * Each event carries the measurement that tells whether it holds now: its result names the
     * event when it does, EMPTY when it does not.
     */
    public enum Event {
        EMPTY(null),
        WIFI_CONNECTED(new SingleMeasurement() {
            @Override
            public void perform(MeasurementInstruction instruction) {
                ConnectivityManager manager = (ConnectivityManager) RaltaTiaNdcSdk.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
                boolean wifi = network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
                result = new Result(wifi ? Event.WIFI_CONNECTED : Event.EMPTY);
            }
        }),
        POWER_CONNECTED(new SingleMeasurement() {
            @Override
            public void perform(MeasurementInstruction instruction) {
                // The battery broadcast is sticky, so registering no receiver reads its last value.
                Intent battery = RaltaTiaNdcSdk.context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                boolean plugged = battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
                result = new Result(plugged ? Event.POWER_CONNECTED : Event.EMPTY);
            }
        });

        public final SingleMeasurement measurement;

        Event(SingleMeasurement measurement) {
            this.measurement = measurement;
        }
    }
}
