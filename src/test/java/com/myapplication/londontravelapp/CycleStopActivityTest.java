/*
 * Robolectric tests of the cycle dock screen. One opens it from the started main screen and checks
 * the list, the markers, row highlighting and how the map follows a row tap or a marker tap. The
 * other opens it directly with four made-up docks and checks the colour bands for bike and slot
 * counts. A row counts as highlighted when its background is a TransitionDrawable.
 */
package com.myapplication.londontravelapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CycleStopActivityTest
{
    /**
     * Builds the row with a null convertView, so each call shows the adapter's current state.
     */
    private static View row(ListView list, int i)
    {
        return list.getAdapter().getView(i, null, list);
    }

    private static boolean highlighted(ListView list, int i)
    {
        return row(list, i).getBackground() instanceof TransitionDrawable;
    }

    @Test
    public void aRowTapHighlightsItsDockAndAMarkerTapSelectsAndScrollsToItsRow() throws Exception
    {
        MainActivity main = TestSupport.startMain(TestSupport.LAT, TestSupport.LNG);
        main.findViewById(R.id.cycle_card).performClick();
        CycleStopActivity a = TestSupport.opened(main, CycleStopActivity.class);
        TestSupport.waitFor(() -> true);
        ListView list = (ListView) a.findViewById(R.id.cycle_stops_listView);
        GoogleMap map = TestSupport.map(a, R.id.cycle_stops_map);

        // Nine docks are listed but there are ten markers, one more than docks. The first row is
        // the nearest dock, at 0.2 km.
        assertEquals(9, list.getAdapter().getCount());
        assertEquals("Great Marlborough Street, Soho | 0.2km away | 7 | 19", TestSupport.texts(row(list, 0)));
        assertEquals(10, map.getMarkers().size());
        assertFalse(highlighted(list, 0));

        // Tapping row 1 centres the map on that dock at zoom 15 and moves the highlight from row 0
        // to row 1.
        shadowOf(list).performItemClick(1);
        CycleStop dock = (CycleStop) list.getAdapter().getItem(1);
        CameraPosition camera = map.getCameraPosition();
        assertEquals(dock.getLatLng().getLat(), camera.target.latitude, 1e-6);
        assertEquals(dock.getLatLng().getLong(), camera.target.longitude, 1e-6);
        assertEquals(15, camera.zoom, 0);
        assertTrue(highlighted(list, 1));
        assertFalse(highlighted(list, 0));

        CycleStop last = (CycleStop) list.getAdapter().getItem(8);
        Marker marker = null;
        for (Marker m : map.getMarkers())
            if (last.getName().equals(m.getTitle()))
                marker = m;
        // Tapping the marker whose title matches the last dock highlights row 8 and clears row 1.
        // It also opens the info window, centres the map on the dock and smooth-scrolls the list
        // to row 8.
        map.tapMarker(marker);
        TestSupport.waitFor(() -> true);
        assertTrue(highlighted(list, 8));
        assertFalse(highlighted(list, 1));
        assertTrue(marker.isInfoWindowShown());
        assertEquals(last.getLatLng().getLat(), map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(8, shadowOf(list).getSmoothScrolledPosition());
    }

    @Test
    public void bikesAndSlotsAreRedBelowSixOrangeBelowTenAndGreenFromTen()
    {
        ArrayList<CycleStop> docks = new ArrayList<CycleStop>();
        // Bikes take the counts in order and slots take them reversed, so each row tests both
        // badges; dock 0 has 5 bikes and 10 slots.
        int[] counts = {5, 6, 9, 10};
        for (int i = 0; i < counts.length; i++)
            docks.add(new CycleStop(i, "Dock " + i, "", new RobsLatLng(51.515f, -0.142f), false, counts[i], counts[3 - i]));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CycleStopActivity.class)
                .putExtra("cycle_Stops", docks).putExtra("robslonglat", new RobsLatLng(51.515f, -0.142f));
        CycleStopActivity a = Robolectric.buildActivity(CycleStopActivity.class, intent).setup().get();
        ListView list = (ListView) a.findViewById(R.id.cycle_stops_listView);

        // all rows are on screen at once
        View[] rows = new View[4];
        for (int i = 0; i < 4; i++)
            rows[i] = row(list, i);
        // Under 6 is red, 6 to 9 orange, and 10 or more green. Red badges use white text and the
        // others black.
        int red = 0xFFFF3333, orange = 0xFFFFDE00, green = 0xFF20BF42;
        int[] colours = {red, orange, orange, green};
        for (int i = 0; i < 4; i++)
        {
            TextView bikes = (TextView) rows[i].findViewById(R.id.cycle_stop_bikes_left);
            TextView slots = (TextView) rows[i].findViewById(R.id.cycle_stop_slots_left);
            assertEquals(String.valueOf(counts[i]), bikes.getText().toString());
            assertEquals(colours[i], ((GradientDrawable) bikes.getBackground()).getColor().getDefaultColor());
            // The slot colour uses the reversed index, to match the reversed slot counts.
            assertEquals(colours[3 - i], ((GradientDrawable) slots.getBackground()).getColor().getDefaultColor());
            assertEquals(colours[i] == red ? 0xFFFFFFFF : 0xFF000000, bikes.getCurrentTextColor());
            assertEquals(colours[3 - i] == red ? 0xFFFFFFFF : 0xFF000000, slots.getCurrentTextColor());
        }
    }
}
