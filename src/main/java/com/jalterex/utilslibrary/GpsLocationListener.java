/*
 * Copies each location fix into its GpsTracker's package-visible fields, as floats and as labelled
 * text, and logs it. When the provider is enabled or disabled, it zeroes latitude and longitude
 * and sets placeholder text, leaving altitude and accuracy at their last values. Status changes
 * are only logged.
 */
package com.jalterex.utilslibrary;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

class GpsLocationListener implements LocationListener
{
	final GpsTracker owner;
	
	GpsLocationListener(GpsTracker owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onLocationChanged(Location loc) 
	{
		owner.longitudeText = "Longitude: " +loc.getLongitude();
		// Narrowing the double to float keeps about 7 significant digits, so a longitude such as
		// 123.4567891 reads back near 123.45679.
		owner.longitude = (float) loc.getLongitude();
		
		Log.v("GPSLocation:onLocationC", owner.longitudeText);

		owner.latitudeText = "Latitude: " + loc.getLatitude();
		owner.latitude = (float) loc.getLatitude();
		
		Log.v("GPSLocation:onLocationC", owner.latitudeText);
			
		owner.altitude = (float) loc.getAltitude();
		owner.accuracy = loc.getAccuracy();
	}

	@Override
	public void onProviderDisabled(String provider) 
	{
		Log.d("GPSLocation:onProviderD", "provider " + provider);
		
		owner.latitudeText = "Unknown-disabled";
		owner.longitudeText = "Unknown-disabled";
		
		owner.longitude = 0;
		owner.latitude = 0;
	}

	@Override
	public void onProviderEnabled(String provider) 
	{
		Log.d("GPSLocation:onProviderE", "provider " + provider);
		
		owner.latitudeText = "Unknown-enabled";
		owner.longitudeText = "Unknown-enabled";
		
		owner.longitude = 0;
		owner.latitude = 0;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) 
	{
		Log.d("GPSLocation:onStatusCha", "provider " + provider + " status " + status);
	}
}
