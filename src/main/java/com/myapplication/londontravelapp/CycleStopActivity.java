package com.myapplication.londontravelapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Comparator;

public class CycleStopActivity extends Activity implements GoogleMap.OnCameraChangeListener,
                                                           GoogleMap.OnMarkerClickListener,
														   android.widget.AdapterView.OnItemClickListener {

	private GoogleMap m_map;
	private ArrayList<CycleStop> m_CycleStops;
	private ArrayList<MarkerOptions> m_Marker_list;
	private LatLng m_user_loc;
	private ListView m_listView;
	private RobsLatLng m_user_location;
	private int m_marker_click_row_pos;
	private static final int DISTANCE_FROM_CYCLE_STOP = 750;
	private CycleStopViewAdapter m_adapter;


	static final Comparator<CycleStop> CYCLE_STOP_COMPRATOR_LOCATION = new Comparator<CycleStop>()
	{
		@Override
		public int compare(CycleStop cs1, CycleStop cs2)
		{
			// Sorts ascending by distance from the user; equal distances give 0.
			return cs1.getDistanceFromUser()> cs2.getDistanceFromUser() ? 1:
				   cs1.getDistanceFromUser()< cs2.getDistanceFromUser() ? -1: 0;
		};
               
	};

        
        /**
         * 
         * 	class to set the details to each item in the list view
         *
         */
	private class CycleStopViewAdapter extends ArrayAdapter<CycleStop> implements android.widget.AdapterView.OnItemClickListener, android.view.View.OnClickListener
	{
		Context context;

		public CycleStopViewAdapter(Context pContext, ArrayList<CycleStop> values)
		{
			super(pContext, R.layout.cycle_stop_group_row, values);
			this.context = pContext;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new row is inflated on every call, so colours and highlight are set afresh for
			// each position.
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View rowView = inflater.inflate(R.layout.cycle_stop_group_row, parent, false);

			TextView cycleStationName = (TextView) rowView.findViewById(R.id.cycle_stop_station_name);
			TextView distanceFromUser = (TextView) rowView.findViewById(R.id.cycle_stop_station_distance);
			TextView numBikesLeft = (TextView) rowView.findViewById(R.id.cycle_stop_bikes_left);
			TextView numSlotsLeft = (TextView) rowView.findViewById(R.id.cycle_stop_slots_left);

			// Counts below 6 are coloured red, 6 to 9 orange and 10 or more green. Bikes and slots
			// use the same bands.
			int int_bikesLeft = m_CycleStops.get(position).getBikeAvailable();
			int int_slotsLeft = m_CycleStops.get(position).getSlotsAvailable();

			cycleStationName.setText(m_CycleStops.get(position).getName());
			// The distance is treated as metres. 1234 becomes 12.34 tenths of a km, rounds to 12
			// and shows as "1.2km away".
			double dist = Math.round((m_CycleStops.get(position).getDistanceFromUser()*0.001)*10);
			distanceFromUser.setText(dist/10 + "km away");
			numBikesLeft.setText("" + int_bikesLeft);
			numSlotsLeft.setText("" + int_slotsLeft);

			// These casts require the bike and slot views in cycle_stop_group_row to have
			// GradientDrawable backgrounds.
			// mutate() gives each badge its own drawable, so colouring it does not recolour the other badges.
			GradientDrawable bike_data_widget_background = (GradientDrawable) numBikesLeft.getBackground().mutate();
			GradientDrawable slot_data_widget_background = (GradientDrawable) numSlotsLeft.getBackground().mutate();


			// check number of bikes and slots
			if (int_bikesLeft < 6)     // red
			{

				bike_data_widget_background.setColor(Color.parseColor("#FF3333"));
				numBikesLeft.setTextColor(Color.WHITE);
			}
			else if(int_bikesLeft < 10)    // orange
			{
				bike_data_widget_background.setColor(Color.parseColor("#FFDE00"));
				numBikesLeft.setTextColor(Color.BLACK);
			}
			else
			{

				bike_data_widget_background.setColor(Color.parseColor("#20BF42"));
				numBikesLeft.setTextColor(Color.BLACK);

			}

			if (int_slotsLeft < 6)   // red
			{
				slot_data_widget_background.setColor(Color.parseColor("#FF3333"));
				numSlotsLeft.setTextColor(Color.WHITE);
			}
			else if(int_slotsLeft < 10)   // orange
			{
				slot_data_widget_background.setColor(Color.parseColor("#FFDE00"));
				numSlotsLeft.setTextColor(Color.BLACK);
			}
			else   // green
			{

				slot_data_widget_background.setColor(Color.parseColor("#20BF42"));
				numSlotsLeft.setTextColor(Color.BLACK);
			}
                        
                        // highlight the selected row
			if( m_marker_click_row_pos == position)
			{
				// Only the selected row gets the fade; the initial -1 matches no row.
				rowView.setBackgroundResource(R.animator.bg_fade_in);

				TransitionDrawable drawable = (TransitionDrawable) rowView.getBackground();
				drawable.startTransition(800);
			}

			return rowView;

		}

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int groupPosition,
				long id) {

			Toast.makeText(context, "Group" + groupPosition, Toast.LENGTH_SHORT).show();


		}

		@Override
		public void onClick(View v) {

		}

		public void resetList() {

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cycle_stops_activity);

		// -1 means no stop is selected; getView and onMarkerClick rely on it.
		m_marker_click_row_pos = -1;			//init value

		// get serialiseable objects from previous activity
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			// Both extras are required. Without them, m_CycleStops and m_user_location stay null,
			// and addCycleStopMarkers and the location lookup below throw NullPointerException.
			m_CycleStops = (ArrayList<CycleStop>) bundle.getSerializable("cycle_Stops");
			m_user_location = (RobsLatLng) bundle.getSerializable("robslonglat");
		}


		m_listView = (ListView) findViewById(R.id.cycle_stops_listView);   // get list view from layout
		m_listView.setOnItemClickListener(this);

		m_adapter = new CycleStopViewAdapter(this, m_CycleStops);
		m_listView.setAdapter(m_adapter);

		m_map = ((MapFragment) getFragmentManager().findFragmentById(R.id.cycle_stops_map)).getMap();   // get the g services map
		m_user_loc = new LatLng(m_user_location.getLat(), m_user_location.getLong());    //create a latLng object of user position

		m_map.setMyLocationEnabled(true);    // show blue icon on user lication
		m_map.addMarker(new MarkerOptions().position(m_user_loc));       // marker at user location
		m_map.moveCamera(CameraUpdateFactory.newLatLngZoom(m_user_loc, 14));   // move to that location and zoom in

		m_map.setOnMarkerClickListener(this);   // add on marekr click listener to g maps
		m_map.setOnCameraChangeListener(this);   // add camera change listener on map

		// This builds m_Marker_list in the same order as m_CycleStops, so a list position also
		// indexes its marker. It must run before any row click.
		addCycleStopMarkers();  // method to add cyle hire stops to map

                // start google analytics
		Tracker t = ((AnalyticsTracker) getApplication()).getTracker(AnalyticsTracker.TrackerName.APP_TRACKER);

		t.send(new HitBuilders.AppViewBuilder().build());

	}


	@Override
        // start google analytics	
	public void onStart()
	{
		super.onStart();

		// This is paired with reportActivityStop in onStop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}


	// stop the analytics tracker 
	@Override
	protected void onStop()
	{
		super.onStop();

		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}


	// not used
	@Override
	public void onCameraChange(CameraPosition arg0) {   
			

	}


	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {

		m_marker_click_row_pos = position;    // change row position

		m_map.animateCamera(CameraUpdateFactory.newLatLngZoom(m_Marker_list.get(position).getPosition(), 15));   

		// Setting the adapter again rebinds every row, so the highlight moves to the new position.
		m_listView.setAdapter(m_adapter);              //update list
                v.setBackgroundResource(R.animator.bg_fade_in);    // change background to fade in 

		TransitionDrawable drawable = (TransitionDrawable) v.getBackground();
		drawable.startTransition(800);   // set time to fade in

	}

	
        /**
         *  handle a click on a map marker
         */
        @Override
	public boolean onMarkerClick(Marker marker) {
		// Kept to tell whether the selection changed.
		int temp_marker_pos = m_marker_click_row_pos; 

		for(int i=0; i < m_CycleStops.size(); i++)               // find out witch list item needs to be changed 
		{
			// Stops are matched by name against the marker title, and with duplicate names the
			// last one wins. A marker with no matching name, such as the user-location marker,
			// keeps the previous selection.
			if(m_CycleStops.get(i).getName().equals(marker.getTitle()) == true)   // upate the row position so an item list can update teh view
			{
				m_marker_click_row_pos = i;
			}
		}

		// zoom map to maker, unless no stop has been selected yet
		if(m_marker_click_row_pos >= 0)
		{
			m_map.animateCamera(CameraUpdateFactory.newLatLngZoom(m_CycleStops.get(m_marker_click_row_pos).getLatLng().toLatLng(), 15));
		}
		marker.showInfoWindow();  // find and show info about this marke, will centre info window

		if(temp_marker_pos != m_marker_click_row_pos)   // selected row has changed
		{   	
			m_listView.setAdapter(m_adapter);    // update list

			// Posted so it runs after the list has taken the new adapter, when the visible
			// positions are current.
			m_listView.post(new Runnable() {
				@Override

				public void run() {

					// Scrolls only when the row is at or beyond the first or last visible
					// position.
					if(m_listView.getFirstVisiblePosition() >= m_marker_click_row_pos || m_listView.getLastVisiblePosition() <= m_marker_click_row_pos)
					{    
						m_listView.smoothScrollToPosition(m_marker_click_row_pos);         // focus on correct location in the view, locating that row item
					}   
				}
			});
		}

		// Returning true consumes the click, so the map skips its default marker behaviour; the
		// info window is shown explicitly above.
		return true;
	}


	// add cycle hire stop markers to the map
	public void addCycleStopMarkers()
	{
		m_Marker_list = new ArrayList<MarkerOptions>();

		MarkerOptions l_Cycle_Stop_Marker;

		for(int i=0; i<m_CycleStops.size(); i++)
		{

			RobsLatLng l_ll = m_CycleStops.get(i).getLatLng();   // get reference point in latLng
			LatLng l_stop_location = new LatLng(l_ll.getLat(), l_ll.getLong());  // create a latlng of reference point

			l_Cycle_Stop_Marker = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.cycle_hire_pushpin_icon)).position(l_stop_location).title(m_CycleStops.get(i).getName()); // create a marker with icon

			m_Marker_list.add(l_Cycle_Stop_Marker);

			m_map.addMarker(l_Cycle_Stop_Marker);  // add marker to g maps

		}

	}

}
