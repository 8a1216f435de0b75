/*
 * Reads the station, its lines and the user location from intent extras, and at once shows the
 * distance and walking time. It then fetches train predictions for each line in the background.
 * GetTrainTimes downloads one prediction document per line that has a code and feeds it to
 * addTrains, which merges the trains into the station's Tube entries, keyed by line name and
 * destination. onPostExecute then calls createList, which builds one expanded group per line, with
 * a row per destination, coloured with that line's own colours.
 */
package com.myapplication.londontravelapp;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One station: its walking distance from the user and, per line, the trains due by destination from TfL's
 * TrackerNet predictions.
 */
public class TubeSingleStopActivity extends Activity
{
    /**
     * The line code and station code are appended as path segments, so there is one request per
     * line.
     */
    private static final String TRACKERNET_URL = "http://cloud.tfl.gov.uk/TrackerNet/PredictionDetailed/";
    /**
     * Turns metres into walking minutes; for example, 800 m gives 10 mins.
     */
    private static final int WALKING_METRES_PER_MINUTE = 80;

    private TubeStop m_TubeStop;
    private ArrayList<TubeLine> m_TubeLines;
    private ExpandableListView m_ex_list;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_tube_stop_activity);

        // These keys must match the extras put by the launching activity, and the casts assume
        // those types.
        Bundle b = getIntent().getExtras();
        m_TubeStop = (TubeStop) b.getSerializable("tube");
        m_TubeLines = (ArrayList<TubeLine>) b.getSerializable("tube_lines");
        RobsLatLng l_user_location = (RobsLatLng) b.getSerializable("userlocation");

        ((TextView) findViewById(R.id.single_tube_title_id)).setText(m_TubeStop.getName());
        // Example: 1234 m shows as round(12.34)/10.0 = 1.2km and round(15.425) = 15 mins walk.
        float l_dist = new RobsLatLng().distFrom(l_user_location, m_TubeStop.getLongLat());
        ((TextView) findViewById(R.id.single_tube_walking_time_and_dist)).setText(Math.round(l_dist * 0.001 * 10) / 10.0
                + "km away, " + Math.round(l_dist / WALKING_METRES_PER_MINUTE) + " mins walk");
        m_ex_list = (ExpandableListView) findViewById(R.id.single_tube_expand_list);

        // Times load off the UI thread, and the list is built when they arrive.
        new GetTrainTimes().execute();

        // One screen-view hit per creation, through the application's shared tracker.
        Tracker t = ((AnalyticsTracker) getApplication()).getTracker(AnalyticsTracker.TrackerName.APP_TRACKER);
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Adds the trains of one line's TrackerNet prediction to the station: a new Tube for each new destination,
     * and the later trains' times to it.
     */
    void addTrains(TubeLine line, String xml) throws XmlPullParserException, IOException
    {
        // Throws parser and I/O errors to GetTrainTimes, which prints them and moves on to the
        // next line.
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(xml));
        for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next())
        {
            // Only start tags named T are used; each carries Destination and SecondsTo attributes.
            if (eventType != XmlPullParser.START_TAG || !parser.getName().equals("T"))
                continue;
            String dest = parser.getAttributeValue(null, "Destination");
            int seconds = Integer.parseInt(parser.getAttributeValue(null, "SecondsTo"));
            // Looks for an existing Tube with the same line name and destination; if several
            // match, the last one is taken. For example, trains at 120 and then 300 seconds to one
            // destination give a single Tube holding both times.
            Tube l_tube = null;
            for (Tube t : m_TubeStop.getTubes())
                if (t.getLine().equals(line.getName()) && t.getDestination().equals(dest))
                    l_tube = t;
            if (l_tube == null)
                m_TubeStop.addTube(new Tube(line.getName(), dest, seconds));
            else
                l_tube.addTime(seconds);
        }
    }

    private class GetTrainTimes extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            // Lines are fetched one after another, so a failure on one line is printed and the
            // remaining lines still load.
            for (TubeLine line : m_TubeLines)
            {
                // Overground and DLR have no TrackerNet code, so they show no times
                if (line.getCode() == null || line.getCode().equals(""))
                    continue;
                try
                {
                    // HTMLReader prints its own I/O errors and returns what it read, so a failed
                    // download reaches the parser as empty or partial text.
                    addTrains(line, TextUtils.join("\n", new HTMLReader(TRACKERNET_URL + line.getCode() + "/" + m_TubeStop.getCode()).readHtml()));
                }
                catch (XmlPullParserException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // Runs on the UI thread, where createList can set the adapter.
            createList();
        }
    }

    private void createList()
    {
        // groups and children are parallel lists: index i of each belongs to m_TubeLines[i], which
        // getGroupView relies on to pick the colours.
        List<HashMap<String, String>> groups = new ArrayList<HashMap<String, String>>();
        List<List<HashMap<String, String>>> children = new ArrayList<List<HashMap<String, String>>>();
        for (TubeLine line : m_TubeLines)
        {
            HashMap<String, String> group = new HashMap<String, String>();
            // Spaces pad the name inside its coloured background.
            group.put("Line", " " + line.getName() + " ");
            groups.add(group);

            List<HashMap<String, String>> trains = new ArrayList<HashMap<String, String>>();
            // Each line's group gets every Tube whose line name matches it, so a line with no
            // predictions gets an empty group.
            for (Tube t : m_TubeStop.getTubes())
            {
                if (!t.getLine().equals(line.getName()))
                    continue;
                HashMap<String, String> child = new HashMap<String, String>();
                child.put("Dest", t.getDestination());
                // Under 60 s reads Due Now, 60 to 119 s reads 1 min, and anything longer is whole
                // minutes; for example, 185 s gives 3 mins.
                child.put("Due", t.getDueTime() < 60 ? "Due Now" : t.getDueTime() / 60 + (t.getDueTime() < 120 ? " min" : " mins"));
                String l_times = "";
                // Times after the first form the "then" list, truncated to minutes. For example,
                // times of 120, 200 and 400 s give a due of 2 mins and "then 3, 6 mins".
                for (int i = 1; i < t.getTimes().size(); i++)
                    l_times += (i == 1 ? "then " : ", ") + t.getTimes().get(i) / 60;
                // A destination with a single train gets an empty cell rather than a bare "mins".
                child.put("Times", l_times.equals("") ? "" : l_times + " mins");
                trains.add(child);
            }
            children.add(trains);
        }

        m_ex_list.setAdapter(new SimpleExpandableListAdapter(this,
                groups, R.layout.single_tube_stop_group_row, new String[] { "Line" }, new int[] { R.id.single_tube_stop_tube_line },
                children, R.layout.single_tube_stop_child_row, new String[] { "Dest", "Due", "Times" },
                new int[] { R.id.single_tube_stop_tube_line_child_dest, R.id.single_tube_stop_tube_line_child_due_time,
                        R.id.single_tube_stop_tube_line_child_due_times })
        {
            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
            {
                // super builds the row from the Line key, and this override then recolours it for
                // its line.
                View v = super.getGroupView(groupPosition, isExpanded, convertView, parent);
                TubeLine line = m_TubeLines.get(groupPosition);
                // The background is mutated before recolouring, so setting its colour does not
                // change other rows that share the same drawable.
                TextView lineView = (TextView) v.findViewById(R.id.single_tube_stop_tube_line);
                ((GradientDrawable) lineView.getBackground().mutate()).setColor(Color.parseColor(line.getBackColor()));
                lineView.setTextColor(Color.parseColor(line.getForeColor()));
                ((ImageView) v.findViewById(R.id.single_tube_stop_graphic1)).setImageResource(
                        line.getName().equals("Overground") ? R.drawable.roundel_overground
                        : line.getName().equals("DLR") ? R.drawable.roundel_dlr : R.drawable.roundel_tube);
                return v;
            }
        });
        // Every line starts expanded, so all trains show without a tap.
        for (int i = 0; i < groups.size(); i++)
            m_ex_list.expandGroup(i);
    }
}
