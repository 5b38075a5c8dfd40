/*
 * Starts GPS updates on construction and exposes the latest latitude, longitude, altitude and
 * accuracy, which GpsLocationListener writes into the package-visible fields. The most recently
 * constructed tracker becomes the static instance. stop unregisters the listener and clears both
 * the manager and the instance, after which getInstance returns null and a second stop throws
 * NullPointerException.
 */
package com.jalterex.utilslibrary;

import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

public class GpsTracker
{
	private Context context;
	private static GpsTracker instance = null;
	private LocationManager locationManager = null;
	private LocationListener locationListener = null;
	
	String latitudeText;
	String longitudeText;
	
	/**
	 * All four values stay 0 until the first fix arrives.
	 */
	float latitude;
	float longitude;
	float altitude;
	float accuracy;
	
	
	public GpsTracker(Context context) {
		this.context = context;
		instance = this;

		locationManager = (LocationManager) this.context
				.getSystemService(Context.LOCATION_SERVICE);

		startLocationUpdates();
		
		boolean isGPSEnabled = isGpsEnabled();
		
		Log.d("GPSLocation", "isGPSEnabled = " + isGPSEnabled);
	}

	public static GpsTracker getInstance() {
		return instance;
	}
	
	private void startLocationUpdates() 
	{
		locationListener = new GpsLocationListener(this);
		
		// Asks for a minimum interval of 5000 ms and a minimum distance of 10 metres between
		// fixes; without location permission this throws SecurityException.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000L, 10.0F, locationListener);
	}

	
	private Boolean isGpsEnabled()
	{
		ContentResolver contentResolver = context.getContentResolver();
		
		boolean gpsEnabled = Settings.Secure.isLocationProviderEnabled(contentResolver, LocationManager.GPS_PROVIDER);
		
		return gpsEnabled;
		
	}
	
	public float getLatitude(){
		return latitude;
	}
	
	public float getLongitude(){
		return longitude;
	}
	
	public float getAltitude(){
		return altitude;
	}
	
	public float getAccuracy(){
		return accuracy;
	}
	
	public void stop() 
	{
		locationManager.removeUpdates(locationListener);
		locationManager = null;
		instance = null;
	}
}
