/*
 * A bound service that connects a Play services location client when it is created and lets
 * clients in the same process read the latest position. runLocation checks Play services, creates
 * a default request and starts connecting. onConnected then subscribes to updates, and m_Connected
 * tracks the connection so callers can check getConnectedVariable before calling getLocation.
 * Helpers look up an address for the last known position and show it as a toast.
 */
package com.myapplication.londontravelapp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class UserLocation extends Service implements
            GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener,
            LocationListener{

    /**
     * Created and connected in runLocation; its updates are removed and it is released in
     * onDestroy.
     */
    LocationClient mLocationClient;
    LocationRequest mLocationRequest;

    /**
     * True only between onConnected and a disconnect or a failed connection.
     */
    private Boolean m_Connected;
    private Boolean m_GoogleServicesAvaliable;

    // Binder given to clients
    private final IBinder mBinder = new LocalBinder();

    /**
     * Latest latitude from onLocationChanged, reset to 0.0 by runLocation.
     */
    Double m_LastLatitude;

    /**
     * Class used for the client Binder.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with IPC.
     */
    public class LocalBinder extends Binder {
        public UserLocation getService() {
            // Return this instance of the service so clients can call public methods
            return UserLocation.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        runLocation();
    }

    public boolean getConnectedVariable(){
        return m_Connected;
    }

    /**
     * Each call reconnects from scratch, so the flag reads false until onConnected runs again;
     * LocationRequest.create() uses the library's default interval and priority.
     */
    public void runLocation(){

        m_Connected = false;

        m_GoogleServicesAvaliable = servicesConnected();

        m_LastLatitude = 0.0;

        mLocationRequest = LocationRequest.create();

        // The service acts as both the connection listener and the failure listener.
        mLocationClient = new LocationClient(this, this, this);
        mLocationClient.connect();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // An IllegalStateException from either call is caught, so teardown still clears the client
        // and reaches super.onDestroy().
        try{
            mLocationClient.removeLocationUpdates(this);
            mLocationClient.disconnect();
        }catch(IllegalStateException e){
            e.printStackTrace();
        }
        mLocationClient = null;
        super.onDestroy();
    }

    /**
     * Stores the result in m_GoogleServicesAvaliable as well as returning it; any result code
     * other than SUCCESS counts as unavailable.
     */
    public boolean servicesConnected() {
        boolean available;

        // Check that Google Play services is available
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
        if (resultCode == ConnectionResult.SUCCESS) {
            m_GoogleServicesAvaliable = true; available=true;
        } else {
            m_GoogleServicesAvaliable = false; available=false;
        }

        return available;
    }

    @Override
    public void onConnected(Bundle dataBundle) {
        m_Connected = true;
        // Updates are requested only once connected, and each update arrives in onLocationChanged.
        mLocationClient.requestLocationUpdates(mLocationRequest, this);
    }

    @Override
    public void onDisconnected() {
        m_Connected = false;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A toast is shown only when the failure has no resolution; the flag is cleared either
        // way.
        if (!connectionResult.hasResolution()) {
            Toast.makeText(this, "Connection Failed - No Error Found.\nPlease try again", Toast.LENGTH_SHORT).show();
        }
        m_Connected = false;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (m_LastLatitude!=location.getLatitude()) {
        }
        // Only the latitude is kept.
        m_LastLatitude = location.getLatitude();
    }

    //gets the users current location
    public RobsLatLng getLocation(){

        // Stays null when the client has no last location, because getLastLocation() then returns
        // null and the resulting NullPointerException is caught.
        RobsLatLng loc = null;

        Geocoder geoCoder = new Geocoder(getApplicationContext(), Locale.getDefault());
        try {
            // Both coordinates are narrowed to float before they are wrapped.
            float lat = (float)mLocationClient.getLastLocation().getLatitude();
            float lon = (float)mLocationClient.getLastLocation().getLongitude();
            loc = new RobsLatLng(lat, lon);
            // The fix is kept if the address lookup fails, for example with no network.
            List<Address> address = geoCoder.getFromLocation(lat, lon, 1);

        } catch (NullPointerException e1) {
            e1.printStackTrace();
            loc = null;
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (RuntimeException e1) {
            // Any other runtime failure also returns null; this catch must follow the
            // NullPointerException one because Java requires the narrower type first.
            e1.printStackTrace();
            loc = null;
        }

        return loc;
    }

    public void checkGPSisEnabled() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if(!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
        }

        if(lm.isProviderEnabled(LocationManager.GPS_PROVIDER)){
        }
    }

    /**
     * Shows the postal code, locality and country of the first geocoded address for the best
     * provider's last known position.
     */
    public void addresses(){
        int index = 0;

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // Passing false lets getBestProvider choose a provider even if it is disabled, so its last
        // known location may be null.
        String provider = locationManager.getBestProvider(criteria, false);
        Location location = locationManager.getLastKnownLocation(provider);
        Boolean geocoded = false;
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        List<Address> addresses = null;
        try {
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            geocoded = true;
            Log.i("try", geocoded.toString());
        } catch (IOException e) {
            Log.e("LocationSampleActivity", "IO Exception in getFromLocation()");
            e.printStackTrace();
        } catch (NullPointerException e) {
            // The best provider has no last known location yet.
            e.printStackTrace();
        }

        // The geocoder may find no address for the location
        if(geocoded && addresses != null && !addresses.isEmpty()) {
            Address address = addresses.get(index);
            Toast.makeText(this, "" + address.getPostalCode() + "-" + address.getLocality() + "-" + address.getCountryName(), Toast.LENGTH_SHORT).show();
            Log.i("while", geocoded.toString());
        }


    }

    /**
     * Returns true when there is an active, connected network, and shows a toast otherwise.
     */
    private boolean isNetworkAvailable() {
        boolean networkStatus = false;
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            networkStatus = true;
        }else{
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
        return networkStatus;
    }
}
