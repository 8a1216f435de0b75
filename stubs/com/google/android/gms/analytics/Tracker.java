/* Stand-in for Google Play services' analytics tracker: it accepts hits and drops them. */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker
{
    public void send(Map<String, String> hit)
    {
    }
}
