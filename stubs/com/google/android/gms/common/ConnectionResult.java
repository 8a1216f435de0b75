/* Stand-in for Google Play services' connection result: a status code and, where one exists, a resolution. */
package com.google.android.gms.common;

import android.app.PendingIntent;

public class ConnectionResult
{
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private final PendingIntent m_Resolution;

    public ConnectionResult(int statusCode, PendingIntent resolution)
    {
        m_Resolution = resolution;
    }

    public boolean hasResolution()
    {
        return m_Resolution != null;
    }
}
