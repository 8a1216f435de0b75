package com.myapplication.londontravelapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** What the host does around the app: TfL's stand-in server, the device's fix, the bound service, waiting. */
final class TestSupport
{
    /** Oxford Circus */
    static final double LAT = 51.51522, LNG = -0.14190;

    static void startServer() throws Exception
    {
        tfl.TflServer.start(Integer.getInteger("http.proxyPort"));
    }

    /** The device's fix, as the location provider reports it; null for none. */
    static void setLocation(Double lat, Double lng)
    {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        if (lat != null)
        {
            fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(lat);
            fix.setLongitude(lng);
            fix.setTime(System.currentTimeMillis());
        }
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Binding to UserLocation reaches the real service, as on a device. */
    static void registerLocationService()
    {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, UserLocation.class);
        UserLocation service = Robolectric.setupService(UserLocation.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, UserLocation.class), service.onBind(intent));
    }

    /** Runs the main thread's queue until the condition holds, while background work goes on. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** MainActivity started with a fix at lat, lng, once its cards show. */
    static MainActivity startMain(double lat, double lng) throws Exception
    {
        startServer();
        setLocation(lat, lng);
        registerLocationService();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.findViewById(R.id.bus_card) != null);
        return main;
    }

    /** The screen that the last tap in from opened, started with the intent it was sent. */
    static <T extends Activity> T opened(Activity from, Class<T> screen)
    {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Every text that a row or screen shows, joined by " | ". */
    static String texts(View v)
    {
        if (v instanceof TextView)
            return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            {
                String t = texts(((ViewGroup) v).getChildAt(i));
                if (!t.isEmpty())
                    sb.append(sb.length() == 0 ? "" : " | ").append(t);
            }
        return sb.toString();
    }

    static GoogleMap map(Activity activity, int id)
    {
        return ((MapFragment) activity.getFragmentManager().findFragmentById(id)).getMap();
    }
}
