/*
 * Holds a latitude and longitude as floats and is Serializable, so it can be passed as an intent
 * extra. It also offers a haversine distance helper and a conversion to the Maps LatLng. Double
 * inputs are narrowed to float.
 */
package com.myapplication.londontravelapp;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * A latitude and longitude that can be passed between activities.
 */
public class RobsLatLng implements Serializable
{
    private static final double EARTH_RADIUS_METRES = 6371000;

    float m_lat;
    float m_long;

    /**
     * Leaves 0,0. TubeSingleStopActivity builds one only to call distFrom, which reads no instance
     * state.
     */
    public RobsLatLng()
    {
    }

    public RobsLatLng(float lat, float lng)
    {
        m_lat = lat;
        m_long = lng;
    }

    public RobsLatLng(double lat, double lng)
    {
        this((float) lat, (float) lng);
    }

    public float getLat()
    {
        return(m_lat);
    }

    public float getLong()
    {
        return(m_long);
    }

    /**
     * Ignores this instance's own coordinates and measures from one argument to the other.
     */
    public float distFrom(RobsLatLng from, RobsLatLng to)
    {
        return distFrom(from.m_lat, from.m_long, to.m_lat, to.m_long);
    }

    /**
     * Great-circle distance in metres, by the haversine formula.
     */
    public float distFrom(double lat1, double lng1, double lat2, double lng2)
    {
        // Example: points 0.001 degrees of latitude apart give dLat ≈ 1.745e-5 rad and a ≈
        // 7.6e-11. atan2 is then ≈ 8.73e-6, for about 111 m.
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (float) (EARTH_RADIUS_METRES * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    public LatLng toLatLng()
    {
        return new LatLng(m_lat, m_long);
    }
}
