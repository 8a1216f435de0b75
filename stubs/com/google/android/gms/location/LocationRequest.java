/* Stand-in for Google Play services' location request: the device stand-in takes no options. */
package com.google.android.gms.location;

public class LocationRequest
{
    public static LocationRequest create()
    {
        return new LocationRequest();
    }
}
