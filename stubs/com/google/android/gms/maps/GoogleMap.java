/* Stand-in for Google Maps' map (a renderer, not rebuilt here): it draws nothing, and keeps the camera, the
   markers and the listeners. As on the real map, a camera move takes effect at once and the camera listener
   hears of it afterwards, from the main thread's queue. getMarkers and tapMarker stand for what a user sees
   and taps. */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap
{
    public interface OnMarkerClickListener
    {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener
    {
        void onCameraChange(CameraPosition position);
    }

    private final List<Marker> m_Markers = new ArrayList<Marker>();
    private final Handler m_Handler = new Handler(Looper.getMainLooper());
    private CameraPosition m_Camera;
    private OnMarkerClickListener m_MarkerClickListener;
    private OnCameraChangeListener m_CameraChangeListener;

    public void setMyLocationEnabled(boolean enabled)
    {
    }

    public Marker addMarker(MarkerOptions options)
    {
        Marker marker = new Marker(options);
        m_Markers.add(marker);
        return marker;
    }

    public void clear()
    {
        m_Markers.clear();
    }

    public CameraPosition getCameraPosition()
    {
        return m_Camera;
    }

    public void moveCamera(CameraUpdate update)
    {
        final CameraPosition position = update.position;
        m_Camera = position;
        m_Handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (m_CameraChangeListener != null)
                    m_CameraChangeListener.onCameraChange(position);
            }
        });
    }

    public void animateCamera(CameraUpdate update)
    {
        moveCamera(update);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener)
    {
        m_MarkerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener)
    {
        m_CameraChangeListener = listener;
    }

    public List<Marker> getMarkers()
    {
        return m_Markers;
    }

    /**
     * A tap on a marker. Unless the listener consumes it, the map centres on the marker and shows its
     * info window, as the real map does.
     */
    public void tapMarker(Marker marker)
    {
        if (m_MarkerClickListener == null || !m_MarkerClickListener.onMarkerClick(marker))
        {
            animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), m_Camera.zoom));
            marker.showInfoWindow();
        }
    }
}
