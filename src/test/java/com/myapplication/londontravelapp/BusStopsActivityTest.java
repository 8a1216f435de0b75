/*
 * Robolectric tests of the bus screen. It is reached by tapping the bus card or a stop row on a
 * started MainActivity, or opened directly with a BusTFLInfo filled from hand-written countdown
 * lines. The helpers read a group or child row's visible text through TestSupport.texts, so
 * assertions compare whole rows. The tests cover stop and bus ordering on the two tabs, marker
 * taps, the stop picked on the start screen, refreshing after a pan, turning countdown lines into
 * stops, and the wording of due times.
 */
package com.myapplication.londontravelapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TabHost;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BusStopsActivityTest
{
    /**
     * Starts the main screen at the fixed test location, taps the bus card, and returns the
     * activity that the tap launched.
     */
    private static BusStopsActivity openFromMain() throws Exception
    {
        MainActivity main = TestSupport.startMain(TestSupport.LAT, TestSupport.LNG);
        main.findViewById(R.id.bus_card).performClick();
        return TestSupport.opened(main, BusStopsActivity.class);
    }

    /**
     * A null convertView makes the adapter build a fresh row, so the text reflects its current
     * data.
     */
    private static String group(BusStopsActivity a, int i)
    {
        ExpandableListView list = a.getExpandableListView();
        return TestSupport.texts(list.getExpandableListAdapter().getGroupView(i, false, null, list));
    }

    private static String child(BusStopsActivity a, int i, int j)
    {
        ExpandableListView list = a.getExpandableListView();
        return TestSupport.texts(list.getExpandableListAdapter().getChildView(i, j, false, null, list));
    }

    /**
     * Collects every group row's text in adapter order.
     */
    private static List<String> groups(BusStopsActivity a)
    {
        List<String> all = new ArrayList<String>();
        for (int i = 0; i < a.getExpandableListView().getExpandableListAdapter().getGroupCount(); i++)
            all.add(group(a, i));
        return all;
    }

    @Test
    public void busStopsTabShowsStopsNearestFirstWithTheirBusesAndMarkers() throws Exception
    {
        BusStopsActivity a = openFromMain();

        List<String> stops = groups(a);
        // Six stops around the test location, nearest first: the first is 28 m away, the last 388
        // m.
        assertEquals(6, stops.size());
        assertEquals(" OF  | Oxford Circus Station | towards Marble Arch | 28m away", stops.get(0));
        assertEquals(" RP  | Portland Place / Broadcasting House | towards Regent's Park | 388m away", stops.get(5));
        ExpandableListAdapter adapter = a.getExpandableListView().getExpandableListAdapter();
        // routes 7, 98 and 94 call at Oxford Circus OF, one row each with all its times
        assertEquals(3, adapter.getChildrenCount(0));
        List<String> buses = new ArrayList<String>();
        for (int j = 0; j < 3; j++)
            buses.add(child(a, 0, j));
        // The order of the three rows is not fixed, so each row must name one of the routes and
        // match one of the due-time forms, the later-times or none-within-30 text, and one of the
        // destinations.
        for (String bus : buses)
            assertTrue(bus, bus.matches("(7|98|94) \\| (Due Now - RUNNN!!|1 min|\\d+ mins) \\| (and [\\d, ]+ mins|No other buses within 30 mins)"
                    + " \\| Destination: (East Acton|Willesden|Acton Green)"));

        List<Marker> markers = TestSupport.map(a, R.id.map).getMarkers();
        // There is one more marker than there are stops, and marker 1 belongs to the nearest stop,
        // OF.
        assertEquals(7, markers.size());
        assertEquals("OF", markers.get(1).getTitle());
    }

    @Test
    public void busesTabGroupsByNumberAndDestinationWithTheStopsTheyCallAt() throws Exception
    {
        BusStopsActivity a = openFromMain();
        ((TabHost) a.findViewById(R.id.mainTabHost)).setCurrentTab(1);

        // Tab 1 lists buses. They are compared as a sorted list here because their display order
        // is checked separately below.
        List<String> buses = groups(a);
        List<String> sorted = new ArrayList<String>(buses);
        Collections.sort(sorted);
        assertEquals(Arrays.asList("139 | Destination: Waterloo", "390 | Destination: Archway", "453 | Destination: Deptford Bridge",
                "453 | Destination: Marylebone", "55 | Destination: Leyton", "7 | Destination: East Acton", "7 | Destination: Russell Square",
                "88 | Destination: Camden Town", "88 | Destination: Clapham Common", "94 | Destination: Acton Green",
                "98 | Destination: Holborn", "98 | Destination: Willesden", "C2 | Destination: Parliament Hill Fields"), sorted);
        // by number as text, one group for each number and destination
        for (int i = 1; i < buses.size(); i++)
            assertTrue(buses.get(i - 1).split(" ")[0].compareTo(buses.get(i).split(" ")[0]) <= 0);
        // route 88 to Camden Town calls at Oxford Circus OC and Portland Place RP
        int g = buses.indexOf("88 | Destination: Camden Town");
        // The group must hold at least the two stops, each shown as its indicator and minutes.
        int n = a.getExpandableListView().getExpandableListAdapter().getChildrenCount(g);
        assertTrue(n >= 2);
        for (int j = 0; j < n; j++)
            assertTrue(child(a, g, j), child(a, g, j).matches(" (OC|RP)  \\| \\d+ mins"));
    }

    @Test
    public void tappingAStopMarkerExpandsItsStop() throws Exception
    {
        BusStopsActivity a = openFromMain();
        // Finds OC's marker by title; tapping it must expand its stop group, found by scanning for
        // the row text, and leave the nearest stop closed.
        GoogleMap map = TestSupport.map(a, R.id.map);
        Marker oc = null;
        for (Marker m : map.getMarkers())
            if ("OC".equals(m.getTitle()))
                oc = m;
        map.tapMarker(oc);

        int i = 0;
        while (!group(a, i).startsWith(" OC  | Oxford Circus, Margaret Street"))
            i++;
        assertTrue(a.getExpandableListView().isGroupExpanded(i));
        assertFalse(a.getExpandableListView().isGroupExpanded(0));

        // a tap on the Buses tab shows the stop on the Bus Stops tab
        TabHost tabs = (TabHost) a.findViewById(R.id.mainTabHost);
        tabs.setCurrentTab(1);
        map.tapMarker(map.getMarkers().get(1));
        // Marker 1 is the nearest stop, OF, so it comes back as group 0, expanded.
        assertEquals(0, tabs.getCurrentTab());
        assertTrue(group(a, 0).startsWith(" OF  | Oxford Circus Station"));
        assertTrue(a.getExpandableListView().isGroupExpanded(0));
    }

    @Test
    public void theStopChosenOnTheStartScreenOpensExpanded() throws Exception
    {
        MainActivity main = TestSupport.startMain(TestSupport.LAT, TestSupport.LNG);
        ListView stops = (ListView) main.findViewById(R.id.Main_Activity_BusStopList);
        // Clicking row 2 of the start screen's list passes that stop's ID. The bus screen opens
        // with group 2 expanded and group 0 closed.
        shadowOf(stops).performItemClick(2);
        BusStopsActivity a = TestSupport.opened(main, BusStopsActivity.class);

        assertTrue(group(a, 2).contains("Oxford Circus, Margaret Street"));
        assertTrue(a.getExpandableListView().isGroupExpanded(2));
        assertFalse(a.getExpandableListView().isGroupExpanded(0));
    }

    @Test
    public void refreshAfterAPanLoadsAroundTheNewCentreAndKeepsTheOpenStop() throws Exception
    {
        BusStopsActivity a = openFromMain();
        GoogleMap map = TestSupport.map(a, R.id.map);
        TestSupport.waitFor(() -> true);
        // pan to Piccadilly Circus, then open the first stop
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.50990, -0.13440), 15));
        TestSupport.waitFor(() -> true);
        a.getExpandableListView().expandGroup(0);

        // A PopupMenu supplies a Menu, so onCreateOptionsMenu can add the refresh item before it
        // is clicked.
        Menu menu = new PopupMenu(a, null).getMenu();
        a.onCreateOptionsMenu(menu);
        shadowOf(a).clickMenuItem(R.id.action_refresh);
        // The refresh counts as finished when the "Times Updated" toast appears.
        TestSupport.waitFor(() -> "Times Updated".equals(ShadowToast.getTextOfLatestToast()));

        List<String> stops = groups(a);
        // After the pan, the nearest stop is at Piccadilly Circus and the Oxford Circus stop is
        // gone, while group 0 stays open.
        assertTrue(stops.get(0), stops.get(0).startsWith(" PD  | Piccadilly Circus | towards Trafalgar Square"));
        assertFalse(stops.toString().contains("Oxford Circus Station"));
        assertTrue(a.getExpandableListView().isGroupExpanded(0));
        // After the refresh there is still one marker more than stops.
        assertEquals(stops.size() + 1, map.getMarkers().size());

        // pans after a refresh move the search again; the stop it reopened marks the first move as not a pan
        for (int k = 0; k < 2; k++)
        {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(TestSupport.LAT, TestSupport.LNG), 15));
            TestSupport.waitFor(() -> true);
        }
        // Clearing the toasts lets the next wait match only this refresh's own toast.
        ShadowToast.reset();
        shadowOf(a).clickMenuItem(R.id.action_refresh);
        TestSupport.waitFor(() -> "Times Updated".equals(ShadowToast.getTextOfLatestToast()));
        // After panning back, the search centres on the test location again, so OF is first.
        assertTrue(group(a, 0), group(a, 0).startsWith(" OF  | Oxford Circus Station"));
    }

    /**
     * Builds one countdown line as a JSON array of type 1, with name, code, towards, ind, route
     * and dest in place and the code repeated with a 4900 prefix. The two times are now plus dueIn
     * and 60000 ms after that. towards and ind are passed ready-quoted or as null, so JSON nulls
     * can be tested.
     */
    private static String line(String name, String code, String towards, String ind, String route, String dest, long dueIn)
    {
        long due = System.currentTimeMillis() + dueIn;
        return "[1,\"" + name + "\",\"4900" + code + "\",\"" + code + "\"," + towards + "," + ind + ",51.5155,-0.1420,\""
                + route + "\",\"" + dest + "\",\"LT1\"," + due + "," + (due + 60000) + "]";
    }

    @Test
    public void countdownLinesBecomeStopsWithTheirBusesSoonestFirst()
    {
        BusTFLInfo info = new BusTFLInfo(new RobsLatLng(TestSupport.LAT, TestSupport.LNG));
        // The lines are set directly, with no network fetch. The test expects two stops and three
        // buses from them, so the Bond Street line after the short line adds nothing.
        info.html = Arrays.asList("[4,\"1.0\",1]",
                "[0,\"Oxford Circus, Margaret Street\",\"4900S1\",\"S1\",\"Warren Street\",\"OC\",51.5155,-0.1420]",
                line("Oxford Circus, Margaret Street", "S1", "\"Warren Street\"", "\"OC\"", "88", "Camden Town", 330000),
                line("Cavendish Square", "S2", "null", "null", "55", "Leyton", 90000),
                line("Oxford Circus, Margaret Street", "S1", "\"Warren Street\"", "\"OC\"", "390", "Archway", 90000),
                "[1,\"cut off\"]",
                line("Bond Street Station", "S3", "\"Oxford Circus\"", "\"BD\"", "7", "Russell Square", 60000));
        info.setReady(true);
        info.setBusStops();

        assertEquals(2, info.getBusStops().size());
        assertEquals(3, info.getBuses().size());
        BusStop s1 = info.getBusStops().get(0);
        assertEquals("S1", s1.getID());
        assertEquals("Oxford Circus, Margaret Street", s1.getName());
        assertEquals("Warren Street", s1.getTowards());
        assertEquals("OC", s1.getStopPointIndicator());
        // Buses at a stop are soonest first: 390 at 90 s comes before 88 at 330 s.
        assertEquals(Arrays.asList("390", "88"), Arrays.asList(s1.getBusesArray().get(0).getBusNo(), s1.getBusesArray().get(1).getBusNo()));
        // 330000 ms is 5.5 minutes; the expected 5 shows the due time is whole minutes rounded
        // down.
        assertEquals(5, s1.getBusesArray().get(1).getDueTime());
        assertEquals("Camden Town", s1.getBusesArray().get(1).getDest());
        BusStop s2 = info.getBusStops().get(1);
        assertEquals("Cavendish Square", s2.getName());
        // A null towards and a null indicator come out as empty strings.
        assertEquals("", s2.getTowards());
        assertEquals("", s2.getStopPointIndicator());
        assertEquals("Leyton", s2.getBusesArray().get(0).getDest());
    }

    @Test
    public void busRowsTellDueTimesInWords()
    {
        // Built with setLongLat rather than the location constructor.
        BusTFLInfo info = new BusTFLInfo();
        info.setLongLat(new RobsLatLng(TestSupport.LAT, TestSupport.LNG));
        String ind = "\"OC\"", towards = "\"Warren Street\"";
        info.html = Arrays.asList(line("Stop", "S1", towards, ind, "88", "Camden Town", 10000),
                line("Stop", "S1", towards, ind, "88", "Camden Town", 270000),
                line("Stop", "S1", towards, ind, "88", "Camden Town", 390000),
                line("Stop", "S1", towards, ind, "390", "Archway", 90000),
                line("Stop", "S1", towards, ind, "C2", "Parliament Hill Fields", 210000));
        info.setReady(true);
        info.setBusStops();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusStopsActivity.class).putExtra("tfl_info_obj", info);
        // Opened directly with the extra, so no MainActivity is needed.
        BusStopsActivity a = Robolectric.buildActivity(BusStopsActivity.class, intent).setup().get();

        // The three 88 times, 10 s, 270 s and 390 s, merge into one row: the first reads Due Now
        // and the later ones read 4 and 6 mins.
        assertEquals("88 | Due Now - RUNNN!! | and 4, 6 mins | Destination: Camden Town", child(a, 0, 0));
        // A single bus at 90 s reads 1 min, and with no later bus the row says there are none
        // within 30 mins.
        assertEquals("390 | 1 min | No other buses within 30 mins | Destination: Archway", child(a, 0, 1));
        // 210 s reads 3 mins.
        assertEquals("C2 | 3 mins | No other buses within 30 mins | Destination: Parliament Hill Fields", child(a, 0, 2));
    }
}
