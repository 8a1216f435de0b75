/*
 * Binds to the UserLocation service and takes the user's position once the connection is made. Bus
 * and cycle data are then loaded on a worker thread: GetTflData builds a BusTFLInfo around the
 * location and fetches its data, then reads the cycle hire feed, parses it with parseCycleStops
 * and sorts the docks by distance. The layout is set only in showCards, after onPostExecute has
 * turned the bus data into stops, so the cards and the stop list exist only once the data is
 * ready. Taps hand the shared fields to the bus, tube and cycle screens as intent extras.
 */
package com.myapplication.londontravelapp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The start screen: finds the user through the UserLocation service, then loads the nearby bus stops and cycle
 * docks and shows a card for buses, tube and cycles.
 */
public class MainActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    /**
     * Fetched whole by HTMLReader and parsed by parseCycleStops on the background thread.
     */
    private static final String CYCLE_HIRE_URL = "http://www.tfl.gov.uk/tfl/syndication/feeds/cycle-hire/livecyclehireupdates.xml";

    /**
     * Set by the service callback. The two fields below are filled by the background task and read
     * by showCards and the click handlers.
     */
    private RobsLatLng m_user_location;
    private BusTFLInfo m_TFL_Bus_info;
    private ArrayList<CycleStop> m_CycleStops;

    /**
     * The location is read once on connect. If the service returns null, a toast is shown and
     * nothing is loaded, so the screen gets no content view.
     */
    private ServiceConnection m_Connection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            m_user_location = ((UserLocation.LocalBinder) service).getService().getLocation();
            if (m_user_location == null)
            {
                Toast.makeText(MainActivity.this, "Your location could not be found", Toast.LENGTH_LONG).show();
                return;
            }
            // Loading starts only once a location exists, because BusTFLInfo and the dock
            // distances need it.
            new GetTflData().execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // BIND_AUTO_CREATE starts the service if it is not running. The binding is released in
        // onDestroy.
        bindService(new Intent(this, UserLocation.class), m_Connection, Context.BIND_AUTO_CREATE);

        // Sends one screen-view hit each time the activity is created, through the application's
        // shared tracker.
        Tracker t = ((AnalyticsTracker) getApplication()).getTracker(AnalyticsTracker.TrackerName.APP_TRACKER);
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    protected void onDestroy()
    {
        unbindService(m_Connection);
        super.onDestroy();
    }

    private class GetTflData extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            // Runs on the worker thread. getTflData does the network fetch, while turning the data
            // into stops waits for onPostExecute.
            m_TFL_Bus_info = new BusTFLInfo(m_user_location);
            m_TFL_Bus_info.getTflData();

            // HTMLReader returns lines, and joining them with newlines rebuilds the document for
            // the pull parser. A failed read gives an empty or partial list, and so fewer docks.
            m_CycleStops = parseCycleStops(TextUtils.join("\n", new HTMLReader(CYCLE_HIRE_URL).readHtml()));
            // Each dock gets its distance from the user before the sort, so CycleStopActivity's
            // location comparator has distances to order by.
            for (CycleStop cs : m_CycleStops)
                cs.setDistanceFromuser(m_user_location);
            Collections.sort(m_CycleStops, CycleStopActivity.CYCLE_STOP_COMPRATOR_LOCATION);
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // setBusStops must run before showCards, which reads getBusStops for the list and the
            // count.
            m_TFL_Bus_info.setBusStops();
            showCards();
        }
    }

    /**
     * Sets the layout, fills the list with each stop's getAll text, and shows both counts through
     * the no_of_stops format string. For example, six stops give the format filled with 6 and "bus
     * stops".
     */
    private void showCards()
    {
        setContentView(R.layout.activity_main);

        ArrayList<String> stops = new ArrayList<String>();
        for (BusStop bs : m_TFL_Bus_info.getBusStops())
            stops.add(bs.getAll());
        ((TextView) findViewById(R.id.activity_main_no_of_bus_stops)).setText(getString(R.string.no_of_stops, stops.size(), "bus stops"));
        ListView busStopList = (ListView) findViewById(R.id.Main_Activity_BusStopList);
        busStopList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, stops));
        // List positions match indexes in getBusStops, which onItemClick relies on.
        busStopList.setOnItemClickListener(this);

        ((TextView) findViewById(R.id.main_activity_no_of_cycle_stops)).setText(getString(R.string.no_of_stops, m_CycleStops.size(), "cycle docks"));

        findViewById(R.id.bus_card).setOnClickListener(this);
        findViewById(R.id.tube_card).setOnClickListener(this);
        findViewById(R.id.cycle_card).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        Intent intent;
        // Any view other than the bus and tube cards falls to the default branch and opens the
        // cycle screen.
        switch (v.getId())
        {
            case R.id.bus_card:
                intent = new Intent(this, BusStopsActivity.class);
                // The extra key strings must match the ones the target activities read.
                intent.putExtra("tfl_info_obj", m_TFL_Bus_info);
                break;
            case R.id.tube_card:
                intent = new Intent(this, TubeStopActivity.class);
                intent.putExtra("robslonglat", m_user_location);
                break;
            default:
                intent = new Intent(this, CycleStopActivity.class);
                // The sorted dock list and the user location travel as Serializable extras.
                intent.putExtra("cycle_Stops", m_CycleStops);
                intent.putExtra("robslonglat", m_user_location);
                break;
        }
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Intent intent = new Intent(this, BusStopsActivity.class);
        intent.putExtra("tfl_info_obj", m_TFL_Bus_info);
        // position indexes the same list the adapter was built from, so the tapped row's ID names
        // the stop to open.
        intent.putExtra("bus_selected", m_TFL_Bus_info.getBusStops().get(position).getID());
        startActivity(intent);
    }

    /**
     * Reads the cycle hire feed's station elements into CycleStops. A feed that can't be parsed gives the docks
     * read before the error.
     */
    static ArrayList<CycleStop> parseCycleStops(String xml)
    {
        // These hold the current station's values. They are not reset between stations, so a
        // station that lacks an element keeps the previous station's value for it.
        ArrayList<CycleStop> stops = new ArrayList<CycleStop>();
        String text = "", name = "", terminalName = "";
        int id = 0, bikes = 0, slots = 0;
        float lat = 0, lng = 0;
        boolean locked = false;
        try
        {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                // Trimmed text is kept until the next end tag, which takes it as that element's
                // value.
                if (eventType == XmlPullParser.TEXT)
                    text = parser.getText().trim();
                else if (eventType == XmlPullParser.END_TAG)
                {
                    String tagname = parser.getName();
                    // Each field's end tag stores the text read just before it. For example,
                    // <nbBikes>7</nbBikes> sets bikes to 7, and the station end tag then builds a
                    // CycleStop from all the stored values.
                    if (tagname.equals("id"))
                        id = Integer.parseInt(text);
                    else if (tagname.equals("name"))
                        name = text;
                    else if (tagname.equals("terminalName"))
                        terminalName = text;
                    else if (tagname.equals("lat"))
                        lat = Float.parseFloat(text);
                    else if (tagname.equals("long"))
                        lng = Float.parseFloat(text);
                    else if (tagname.equals("locked"))
                        locked = Boolean.parseBoolean(text);
                    else if (tagname.equals("nbBikes"))
                        bikes = Integer.parseInt(text);
                    else if (tagname.equals("nbEmptyDocks"))
                        slots = Integer.parseInt(text);
                    else if (tagname.equals("station"))
                        stops.add(new CycleStop(id, name, terminalName, new RobsLatLng(lat, lng), locked, bikes, slots));
                }
                // Advances to the next event; the loop ends at END_DOCUMENT.
                eventType = parser.next();
            }
        }
        catch (XmlPullParserException e)
        {
            // On a parse error the docks already added are still returned.
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return stops;
    }
}
