/* Stand-in for Google Play services' analytics (an analytics service, not rebuilt here): it hands out trackers that drop their hits. */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics
{
    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context)
    {
        return INSTANCE;
    }

    public Tracker newTracker(int configResId)
    {
        return new Tracker();
    }

    public void reportActivityStart(Activity activity)
    {
    }

    public void reportActivityStop(Activity activity)
    {
    }
}
