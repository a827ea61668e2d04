/*
 * Fetches one device location in the background and reports it through BaseCommand's Fire.
 * tryUpdateLocation starts a command only when none is active and the static cached location is
 * missing or older than 60 seconds. execute listens on the best enabled provider for coarse
 * accuracy. A timer message after 10 seconds switches from GPS to the network provider once; a
 * second timeout, or having no provider and no location at the start, ends with an error code.
 * Fire cancels listening and pending messages and clears the active command before passing the
 * result on.
 */
package com.admixer;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;

public class LocationCommand extends BaseCommand implements LocationListener {

	public static final int ERR_LOC_NO_PERMISSION  = 5001;
	public static final int ERR_LOC_PROVIDER_DISABLED = 5002;
	public static final int ERR_LOC_NO_INFO = 5003;
	
	
	static final int MSG_RETRY_PROVIDER = 1;
	static final int MSG_FIRE = 2;
	static final int SEND_DELAY_MS = 10;

	static final int MAX_LOCATION_AGE_MS = 60000;
	static Location		recentLocation = null;
	static long			recentLocationTime = 0;
	static LocationCommand activeCommand = null;

	Location		resultLocation;
	LocationManager locationManager;
	String			errorMsg;
	Criteria 		criteria;		
	String			provider;
	Context			context;
	
	void failNoPermission() {
		errorCode = ERR_LOC_NO_PERMISSION;
		errorMsg = "위치 정보에 대한 액세스 허가가 필요합니다.";
		
		// The failure is posted through the handler after a short delay, so it is reported from
		// handleMessage rather than from inside execute.
		handler.sendMessageDelayed(handler.obtainMessage(MSG_FIRE, this), SEND_DELAY_MS);
	}
	
	void scheduleFire() {
		handler.sendMessageDelayed(handler.obtainMessage(MSG_FIRE, this), SEND_DELAY_MS);
	}

	/**
	 * Only a GPS provider is switched, and the switch restarts the 10-second timer. A network
	 * provider, or a null provider that throws inside the try, returns false, and the caller then
	 * ends with ERR_LOC_NO_INFO.
	 */
	boolean switchToNetworkProvider() {
		boolean rv = false;
		try {
			if( provider.equals(LocationManager.GPS_PROVIDER) ) {
				locationManager.removeUpdates(this);
				provider = LocationManager.NETWORK_PROVIDER;
				locationManager.requestLocationUpdates(provider, 0, 0, this);
				handler.sendMessageDelayed(handler.obtainMessage(MSG_RETRY_PROVIDER, this), 10000);
				rv = true;
			}
		}
		catch( Throwable ignore ) {}
			
		return rv;
	}
	
	public LocationCommand(Context context) {
		this.context = context;
		locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		
		criteria = new Criteria ();  
		criteria.setPowerRequirement(Criteria.POWER_MEDIUM);  
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);  
		
	}

	@Override
	public void cancel() {
		if( locationManager != null ) {
			locationManager.removeUpdates(this);
			locationManager = null;
		}
		
		handler.removeMessages(MSG_RETRY_PROVIDER);
		handler.removeMessages(MSG_FIRE);
		// Clears the shared slot only if this command holds it, so cancelling a command that is
		// not active leaves the active one registered.
		if( activeCommand == this )
			activeCommand = null;
	}

	@Override
	public void execute() {
		boolean hasProvider = false;

		
		// Passing true limits the choice to enabled providers; a null result means no provider is
		// available.
		provider = locationManager.getBestProvider(criteria, true);
		if( provider != null ) {
			locationManager.requestLocationUpdates(provider, 0, 0, this);
			hasProvider = true;
		}
		
		if( !hasProvider && resultLocation == null )
			failNoPermission();
		else
			handler.sendMessageDelayed(handler.obtainMessage(MSG_RETRY_PROVIDER, this), 10000);
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	@Override
	public void Fire() {
		if( errorCode != 0 )
			Logger.writeLog(Logger.LogLevel.Debug, "Location Error : " + errorCode + "(" + errorMsg + ")" );
		
		cancel();
		super.Fire();
	}

	public Location getResultLocation() {
		return resultLocation;
	}

	@Override
	public void onLocationChanged(Location location) {
		resultLocation = location;
		// The static copy and its timestamp feed the 60-second freshness check in
		// tryUpdateLocation.
		recentLocation = location;
		Logger.writeLog(Logger.LogLevel.Debug, "Location : " + location.getLatitude() + "," + location.getLongitude());
		recentLocationTime = System.currentTimeMillis();
		Fire();
	}


	@Override
	public void onProviderDisabled(String provider) {
		errorCode = ERR_LOC_PROVIDER_DISABLED;
		errorMsg = "위치 정보에 대한 액세스 허가가 필요합니다.";
		
		Fire();
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	static public void tryUpdateLocation(final Context context)
	{
		
		if( activeCommand == null && (recentLocation == null || System.currentTimeMillis() - recentLocationTime > MAX_LOCATION_AGE_MS) )
		{
			Logger.writeLog(Logger.LogLevel.Debug, "Execute Location Command");
							
			activeCommand = new LocationCommand( context );
			activeCommand.execute();
		}
	}

	public static Location getRecentLocation() {
		return recentLocation;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch( msg.what )
		{
		case MSG_RETRY_PROVIDER:
			if( !switchToNetworkProvider() ) {
				errorCode = ERR_LOC_NO_INFO;
				errorMsg = "위치정보를 받아올 수 없습니다. 잠시 후에 다시 시도해 주시기 바랍니다.";
				Fire();
			}
			break;
			
		case MSG_FIRE:
			Fire();
			break;
		}

		// Messages not handled here still reach BaseCommand.
		super.handleMessage(msg);
	}

}
