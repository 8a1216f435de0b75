/*
 * Keeps one Google Analytics tracker per TrackerName, created on first request and cached. Screens
 * cast getApplication() to this class and call getTracker to send their hits.
 */
package com.myapplication.londontravelapp;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application: keeps one analytics tracker per name for the screens.
 */
public class AnalyticsTracker extends Application
{
    public enum TrackerName
    {
        APP_TRACKER
    }

    private HashMap<TrackerName, Tracker> m_Trackers = new HashMap<TrackerName, Tracker>();

    /**
     * Synchronized, so two callers asking for a missing name at once cannot both build a tracker.
     * Every name is built from the R.xml.app_tracker configuration.
     */
    public synchronized Tracker getTracker(TrackerName trackerId)
    {
        if (!m_Trackers.containsKey(trackerId))
            m_Trackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker));
        return m_Trackers.get(trackerId);
    }
}
