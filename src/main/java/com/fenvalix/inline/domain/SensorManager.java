/*
 * Builds one sensor per Line.Type when constructed and keeps them in a map. Callers fetch the
 * shared instance for a type with getSensor and can stop or update every sensor in one call. Each
 * sensor is created eagerly from the same context, so a new Line.Type needs a put here or
 * getSensor fails for it.
 */
package com.fenvalix.inline.domain;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import unnamed.ThrowHelper;

public class SensorManager {
	private Map<Line.Type, ISensor> sensors = new HashMap<>();

	public SensorManager(Context context) {
		this.sensors.put(Line.Type.BATTERY, new BatterySensor(context));
		this.sensors.put(Line.Type.CHARGING_SPEED, new BatteryChargingSpeedSensor(context));
        this.sensors.put(Line.Type.DISCHARGING_SPEED, new BatteryDischargingSpeedSensor(context));
		this.sensors.put(Line.Type.USE, new UseSensor(context));
		this.sensors.put(Line.Type.STEP_COUNT, new StepCountSensor(context));
		this.sensors.put(Line.Type.MOBILE_DATA, new MobileDataSensor(context));
		this.sensors.put(Line.Type.DAILY_MOBILE_DATA, new DailyMobileDataSensor(context));
		this.sensors.put(Line.Type.BEDTIME, new BedtimeSensor(context));
		this.sensors.put(Line.Type.ALARM, new AlarmSensor(context));
		this.sensors.put(Line.Type.SIGNAL, new SignalSensor(context));
		this.sensors.put(Line.Type.WIFI, new WifiSensor(context));
		this.sensors.put(Line.Type.MESSAGE, new MessageSensor(context));
		this.sensors.put(Line.Type.CALLS, new CallsSensor(context));
		// The boolean picks the volume: false reads the app's internal files directory and true
		// reads the external files directories.
		this.sensors.put(Line.Type.STORAGE, new StorageSensor(context, false));
		this.sensors.put(Line.Type.EXTERNAL_STORAGE, new StorageSensor(context, true));
		// On Android O (API 26) and later, CPU is served by a CPUFreqSensor, but it is a separate
		// instance from the one stored under CPU_FREQ.
		this.sensors.put(Line.Type.CPU, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new CPUFreqSensor(context) :  new CPUSensor(context));
		this.sensors.put(Line.Type.CPU_FREQ, new CPUFreqSensor(context));
		this.sensors.put(Line.Type.MEMORY, new MemorySensor(context));
		this.sensors.put(Line.Type.UPLOAD, new UploadSensor(context));
		this.sensors.put(Line.Type.DOWNLOAD, new DownloadSensor(context));
		this.sensors.put(Line.Type.BAROMETER, new BarometerSensor(context));
		this.sensors.put(Line.Type.HUMIDITY, new HumiditySensor(context));
		this.sensors.put(Line.Type.COMPASS, new CompassSensor(context));
		this.sensors.put(Line.Type.RINGER_VOLUME, new RingerVolumeSensor(context));
		this.sensors.put(Line.Type.MEDIA_VOLUME, new MusicVolumeSensor(context));
		this.sensors.put(Line.Type.NOTIFICATION_VOLUME, new NotificationVolumeSensor(context));
		this.sensors.put(Line.Type.ALARM_VOLUME, new AlarmVolumeSensor(context));
		this.sensors.put(Line.Type.CLOCK, new ClockSensor(context));
		this.sensors.put(Line.Type.HOUR_CLOCK, new HourSensor(context));
		this.sensors.put(Line.Type.SECONDS, new SecondsSensor(context));
		this.sensors.put(Line.Type.WEEK_CLOCK, new WeekClockSensor(context));
		this.sensors.put(Line.Type.BATTERYTEMP, new BatteryTempSensor(context));
		this.sensors.put(Line.Type.BATTERYTEMP_F, new BatteryTempFahrenheitSensor(context));
		this.sensors.put(Line.Type.TASKER, new TaskerSensor(context));
		this.sensors.put(Line.Type.DECORATION, new DecorationSensor(context));
		// DECORATION and CORNER_RADIUS each get their own DecorationSensor instance, not a shared
		// one.
		this.sensors.put(Line.Type.CORNER_RADIUS, new DecorationSensor(context));
		this.sensors.put(Line.Type.MEDIA_PROGRESS, new MediaProgressSensor(context));
		this.sensors.put(Line.Type.DOWNLOAD_PROGRESS, new DownloadProgressSensor(context));
		this.sensors.put(Line.Type.THERMAL_STATE, new ThermalStateSensor(context));
		// The flag separates the headphone entry (true) from the general Bluetooth battery entry
		// (false).
		this.sensors.put(Line.Type.BT_HEADPHONE_BATTERY, new BluetoothBatterySensor(context, true));
		this.sensors.put(Line.Type.BT_BATTERY, new BluetoothBatterySensor(context, false));
        this.sensors.put(Line.Type.MOON_PHASE, new MoonPhaseSensor(context));
        this.sensors.put(Line.Type.DND_TIMEOUT, new DndTimeoutSensor(context));
        this.sensors.put(Line.Type.BATTERY_CYCLES, new BatteryCycleSensor(context));
        this.sensors.put(Line.Type.BATTERY_HEALTH, new BatteryHealthSensor(context));
	}

	public ISensor getSensor(Line.Type type) {
		ISensor sensor = this.sensors.get(type);
		if (sensor != null) {
			return sensor;
		}
		// A type with no entry goes to ThrowHelper.fail; the null return below is reached only if
		// that call returns normally.
		ThrowHelper.fail("No sensor for type ", type);
		return null;
	}
	
	public void stop() {
		// HashMap iteration order is unspecified, so no order of stopping or updating between
		// sensors can be relied on.
		for (Line.Type type : this.sensors.keySet()) {
			this.sensors.get(type).stop();
		}
	}

	public void update() {
		for (Line.Type type : this.sensors.keySet()) {
			this.sensors.get(type).update();
		}
	}


}
