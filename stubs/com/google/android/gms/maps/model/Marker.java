/* Stand-in for Google Maps' marker: a placed copy of its options. */
package com.google.android.gms.maps.model;

public class Marker
{
    private final LatLng m_Position;
    private final String m_Title;
    private boolean m_InfoWindowShown;

    public Marker(MarkerOptions options)
    {
        m_Position = options.position;
        m_Title = options.title;
    }

    public LatLng getPosition()
    {
        return m_Position;
    }

    public String getTitle()
    {
        return m_Title;
    }

    /**
     * Sets only this marker's flag; on Google's map, showing one info window hides any other.
     */
    public void showInfoWindow()
    {
        m_InfoWindowShown = true;
    }

    public boolean isInfoWindowShown()
    {
        return m_InfoWindowShown;
    }
}
