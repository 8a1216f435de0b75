/*
 * Tests MainActivity under Robolectric. TestSupport.startMain gives it a fix at Oxford Circus,
 * then the test checks the nearby counts, the bus stop list and the intent that each card or row
 * tap starts. Other tests check the case with no fix (a toast and no cards) and that the
 * application caches one Tracker per name. The last test checks that parseCycleStops copies each
 * XML element into its CycleStop field.
 */
package com.myapplication.londontravelapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * Reads the text of the TextView with this id; if the view is absent, the cast of null passes
     * and getText throws a NullPointerException.
     */
    private static String text(android.app.Activity a, int id)
    {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsNearbyStopsAndDocksAndOpensEachScreen() throws Exception
    {
        // startMain returns only once bus_card exists, so the counts and list below are already
        // filled from the server's data.
        MainActivity main = TestSupport.startMain(TestSupport.LAT, TestSupport.LNG);

        // bus_stops.txt has six stops within 500 m of Oxford Circus; cycle_docks.txt has nine docks
        assertEquals("6 bus stops nearby", text(main, R.id.activity_main_no_of_bus_stops));
        assertEquals("9 cycle docks nearby", text(main, R.id.main_activity_no_of_cycle_stops));
        ListView stops = (ListView) main.findViewById(R.id.Main_Activity_BusStopList);
        assertEquals(6, stops.getAdapter().getCount());
        // Rows read "ID - name - distance in metres", so index 0 is the stop 29 m from the fix.
        assertEquals("47520 - Oxford Circus Station - 29m", stops.getAdapter().getItem(0));

        main.findViewById(R.id.bus_card).performClick();
        // getNextStartedActivity removes the intent it returns, so each later call sees only the
        // screen started after it.
        Intent bus = shadowOf(main).getNextStartedActivity();
        assertEquals(BusStopsActivity.class.getName(), bus.getComponent().getClassName());
        assertEquals(6, ((BusTFLInfo) bus.getSerializableExtra("tfl_info_obj")).getBusStops().size());

        // Tapping row 2 must send the whole stop list plus the ID of the stop at that same index.
        shadowOf(stops).performItemClick(2);
        Intent stop = shadowOf(main).getNextStartedActivity();
        BusTFLInfo info = (BusTFLInfo) stop.getSerializableExtra("tfl_info_obj");
        assertEquals(info.getBusStops().get(2).getID(), stop.getStringExtra("bus_selected"));

        main.findViewById(R.id.tube_card).performClick();
        Intent tube = shadowOf(main).getNextStartedActivity();
        assertEquals(TubeStopActivity.class.getName(), tube.getComponent().getClassName());
        RobsLatLng at = (RobsLatLng) tube.getSerializableExtra("robslonglat");
        // The delta allows for rounding of the stored coordinate against the double constant.
        assertEquals(TestSupport.LAT, at.getLat(), 1e-5);
        assertEquals(TestSupport.LNG, at.getLong(), 1e-5);

        main.findViewById(R.id.cycle_card).performClick();
        Intent cycle = shadowOf(main).getNextStartedActivity();
        assertEquals(CycleStopActivity.class.getName(), cycle.getComponent().getClassName());
        ArrayList<CycleStop> docks = (ArrayList<CycleStop>) cycle.getSerializableExtra("cycle_Stops");
        assertEquals(9, docks.size());
        assertEquals("Great Marlborough Street, Soho", docks.get(0).getName());
        // Checks that the docks are sorted nearest first; with <=, equal distances may be in
        // either order.
        for (int i = 1; i < docks.size(); i++)
            assertTrue(docks.get(i - 1).getDistanceFromUser() <= docks.get(i).getDistanceFromUser());
        // A delta of 0 shows that the cycle screen gets exactly the same coordinate as the tube
        // screen.
        assertEquals(at.getLat(), ((RobsLatLng) cycle.getSerializableExtra("robslonglat")).getLat(), 0);
    }

    @Test
    public void withNoFixTheUserIsToldAndNoScreenOpens() throws Exception
    {
        // Clears the GPS provider's last known fix, so the bound service has no location to give.
        TestSupport.setLocation(null, null);
        TestSupport.registerLocationService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main looper up to 500 times with 20 ms sleeps, about 10 s, until a toast
        // appears.
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Your location could not be found", ShadowToast.getTextOfLatestToast());
        // A null card shows that the cards are added only after a fix arrives.
        assertNull(main.findViewById(R.id.bus_card));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theApplicationKeepsOneAnalyticsTrackerPerName()
    {
        AnalyticsTracker app = (AnalyticsTracker) RuntimeEnvironment.getApplication();
        Tracker tracker = app.getTracker(AnalyticsTracker.TrackerName.APP_TRACKER);
        assertNotNull(tracker);
        // The stub's newTracker builds a new Tracker on each call, so the same instance coming
        // back means getTracker caches it per name.
        assertSame(tracker, app.getTracker(AnalyticsTracker.TrackerName.APP_TRACKER));
    }

    @Test
    public void cycleFeedFieldsLandInTheirMembers()
    {
        // The second station lacks installed, removalDate, temporary and nbDocks, so parsing must
        // tolerate missing elements; the first name keeps " , " verbatim.
        ArrayList<CycleStop> docks = MainActivity.parseCycleStops("<stations lastUpdate=\"1\"><station><id>42</id>"
                + "<name>Soho Square , Soho</name><terminalName>001234</terminalName><lat>51.5155</lat><long>-0.1328</long>"
                + "<installed>true</installed><locked>true</locked><removalDate/><temporary>false</temporary><nbBikes>4</nbBikes>"
                + "<nbEmptyDocks>13</nbEmptyDocks><nbDocks>17</nbDocks></station><station><id>43</id><name>B</name>"
                + "<terminalName>2</terminalName><lat>1</lat><long>2</long><locked>false</locked><nbBikes>1</nbBikes>"
                + "<nbEmptyDocks>2</nbEmptyDocks></station></stations>");

        assertEquals(2, docks.size());
        CycleStop dock = docks.get(0);
        assertEquals(42, dock.getID());
        assertEquals("Soho Square , Soho", dock.getName());
        assertEquals("001234", dock.getTerminalName());
        // A delta of 0 against float literals means the parsed value equals the float nearest to
        // "51.5155".
        assertEquals(51.5155f, dock.getLatLng().getLat(), 0);
        assertEquals(-0.1328f, dock.getLatLng().getLong(), 0);
        assertTrue(dock.getDockLockingStatus());
        assertEquals(4, dock.getBikeAvailable());
        assertEquals(13, dock.getSlotsAvailable());
        assertFalse(docks.get(1).getDockLockingStatus());
        assertEquals(43, docks.get(1).getID());
    }
}
