/*
 * Opens TubeStopActivity by tapping the tube card on the main screen, then checks its station
 * rows, map markers, line badges and the reload after a pan. It also checks the arrivals screen
 * for one station. openFromMain chains TestSupport.startMain, a card click and TestSupport.opened.
 * row and rows render adapter rows to text through TestSupport.texts. The last two tests call
 * TubeKMLParse and TFLTubeDatabase directly, with the user at Bank.
 */
package com.myapplication.londontravelapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TubeTest
{
    /**
     * Opens the tube screen from a main screen started at lat, lng.
     */
    private static TubeStopActivity openFromMain(double lat, double lng) throws Exception
    {
        MainActivity main = TestSupport.startMain(lat, lng);
        main.findViewById(R.id.tube_card).performClick();
        TubeStopActivity a = TestSupport.opened(main, TubeStopActivity.class);
        // The condition already holds, so waitFor skips its loop and just idles the main looper
        // once, flushing work the new screen posted.
        TestSupport.waitFor(() -> true);
        return a;
    }

    /**
     * A null convertView makes the adapter build a fresh row on each call, so clicks and reads on
     * one row never touch another.
     */
    private static View row(TubeStopActivity a, int i)
    {
        ListView list = (ListView) a.findViewById(R.id.listView);
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * Each entry joins a row's visible texts with " | ", for example "Oxford Circus | 0.0km |
     * Bakerloo | Central | Victoria".
     */
    private static List<String> rows(TubeStopActivity a)
    {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < ((ListView) a.findViewById(R.id.listView)).getAdapter().getCount(); i++)
            rows.add(TestSupport.texts(row(a, i)));
        return rows;
    }

    /**
     * Gives the resource id that the image's drawable was created from, or 0 when the image is
     * hidden or empty; Android resource ids are never 0.
     */
    private static int roundel(View row, int id)
    {
        ImageView image = (ImageView) row.findViewById(id);
        return image.getVisibility() == View.VISIBLE && image.getDrawable() != null
                ? shadowOf(image.getDrawable()).getCreatedFromResId() : 0;
    }

    @Test
    public void stationsWithinTwoKilometresNearestFirstAndAPanReloads() throws Exception
    {
        TubeStopActivity a = openFromMain(TestSupport.LAT, TestSupport.LNG);

        List<String> rows = rows(a);
        assertEquals("Oxford Circus | 0.0km | Bakerloo | Central | Victoria", rows.get(0));
        assertEquals(13, rows.size());
        // The farthest of the 13 stations is Euston at 1.6 km, inside the two-kilometre limit.
        assertTrue(rows.get(12), rows.get(12).startsWith("Euston | 1.6km"));
        GoogleMap map = TestSupport.map(a, R.id.map);
        // There are 14 markers, one more than the 13 rows.
        assertEquals(14, map.getMarkers().size());
        // Tapping a line badge, not the row, opens that one station's screen directly.
        row(a, 1).findViewById(R.id.tube_line2).performClick();
        Intent badge = shadowOf(a).getNextStartedActivity();
        assertEquals(TubeSingleStopActivity.class.getName(), badge.getComponent().getClassName());
        assertEquals("BDS", ((TubeStop) badge.getSerializableExtra("tube")).getCode());

        // pan to Bank
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.51335, -0.08900), 13));
        // Lets work posted by the camera move run before the rows are read again.
        TestSupport.waitFor(() -> true);
        rows = rows(a);
        assertEquals("Bank | 0.0km | Central | Northern | Waterloo & City | DLR", rows.get(0));
        assertEquals(4, rows.size());
        // Again one marker more than the rows: 5 markers against 4.
        assertEquals(5, map.getMarkers().size());
    }

    @Test
    public void aRowShowsItsLinesAndOneRoundelPerMode() throws Exception
    {
        // A fix near Whitechapel, which appears somewhere in the list but not necessarily first.
        TubeStopActivity a = openFromMain(51.5205, -0.0700);

        // Whitechapel: District, Hammersmith & City and Overground
        View row = null;
        // Scans rows until one starts with "Whitechapel"; on a match, row(a, i) is built a second
        // time and that copy is kept.
        for (int i = 0; row == null; i++)
            if (TestSupport.texts(row(a, i)).startsWith("Whitechapel"))
                row = row(a, i);
        assertEquals("Whitechapel | 0.7km | District | Hammersmith & City | Overground", TestSupport.texts(row));
        // District and Hammersmith & City share the tube roundel in slot 1, so the Overground
        // takes slot 2 and slot 3 stays empty.
        assertEquals(R.drawable.roundel_tube, roundel(row, R.id.tube_stop_graphic1));
        assertEquals(R.drawable.roundel_overground, roundel(row, R.id.tube_stop_graphic2));
        assertEquals(0, roundel(row, R.id.tube_stop_graphic3));
        // With three lines the fourth badge is GONE rather than blank.
        assertEquals(View.GONE, row.findViewById(R.id.tube_line4).getVisibility());
        // Badge 1 is District and badge 3 is Overground, in the row's text order; the colours are
        // ARGB with full alpha.
        assertEquals(0xFF00782A, ((android.graphics.drawable.GradientDrawable) row.findViewById(R.id.tube_line1).getBackground()).getColor().getDefaultColor());
        assertEquals(0xFFEE7C0E, ((android.graphics.drawable.GradientDrawable) row.findViewById(R.id.tube_line3).getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void tappingAStationShowsItsTrainsPerLineAndDestination() throws Exception
    {
        // A fix between King's Cross and Euston.
        TubeStopActivity a = openFromMain(51.5265, -0.1335);
        // King's Cross has six lines, one badge each for the first five
        assertTrue(rows(a).contains("King's Cross St. Pancras | 0.8km | Circle | Hammersmith & City | Metropolitan | Northern | Piccadilly"));
        // Euston is the nearest: Northern, Victoria and Overground
        shadowOf((ListView) a.findViewById(R.id.listView)).performItemClick(0);
        // Starts TubeSingleStopActivity with the intent that the row tap sent, carrying Euston.
        TubeSingleStopActivity s = TestSupport.opened(a, TubeSingleStopActivity.class);
        final ExpandableListView list = (ExpandableListView) s.findViewById(R.id.single_tube_expand_list);
        // The adapter is set only after the arrivals load in the background, so the test waits for
        // it.
        TestSupport.waitFor(() -> list.getExpandableListAdapter() != null);

        assertEquals("Euston", TestSupport.texts(s.findViewById(R.id.single_tube_title_id)));
        assertEquals("0.2km away, 2 mins walk", TestSupport.texts(s.findViewById(R.id.single_tube_walking_time_and_dist)));
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        // Group headers pad the line name with a space on each side.
        assertEquals(" Northern ", TestSupport.texts(list.getExpandableListAdapter().getGroupView(0, true, null, list)));
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        String edgware = TestSupport.texts(list.getExpandableListAdapter().getChildView(0, 0, false, null, list));
        // Live times vary, so only the format is checked: a destination, then "Due Now", "1 min"
        // or "N mins", then three later minute counts.
        assertTrue(edgware, edgware.matches("Edgware \\| (Due Now|1 min|\\d+ mins) \\| then \\d+, \\d+, \\d+ mins"));
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(1));
        // the Overground has no TrackerNet code, so no times
        assertEquals(0, list.getExpandableListAdapter().getChildrenCount(2));
        TubeStop euston = (TubeStop) s.getIntent().getSerializableExtra("tube");
        // The station in the intent lists 4 entries, while 3 groups are shown.
        assertEquals(4, euston.getTubes().size());
    }

    @Test
    public void kmlPlacemarksBecomeStationsNearestFirst()
    {
        TubeKMLParse kml = new TubeKMLParse(RuntimeEnvironment.getApplication(), new RobsLatLng(51.51335f, -0.08900f));
        // parse must run before parseWork and getTubeStops give results.
        kml.parse();

        assertTrue(kml.parseWork());
        List<TubeStop> stops = kml.getTubeStops();
        assertEquals(18, stops.size());
        TubeStop bank = stops.get(0);
        assertEquals("Bank", bank.getName());
        assertEquals("BNK", bank.getCode());
        assertEquals("Central", bank.getLine());
        // Exact float equality: the placemark's coordinates are parsed to the same floats as these
        // literals.
        assertEquals(51.513347f, bank.getLongLat().getLat(), 0);
        assertEquals(-0.089001f, bank.getLongLat().getLong(), 0);
        assertEquals("Liverpool Street", stops.get(1).getName());
        // Stations are sorted by distance from the given point, nearest first.
        for (int i = 1; i < stops.size(); i++)
            assertTrue(stops.get(i - 1).getDistanceFromUser() <= stops.get(i).getDistanceFromUser());
    }

    @Test
    public void databaseMergesAStationsLinesAndKeepsThoseWithinTwoKilometres() throws Exception
    {
        TFLTubeDatabase db = new TFLTubeDatabase(RuntimeEnvironment.getApplication());
        // The database lookup merges each station's lines and drops any station more than two
        // kilometres away.
        List<TubeStop> stops = db.getTubeStops(new RobsLatLng(51.51335f, -0.08900f));

        List<String> names = new ArrayList<String>();
        for (TubeStop s : stops)
            names.add(s.getName());
        // Whitechapel is 2.03 km away
        assertEquals("[Bank, Liverpool Street, Tower Gateway, Shoreditch High Street]", names.toString());
        TubeStop lst = stops.get(1);
        // Liverpool Street's lines keep their order, Central first and Overground fifth, each with
        // a code and a background colour.
        assertEquals(5, lst.getTubeLines().size());
        assertEquals("Central", lst.getTubeLines().get(0).getName());
        assertEquals("C", lst.getTubeLines().get(0).getCode());
        assertEquals("#E32017", lst.getTubeLines().get(0).getBackColor());
        assertEquals("Overground", lst.getTubeLines().get(4).getName());
    }
}
