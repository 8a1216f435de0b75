/* Stand-in for Google Play services' location client (a device, not rebuilt here): it serves the platform
   LocationManager's newest last known fix. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient
{
    private final Context m_Context;
    private final GooglePlayServicesClient.ConnectionCallbacks m_Callbacks;
    private boolean m_Connected;

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
                          GooglePlayServicesClient.OnConnectionFailedListener failedListener)
    {
        m_Context = context;
        m_Callbacks = callbacks;
    }

    public void connect()
    {
        m_Connected = true;
        // Calls onConnected at once, inside connect; the real client connects asynchronously and
        // reports later.
        m_Callbacks.onConnected(null);
    }

    public void disconnect()
    {
        m_Connected = false;
    }

    public Location getLastLocation()
    {
        LocationManager lm = (LocationManager) m_Context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : lm.getAllProviders())
        {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (newest == null || l.getTime() > newest.getTime()))
                newest = l;
        }
        return newest;
    }

    public void requestLocationUpdates(LocationRequest request, LocationListener listener)
    {
        // Only checks the connection; unlike the real client, no updates ever reach the listener.
        if (!m_Connected)
            throw new IllegalStateException("Not connected");
    }

    public void removeLocationUpdates(LocationListener listener)
    {
        if (!m_Connected)
            throw new IllegalStateException("Not connected");
    }
}
