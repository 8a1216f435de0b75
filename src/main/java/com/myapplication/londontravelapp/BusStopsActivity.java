/*
 * Shows nearby bus stops and buses from a BusTFLInfo passed in the launching intent, as a two-tab
 * expandable list beside a map of stop markers. createList builds the adapter for whichever tab
 * m_Tab_No names, and tab changes call it again. Marker clicks and group expansion on the Bus
 * Stops tab set m_map_change_from_marker, so the camera move that follows is not taken for a pan.
 * A plain pan stores the new map centre in the info object. The refresh menu item runs GetTflData,
 * which rebuilds the list and markers and then re-expands m_group_pos.
 */
package com.myapplication.londontravelapp;

import android.app.Activity;
import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TabHost;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class BusStopsActivity extends ExpandableListActivity implements TabHost.OnTabChangeListener,
GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraChangeListener 
{
	/**
	 * Index of the current tab: 0 is Bus Stops and 1 is Buses. It stays 0 until the first tab
	 * change, and it decides which builders createList uses and whether onGroupExpand sets the
	 * marker flag.
	 */
	private int m_Tab_No;
	private TabHost m_Tab;

	private ExpandableListView m_ex_list;
	/**
	 * Distinct bus number and destination pairs for the Buses tab, filled by createBusesGroupList.
	 * createBusesChildList reads the list by the same index, so the group list must be built
	 * first; the adapter's constructor arguments are evaluated left to right, which ensures this.
	 */
	private List<Bus> m_Buses = new ArrayList<Bus>();
	private BusTFLInfo m_TFL_Bus_info;
	private GoogleMap map;
	/**
	 * Current search centre. It starts at the info object's location and is replaced by the camera
	 * target after a plain pan.
	 */
	private LatLng u_location;
	private MarkerOptions m_Bus_Stop_Marker;
	private String m_Selected_bus_from_main_Screen;
	/**
	 * Group to re-expand after a refresh, or -1 for none. It is set when a group expands and reset
	 * to -1 by any camera change after start-up.
	 */
	private int m_group_pos = -1;
	/**
	 * Last zoom seen, so onCameraChange can tell a zoom apart from a pan.
	 */
	private float m_Map_Zoom_Level = -1;
	/**
	 * True only while onCreate sets up the map, so camera callbacks during setup neither reset
	 * m_group_pos nor move the search centre.
	 */
	private boolean m_initial_map_change = true;
	/**
	 * Set by a marker click, or by a group expanding on the Bus Stops tab. The final else branch
	 * of onCameraChange clears it, so it guards only the next qualifying camera change.
	 */
	private boolean m_map_change_from_marker = false;

	private ProgressDialog m_pdialog;

	/**
	 * Sorts the Buses tab by the compareTo of the bus numbers. Equal numbers keep their order
	 * because Collections.sort is stable.
	 */
	static final Comparator<Bus> BUS_NUMBER_ORDER = new Comparator<Bus>() {
		@Override
		public int compare(Bus elem1, Bus elem2) {

			return elem1.getBusNo().compareTo(elem2.getBusNo());
		}	
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		
		// The extras are read before super.onCreate. Setup below uses m_TFL_Bus_info without a
		// null check, so callers must supply "tfl_info_obj"; "bus_selected" is optional.
		Bundle b = getIntent().getExtras();
		if(b != null)
		{ 
			m_TFL_Bus_info = (BusTFLInfo)b.getSerializable("tfl_info_obj");
			m_Selected_bus_from_main_Screen = (String)b.getSerializable("bus_selected");
			
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_stops_activity);
		m_Tab=(TabHost)findViewById(R.id.mainTabHost);
		m_Tab.setup();
		m_Tab.setOnTabChangedListener(this);

		TabHost.TabSpec tspec=m_Tab.newTabSpec("tag1");
		tspec.setContent(R.id.BusStopsTab); 
		tspec.setIndicator("Bus Stops");
		m_Tab.addTab(tspec);


		tspec=m_Tab.newTabSpec("tag2");
		tspec.setContent(R.id.BusesTab); 
		tspec.setIndicator("Buses");
		m_Tab.addTab(tspec);

		// m_Tab_No is still 0 here, so the Bus Stops adapter is built first. Group i is therefore
		// stop i, which the search below relies on.
		createList();
		m_ex_list = getExpandableListView();		

		// The main screen's choice is matched against stop IDs, not indicators. expandGroup also
		// fires onGroupExpand, which sets m_group_pos.
		if (m_Selected_bus_from_main_Screen != null)
		{
			// Expand and select the stop chosen on the main screen
			for (int i=0; i < m_TFL_Bus_info.getBusStops().size(); i++)
			{
				String l_stop = m_TFL_Bus_info.getBusStops().get(i).getID();
				System.out.println("Position:" + i + "--- " + l_stop + "-" + m_Selected_bus_from_main_Screen);
				if (l_stop.equals(m_Selected_bus_from_main_Screen))
				{
					System.out.println("Position:" + i);
					m_ex_list.expandGroup(i);
					m_ex_list.setSelectedGroup(i);
					m_group_pos = i;
					break;
				}
			}
		}
		m_pdialog = new ProgressDialog(this);
		m_pdialog.setCancelable(true);
		m_pdialog.setMessage("Refreshing Buses");
		map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
		// The user marker and the first camera position come from the location stored in the info
		// object.
		u_location = new LatLng(m_TFL_Bus_info.m_LongLat.getLat(),m_TFL_Bus_info.m_LongLat.getLong()); 
		map.setMyLocationEnabled(true);
		map.addMarker(new MarkerOptions().position(u_location));
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(u_location, 15));
		map.setOnMarkerClickListener(this);
		map.setOnCameraChangeListener(this);
		// Baseline zoom, so onCameraChange can detect a later zoom.
		m_Map_Zoom_Level = map.getCameraPosition().zoom;
		createBusStopMarkers();
		// Setup is over, so later camera changes count as user moves.
		m_initial_map_change = false;
		
		// Get tracker.
		Tracker t = ((AnalyticsTracker)this.getApplication()).getTracker(
				AnalyticsTracker.TrackerName.APP_TRACKER);

		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
		
		

	}

	@Override
	public void onStart() {
		super.onStart();
		// Send an app open hit.  
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Send an app close hit.
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
}	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) 
		{
		case R.id.action_refresh:
		{
			// The dialog stays up until GetTflData's onPostExecute dismisses it.
			m_pdialog.show();
			new GetTflData().execute();
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) 
	{

		// Returning false below lets the map carry out its default marker behaviour, which can
		// move the camera. This flag keeps that move from being handled as a pan.
		m_map_change_from_marker = true;

		// Marker titles are stop-point indicators, set in createBusStopMarkers. There is no break,
		// so every stop with the same indicator is expanded, and the last one ends up selected.
		for (int i=0; i < m_TFL_Bus_info.getBusStops().size(); i ++)
		{
			String l_stop = m_TFL_Bus_info.getBusStops().get(i).getStopPointIndicator();
			if (l_stop.equals(marker.getTitle()))
			{
				// Group index i matches stop index i only on the Bus Stops tab, so that tab is shown
				// first.
				m_Tab.setCurrentTab(0);
				try
				{
				
					m_ex_list.expandGroup(i);
					m_ex_list.setSelectedGroup(i);
				}
				catch(IndexOutOfBoundsException e)
				{
					e.printStackTrace();
				}
			}

		}
		return false;
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) 
	{
		// Any camera move after start-up forgets the expanded group, so the next refresh will not
		// re-expand it.
		if (m_initial_map_change == false)
			m_group_pos = -1; 

		boolean l_Zoomed_In_Out = false;
		boolean l_Location_Changed = false;
		float l_dist = 0;
		if (m_Map_Zoom_Level != map.getCameraPosition().zoom)	
		{
			l_Zoomed_In_Out = true;
			m_Map_Zoom_Level = map.getCameraPosition().zoom;
		}
		if (!u_location.equals(cameraPosition.target))
		{
			l_Location_Changed = true;
		}
		RobsLatLng rl = new RobsLatLng();
		// Distance, as computed by distFrom, between the stored centre and the new camera target.
		// A zoom whose target is under 20 from the centre is ignored outright, and the marker flag
		// stays set.
		l_dist = rl.distFrom(u_location.latitude, u_location.longitude, 
				cameraPosition.target.latitude, cameraPosition.target.longitude);
		if (l_Zoomed_In_Out && l_dist < 20)
		{
			return;
		}
		// Only a user pan gets here: setup finished, no marker or group expansion pending, target
		// moved, zoom unchanged. The new centre goes into the info object for the next fetch.
		if (!m_initial_map_change && !m_map_change_from_marker && l_Location_Changed && !l_Zoomed_In_Out)
		{

			u_location = cameraPosition.target;
			RobsLatLng l_new_position = new  RobsLatLng(u_location.latitude,u_location.longitude);
			m_TFL_Bus_info.setLongLat(l_new_position);
			if (m_initial_map_change == true)
				new GetTflData().execute();
		}
		else if (l_Zoomed_In_Out && !l_Location_Changed)
			
			return;
		else
		{
			// Any other move, such as one caused by a marker click or group expansion, uses up the
			// marker flag.
			m_map_change_from_marker = false;
		}

	}

	@Override
	public void onTabChanged(String tabId)
	{
		// The adapter is rebuilt for the new tab, so expansion state from the old tab is lost.
		m_Tab_No=m_Tab.getCurrentTab();
		createList();
	}

	/**
	 * A single inflated marker view is reused. Only its text changes per stop, and it is rendered
	 * to a fresh bitmap each time, so every marker keeps its own image. The title holds the
	 * indicator that onMarkerClick matches on.
	 */
	public void createBusStopMarkers()
	{
		
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View marker = inflater.inflate(R.layout.bus_stop_marker, null);
		TextView numTxt = (TextView) marker.findViewById(R.id.bus_stop_marker);
		GradientDrawable gd = (GradientDrawable) numTxt.getBackground();
		gd.setColor(Color.RED);

		for(int i = 0 ; i < m_TFL_Bus_info.getBusStops().size() ; i++)
		{
			RobsLatLng l_ll = m_TFL_Bus_info.getBusStops().get(i).getLongLat(); 
			LatLng l_stop_location = new LatLng(l_ll.getLat(),l_ll.getLong());
			numTxt.setText(" "+ m_TFL_Bus_info.getBusStops().get(i).getStopPointIndicator() + " ");

			m_Bus_Stop_Marker = new MarkerOptions()
			.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(this, marker)))
			.position(l_stop_location)
			.anchor(1, 1)
			.title(m_TFL_Bus_info.getBusStops().get(i).getStopPointIndicator());
			map.addMarker(m_Bus_Stop_Marker);
		}

	}
	/**
	 * Lays the view out at screen size, then draws it into a bitmap of its measured size. The
	 * context must be an Activity because of the cast.
	 */
	public static Bitmap createDrawableFromView(Context context, View view)
	{
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}
	/**
	 * One map per stop, in getBusStops order. The keys must match the from-array in createList's
	 * Bus Stops adapter.
	 */
	private List createBusStopGroupList() 
	{

		ArrayList result = new ArrayList();

		for( int i=0 ;i<m_TFL_Bus_info.getBusStops().size() ;i++) 
		{
			HashMap m = new HashMap();
			m.put( "Bus Code" , " "+m_TFL_Bus_info.getBusStops().get(i).getStopPointIndicator()+" " );
			m.put( "Bus Stop" , m_TFL_Bus_info.getBusStops().get(i).getName());
			m.put( "Bus Dest" , "towards "+m_TFL_Bus_info.getBusStops().get(i).getTowards());
			m.put( "Bus Dist" , m_TFL_Bus_info.getBusStops().get(i).getRoundedDistance()+"m away");
			result.add( m );
		}
		return result;
	}

	/**
	 * Keeps one entry per bus number and destination. The first bus is added while the list is
	 * empty, then found as a duplicate of itself. For example, (21, A), (21, A), (21, B) becomes
	 * (21, A), (21, B), which is then sorted by number.
	 */
	private List createBusesGroupList() 
	{

		m_Buses.clear();
		for( int i=0 ;i<m_TFL_Bus_info.getBuses().size() ;i++) 
		{
			if(m_Buses.isEmpty())
				m_Buses.add(m_TFL_Bus_info.getBuses().get(i));
			boolean dupe = false;
			for(int j = 0 ; j < m_Buses.size() ; j++)
			{
				if(m_TFL_Bus_info.getBuses().get(i).getBusNo().equals(m_Buses.get(j).getBusNo()) && 
						m_TFL_Bus_info.getBuses().get(i).getDest().equals( m_Buses.get(j).getDest()))
				{
					dupe = true;
				}
			}
			if(!dupe)
				m_Buses.add(m_TFL_Bus_info.getBuses().get(i));
		}

		Collections.sort(m_Buses, BUS_NUMBER_ORDER);

		ArrayList result = new ArrayList();

		for( int i=0 ;i<m_Buses.size() ;i++)
		{
			HashMap m = new HashMap();

			m.put( "Bus" , m_Buses.get(i).getBusNo());
			m.put( "Bus Dest" , "Destination: "+m_Buses.get(i).getDest());
			result.add( m );
		}
		return result;
	}

	/**
	 * For each stop, arrivals with the same bus number, whatever the destination, are merged into
	 * the first Bus object with that number. That object collects every due time in arrival-array
	 * order, and each merged group becomes one child row.
	 */
	private List createBusStopChildList() 
	{
		ArrayList result = new ArrayList();

		for( int i=0 ;i<m_TFL_Bus_info.getBusStops().size() ;i++) 
		{
			ArrayList secList = new ArrayList();
			/* One group per stop; under each stop one line per bus number
			   with all its due times combined, e.g.
			   Station A
			        Bus 21 => Due Now, 4, 6, 9, 15 mins
			        Bus 19 => Due Now, 2, 7, 12 mins */
			ArrayList<Bus> l_temp_bus_array = new ArrayList<Bus>();
			for(int n=0 ;n<m_TFL_Bus_info.getBusStops().get(i).getBusesArray().size() ;n++)
			{
				Bus b = m_TFL_Bus_info.getBusStops().get(i).getBusesArray().get(n);
				// Due-time lists are cleared before merging, so rebuilding on a tab change or
				// refresh does not pile up times from earlier builds.
				b.clearDueTimes();
				if((l_temp_bus_array.size()) != 0)
				{


					boolean l_found_bus = false;
					int l_array_number = -1;
					for(int p=0;p<l_temp_bus_array.size();p++)
					{
						l_found_bus = false;
						if(l_temp_bus_array.get(p).getBusNo().equals(b.getBusNo()))
						{
							l_found_bus = true;
							l_array_number = p;
							break;

						}
					}

					if(l_found_bus)
					{
						l_temp_bus_array.get(l_array_number).addDueTime(b.getDueTime());
					}
					else
					{
						l_temp_bus_array.add(b); 
						b.addDueTime(b.getDueTime()); 
					}
				}

				else
				{
					l_temp_bus_array.add(b);
					b.addDueTime(b.getDueTime());
				}
			}

			
			for(int q=0;q<l_temp_bus_array.size();q++)
			{

				HashMap child = new HashMap();

				String l_times = "and ";				
				String l_first_bus;
				// First due time: 0 gives "Due Now - RUNNN!!", 1 gives "1 min", and any other
				// value gives "N mins".
				if(l_temp_bus_array.get(q).getDueTimes().get(0) == 0)
					l_first_bus = "Due Now - RUNNN!!";
				else if (l_temp_bus_array.get(q).getDueTimes().get(0)==1)
					l_first_bus = l_temp_bus_array.get(q).getDueTimes().get(0)+" min";
				else
					l_first_bus = l_temp_bus_array.get(q).getDueTimes().get(0)+" mins";
				
				child.put( "First" , l_first_bus );
				child.put( "Bus" , l_temp_bus_array.get(q).getBusNo());
				// The remaining times are joined, with " mins" after the last one. For example,
				// [0, 4, 6] gives First "Due Now - RUNNN!!" and Times "and 4, 6 mins". A single
				// time replaces Times with the fixed no-other-buses text.
				for(int r=1;r<l_temp_bus_array.get(q).getDueTimes().size();r++)
				{
					if(r+1 == l_temp_bus_array.get(q).getDueTimes().size())
						l_times=l_times+l_temp_bus_array.get(q).getDueTimes().get(r)+" mins";
					else
						l_times=l_times+l_temp_bus_array.get(q).getDueTimes().get(r)+", ";

				}
				if(l_temp_bus_array.get(q).getDueTimes().size() == 1)
					l_times = "No other buses within 30 mins";
				child.put( "Times" ,l_times);
				child.put( "Dest" , "Destination: "+l_temp_bus_array.get(q).getDest());
				secList.add(child );
			}

			result.add( secList );
		}

		return result;
	}


	/**
	 * For each entry in m_Buses, every stop's arrivals are scanned for the same number and
	 * destination. Each match becomes a child row with the stop indicator and its due time.
	 */
	private List createBusesChildList() 
	{

		ArrayList result = new ArrayList();

		for( int i=0 ;i<m_Buses.size() ;i++) 
		{
			ArrayList secList = new ArrayList();

			for(int j = 0 ; j < m_TFL_Bus_info.getBusStops().size(); j++)
			{   
				for(int n = 0 ; n < m_TFL_Bus_info.getBusStops().get(j).getBusesArray().size() ; n++)
				{   
					HashMap child = new HashMap();
					Bus b = m_TFL_Bus_info.getBusStops().get(j).getBusesArray().get(n);
					Bus b2 = m_Buses.get(i);
					BusStop bs = m_TFL_Bus_info.getBusStops().get(j);
					if(b.getBusNo().equals(b2.getBusNo()) && b.getDest().equals(b2.getDest()))
					{
						child.put( "Stop" , " "+bs.getStopPointIndicator()+" " );
						child.put( "Time" , b.getDueTime()+" mins");
						secList.add( child );
					}
				}
			}

			result.add( secList );
		}





		return result;
	}

	public void onContentChanged() {
		super.onContentChanged();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		System.out.println("Inside onChildClick at groupPosition = " + groupPosition +
				" Child clicked at position " + childPosition);

		return true;
	}

	@Override
	public void onGroupExpand(int groupPosition)
	{
		try {
			// Remembered so a refresh can re-expand this group.
			m_group_pos = groupPosition;
			// On the Bus Stops tab, expansion sets the marker flag so the next camera change is
			// not taken for a pan.
			if(m_Tab_No == 0)//Bus Stops tab
				m_map_change_from_marker = true;
			System.out.println("Group expanding Listener => groupPosition = "+groupPosition);
		}

		catch (Exception e) 
		{   
			System.out.println(" groupPosition Errrr +++ "+e.getMessage());  

		}

	}

	//method to handle GroupCollapse Event
	public void onGroupCollapse(int groupPosition) {
		System.out.println("Group collapsed "+groupPosition);

	}


	public void createList()
	{
		// Any exception from the builders is printed and swallowed, which leaves the previous
		// adapter in place.
		try {
			SimpleExpandableListAdapter expListAdapter;
			if(m_Tab_No == 0)//Bus Stops tab
			{
				// Keys and view IDs pair up by position. The keys must match those put by the
				// matching builder methods.
				expListAdapter = new SimpleExpandableListAdapter(
						this, 
						createBusStopGroupList(),              // Creating group List.
						R.layout.bus_stop_group_row,             // Group item layout XML.
						new String[] { "Bus Code" , "Bus Stop" , "Bus Dest", "Bus Dist" }   // the key of group item.
						,new int[] { R.id.bus_stop ,R.id.bus_stop_name , R.id.sub_row_1, R.id.sub_row_2},// ID of each group item.-Data under the key goes into this TextView.
						createBusStopChildList(),              // childData describes second-level entries.
						R.layout.bus_stop_child_row,             // Layout for sub-level entries(second level).
						new String[] {  "Bus" , "First" ,  "Times" ,"Dest" }      // Keys in childData maps to display.
						,new int[] { R.id.grp_child_Bus_No ,R.id.grp_child_Bus_First_Due , R.id.grp_child_Bus_Times, R.id.grp_child_Bus_Dest} 
				);
				setListAdapter( expListAdapter );       // setting the adapter in the list.
			}
			else if(m_Tab_No == 1)
			{
				expListAdapter = new SimpleExpandableListAdapter(
						this, 
						createBusesGroupList(),              // Creating group List.
						R.layout.buses_group_row,             // Group item layout XML.
						new String[] { "Bus", "Bus Dest" },   // the key of group item.
						new int[] { R.id.bus_no ,R.id.bus_dest },
						createBusesChildList(),              // childData describes second-level entries.
						R.layout.bus_child_row,             // Layout for sub-level entries(second level).
						new String[] { "Stop" , "Time" }      // Keys in childData maps to display.
						,new int[] { R.id.bus_stop , R.id.grp_child} 
				);
				setListAdapter( expListAdapter );       // setting the adapter in the list.
			}
		}	
		catch (Exception e) {    System.out.println("Errrr +++ "+e.getMessage());}

	}
	private class GetTflData extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) 
		{
			// getTflData runs off the UI thread.
			m_TFL_Bus_info.getTflData();
			return null;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Void result) {
			// Polls getReady until it is true before the fetched data is used.
			while (m_TFL_Bus_info.getReady() == false)
			;
			Log.i("FINISHED", "");
			// setBusStops runs before the list and markers are rebuilt from it. map.clear also
			// removes the location marker, so it is added again at the info object's location,
			// which may be a panned centre.
			m_TFL_Bus_info.setBusStops();
			createList();	
			map.clear();
			createBusStopMarkers();
			map.addMarker(new MarkerOptions()
			.position(new LatLng(m_TFL_Bus_info.getLongLat().getLat(),m_TFL_Bus_info.getLongLat().getLong())));

			m_pdialog.dismiss();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(BusStopsActivity.this, "Times Updated", Toast.LENGTH_SHORT).show();  
				}
			});
			// Cleared again, so later pans still change the search location.
			m_initial_map_change = false;
			// Re-expands the group open before the refresh unless a camera change reset it. The
			// catch covers a refresh that returned fewer stops.
			if(m_group_pos >= 0)
			{
				try
				{

					m_ex_list.setSelectedGroup(m_group_pos);
					m_ex_list.expandGroup(m_group_pos);
				}
				catch(IndexOutOfBoundsException e)
				{
					e.printStackTrace();
				}
			}


		}

	}


}
