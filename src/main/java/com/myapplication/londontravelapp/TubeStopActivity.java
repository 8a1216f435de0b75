/*
 * Shows tube stations near a location on a map and in a list, and opens a single-station screen
 * when one is picked. Stations come from TFLTubeDatabase for the location passed in the starting
 * intent. addTubeStopMarkers computes each station's distance, keeps those under
 * DISTANCE_FROM_TUBE in m_TubeStops_copy and draws a labelled marker for each. createListView then
 * binds that same filtered list to the ListView. Panning the map re-runs the query and both steps
 * around the new camera centre, so the filtered list must be refilled before the list is rebuilt,
 * because list rows and click handlers index into it.
 */
package com.myapplication.londontravelapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class TubeStopActivity extends Activity implements
        GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMarkerClickListener,
        AdapterView.OnItemClickListener{

    private ListView lv;

    /**
     * Cut-off compared with TubeStop.getDistanceFromUser(), both when choosing markers and again
     * for each list row; rows show the value in km after multiplying by 0.001, so 2000 is shown as
     * 2.0km.
     */
    private static final int DISTANCE_FROM_TUBE = 2000;

    private TFLTubeDatabase m_Tube_SQL;

    private GoogleMap m_map;
    /**
     * Starting location from the intent. onCameraChange measures pans from this point, which it
     * never replaces, and it is passed on to the single-station screen.
     */
    private RobsLatLng m_user_location;
    private LatLng m_user_loc;

    /**
     * All stations the last database query returned for the current centre.
     */
    private List<TubeStop> m_TubeStops;
    /**
     * The stations of m_TubeStops that are within DISTANCE_FROM_TUBE; it backs the list adapter,
     * so a row position or a tagged stop code is resolved against this list.
     */
    private List<TubeStop> m_TubeStops_copy;

    /**
     * Last zoom seen by onCameraChange; it starts at 0, so the first callback at any other zoom
     * counts as a zoom change.
     */
    private float m_Map_Zoom_Level;
    /**
     * Set by a marker tap so that the camera move which follows does not reload stations; cleared
     * by the next camera change that is not a small zoom.
     */
    private boolean m_Marker_Click;

    /**
     * The database must exist before the intent's location is queried, and addTubeStopMarkers must
     * run before createListView because the list is built from the filtered copy that the marker
     * step fills.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tube_stop_activity);
        m_Marker_Click = false;
        m_TubeStops_copy = new ArrayList<>();
        lv = (ListView)findViewById(R.id.listView);
        lv.setOnItemClickListener(this);

        try {
            m_Tube_SQL = new TFLTubeDatabase(this);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        Bundle b = getIntent().getExtras();
        if(b!=null){
            m_user_location = (RobsLatLng) b.getSerializable("robslonglat");
            m_TubeStops = m_Tube_SQL.getTubeStops(m_user_location);
        }

        m_map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
        m_user_loc = new LatLng(m_user_location.getLat(), m_user_location.getLong());
        m_map.setMyLocationEnabled(true);
        m_map.addMarker(new MarkerOptions().position(m_user_loc));
        // Map and camera are centred on the start location at zoom 13 before the camera listener
        // is attached.
        m_map.moveCamera(CameraUpdateFactory.newLatLngZoom(m_user_loc, 13));

        m_map.setOnMarkerClickListener(this);
        m_map.setOnCameraChangeListener(this);

        addTubeStopMarkers(m_user_location);
        createListView();
    }

    /**
     * Reloads stations around the new camera target only when the camera moved without a zoom and
     * no marker tap is pending.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

        boolean l_Zoomed_In_Out = false;
        boolean l_Location_Changed = false;

        LatLng u_location = new LatLng(m_user_location.getLat(), m_user_location.getLong());

        // Zoom is read from the map rather than from cameraPosition; the new value is stored so
        // the next callback compares against it.
        if(m_Map_Zoom_Level!=m_map.getCameraPosition().zoom){
            l_Zoomed_In_Out = true;
            m_Map_Zoom_Level = m_map.getCameraPosition().zoom;
        }

        // Compared with the original start location, not the last reload centre, so any pan away
        // from the start counts as a move.
        if(!u_location.equals(cameraPosition.target)){
            l_Location_Changed = true;
        }

        RobsLatLng rl = new RobsLatLng();
        float distance = rl.distFrom(u_location.latitude, u_location.longitude,
                cameraPosition.target.latitude, cameraPosition.target.longitude);

        // Entered unless this callback was a zoom with the target within 20 of the start (in
        // distFrom's units). For example, zooming while centred on the start leaves m_Marker_Click
        // untouched, while zooming with the target 500 away reaches the else branch and clears it.
        if(!l_Zoomed_In_Out || !(distance<20.0)) {
            if(!m_Marker_Click && l_Location_Changed && !l_Zoomed_In_Out) {
                // clear() removes every marker, so the centre marker and station markers are
                // redrawn below.
                m_map.clear();
                u_location = cameraPosition.target;
                RobsLatLng l_new_position = new RobsLatLng(u_location.latitude, u_location.longitude);

                System.out.println("Camera Change True - 1");
                // Distances are recomputed from the new centre, so the list then shows distance
                // from the map centre rather than from the start location.
                m_TubeStops = m_Tube_SQL.getTubeStops(l_new_position);
                m_map.addMarker(new MarkerOptions().position(cameraPosition.target));
                addTubeStopMarkers(l_new_position);
                createListView();
            }else{
                // A pending marker tap is consumed here, so only the one camera move after a tap
                // is skipped.
                if(m_Marker_Click)m_Marker_Click = false;
            }
        }
        //Record a screen view with Analytics:
        Tracker t = ((AnalyticsTracker)this.getApplication()).getTracker(AnalyticsTracker.TrackerName.APP_TRACKER);
        // An app-view hit is sent on every camera change, whether or not stations were reloaded.
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Report the activity start to Analytics
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop the analytics tracking
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Returning false keeps the map's default handling, which moves the camera to the marker and
     * opens its info window; the flag stops that move from triggering a reload.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        m_Marker_Click = true;
        return false;
    }

    /**
     * One inflated marker view is reused for every station: its label is rewritten, re-measured
     * and rendered to a new bitmap for each stop, so each marker icon is a snapshot of the view at
     * that moment.
     */
    public void addTubeStopMarkers(RobsLatLng rl){

        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View marker = inflater.inflate(R.layout.tube_stop_marker, null);
        TextView numTxt = (TextView) marker.findViewById(R.id.tube_stop_marker);
        View stickMarker = marker.findViewById(R.id.tube_stop_stick_marker);

        GradientDrawable sd = (GradientDrawable) numTxt.getBackground();
        // The label background is set to red once, for all station markers.
        sd.setColor(Color.RED);

        // Cleared before refilling so the filtered list holds only stations near rl; callers
        // rebuild the list view afterwards.
        m_TubeStops_copy.clear();

        //Fill the list of nearby stops and add a marker for each of them:
        for(int i=0; i<m_TubeStops.size(); i++){

            //Set the distance from the user
            m_TubeStops.get(i).setDistanceFromUser(rl);

            //Check if the tube stop is within a set range from the users location:
            if(m_TubeStops.get(i).getDistanceFromUser()<TubeStopActivity.DISTANCE_FROM_TUBE) {
                m_TubeStops_copy.add(m_TubeStops.get(i));

                //Get Lat and Long:
                RobsLatLng l_ll = m_TubeStops.get(i).getLongLat();
                LatLng l_stop_location = new LatLng(l_ll.getLat(), l_ll.getLong());

                //add stop name to text view:
                numTxt.setText(" "+m_TubeStops.get(i).getName()+" ");

                // Measured now, so the width is this stop's name and not the last one drawn.
                marker.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                // A left padding of half the label width moves the stick under the label's centre;
                // for example, a 120-pixel label gets 60 pixels.
                stickMarker.setPadding(numTxt.getMeasuredWidth()/2, 0, 0, 0);

                // anchor(0, 1) pins the icon's bottom-left corner to the station's coordinates,
                // and the title is what the info window shows on a tap.
                MarkerOptions l_Tube_Stop_Marker = new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromBitmap(BusStopsActivity
                                .createDrawableFromView(this, marker)))
                        .position(l_stop_location)
                        .anchor(0, 1)
                        .title(m_TubeStops.get(i).getName());
                m_map.addMarker(l_Tube_Stop_Marker);
            }
        }
    }



    /**
     * Builds one row per filtered station with its name, distance, up to five coloured line badges
     * and the mode roundels; tapping the name or a badge opens that station through onClick.
     */
    private class TFLTubeViewAdapter extends ArrayAdapter<TubeStop> implements AdapterView.OnItemClickListener, View.OnClickListener{
        private final Context context;
        private final ArrayList<TubeStop> values;

        public TFLTubeViewAdapter(Context context, ArrayList<TubeStop> values) {
            super(context, R.layout.tube_stop_group_row, values);
            this.context = context;
            this.values = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.tube_stop_group_row, parent, false);

            //Check if the tube stop is within a set range from the users location:
            if(values.get(position).getDistanceFromUser()<TubeStopActivity.DISTANCE_FROM_TUBE) {

                //set Values to tube stop name xml
                TextView tubeStopNameTV = (TextView) rowView.findViewById(R.id.tube_stop_name);
                TextView tubeDistanceTV = (TextView) rowView.findViewById(R.id.tube_stop_distance);

                TextView tubeTextView1 = (TextView) rowView.findViewById(R.id.tube_line1);
                TextView tubeTextView2 = (TextView) rowView.findViewById(R.id.tube_line2);
                TextView tubeTextView3 = (TextView) rowView.findViewById(R.id.tube_line3);
                TextView tubeTextView4 = (TextView) rowView.findViewById(R.id.tube_line4);
                TextView tubeTextView5 = (TextView) rowView.findViewById(R.id.tube_line5);

                tubeStopNameTV.setOnClickListener(this);
                // Each clickable view carries the stop code as its tag, which onClick maps back to
                // a position in m_TubeStops_copy.
                tubeStopNameTV.setTag(values.get(position).getCode());

                ArrayList<TextView> tvs = new ArrayList<>();
                tvs.add(tubeTextView1);
                tvs.add(tubeTextView2);
                tvs.add(tubeTextView3);
                tvs.add(tubeTextView4);
                tvs.add(tubeTextView5);

                for (int i=0;i<tvs.size();i++){
                    tvs.get(i).setOnClickListener(this);
                    tvs.get(i).setTag(values.get(position).getCode());
                }

                ImageView imageView1 = (ImageView) rowView.findViewById(R.id.tube_stop_graphic1);
                ImageView imageView2 = (ImageView) rowView.findViewById(R.id.tube_stop_graphic2);
                ImageView imageView3 = (ImageView) rowView.findViewById(R.id.tube_stop_graphic3);

                tubeStopNameTV.setText(values.get(position).getName());
                // Names longer than 25 characters drop from text size 20 to 16 so they fit the
                // row.
                if(values.get(position).getName().length()>25) {
                    tubeStopNameTV.setTextSize(16.0f);
                }else{
                    tubeStopNameTV.setTextSize(20.0f);
                }

                // Shown in km to one decimal: 1234 becomes 1.234, rounds from 12.34 to 12, and is
                // shown as 1.2km.
                double distance = values.get(position).getDistanceFromUser();
                distance *= 0.001;
                distance = Math.round(distance*10);
                tubeDistanceTV.setText(distance/10+"km");

                boolean l_OverGround = false;
                boolean l_Tube = false;
                boolean l_DLR = false;

                ArrayList<TubeLine> lines = values.get(position).getTubeLines();

                // "Overground" and "DLR" set their own flags; any other non-empty line name counts
                // as tube. Only the first five lines get a badge, because tvs holds five views.
                for (int i=0;i<lines.size();i++){
                    if(lines.get(i).getName().equals("Overground")){
                        l_OverGround = true;
                    }else if(lines.get(i).getName().equals("DLR")){
                        l_DLR = true;
                    }else if(!lines.get(i).getName().equals("")){
                        l_Tube = true;
                    }
                    if(i>=tvs.size()) continue;

                    tvs.get(i).setText(lines.get(i).getName());

                    GradientDrawable sd = null;

                    try {
                        // mutate() gives this badge its own background state, so colouring it does
                        // not recolour other views that share the drawable resource; the catch
                        // covers a view with no background.
                        sd = (GradientDrawable) tvs.get(i).getBackground().mutate();
                    }catch (NullPointerException ne){
                        ne.printStackTrace();
                    }
                    // Both colour strings must parse with Color.parseColor, for example #RRGGBB,
                    // or it throws IllegalArgumentException.
                    if(sd!=null)sd.setColor(Color.parseColor(lines.get(i).getBackColor()));
                    tvs.get(i).setTextColor(Color.parseColor(lines.get(i).getForeColor()));

                    // Hides unused badges and roundels by line count: two lines leave badges 1 and
                    // 2 and roundels 1 and 2, and five or more lines hide nothing. It runs on each
                    // pass, but the result depends only on the count.
                    switch(lines.size()){
                        case 1 : imageView2.setVisibility(View.GONE);
                            imageView3.setVisibility(View.GONE);

                            tubeTextView2.setVisibility(View.GONE);
                            tubeTextView3.setVisibility(View.GONE);
                            tubeTextView4.setVisibility(View.GONE);
                            tubeTextView5.setVisibility(View.GONE);

                            break;
                        case 2 : imageView3.setVisibility(View.GONE);

                            tubeTextView3.setVisibility(View.GONE);
                            tubeTextView4.setVisibility(View.GONE);
                            tubeTextView5.setVisibility(View.GONE);

                            break;
                        case 3 :
                            tubeTextView5.setVisibility(View.GONE);
                            tubeTextView4.setVisibility(View.GONE);
                            break;
                        case 4 :
                            tubeTextView5.setVisibility(View.GONE);
                            break;
                        default : break;
                    }
                }

                // With several lines, a station of a single mode keeps only roundel 1, and a
                // station of exactly two modes keeps roundels 1 and 2. For example, Central plus
                // Overground sets the tube and overground flags, matches the last branch and hides
                // roundel 3.
                if (lines.size()>1 && l_DLR==false && l_OverGround==false){
                    imageView2.setVisibility(View.GONE);
                    imageView3.setVisibility(View.GONE);
                }else if(lines.size()>1 && l_Tube==false && l_OverGround==false){
                    imageView2.setVisibility(View.GONE);
                    imageView3.setVisibility(View.GONE);
                }else if(lines.size()>1 && l_Tube==false && l_DLR==false){
                    imageView2.setVisibility(View.GONE);
                    imageView3.setVisibility(View.GONE);
                }else if(lines.size()>1 && l_Tube==false && l_OverGround && l_DLR){
                    imageView3.setVisibility(View.GONE);
                }
                else if(lines.size()>1 && l_Tube && l_OverGround==false && l_DLR){
                    imageView3.setVisibility(View.GONE);
                }
                else if(lines.size()>1 && l_Tube && l_OverGround && l_DLR==false){
                    imageView3.setVisibility(View.GONE);
                }

                // Roundel order is tube, then overground, then DLR; the first mode present fills
                // imageView1 and the next one fills imageView2.
                if (l_Tube){

                    imageView1.setImageResource(R.drawable.roundel_tube);
                    if(l_OverGround){
                        imageView2.setImageResource(R.drawable.roundel_overground);
                    }
                    else if(l_DLR){
                        imageView2.setImageResource(R.drawable.roundel_dlr);
                    }
                }else{
                    if(l_OverGround){
                        imageView1.setImageResource(R.drawable.roundel_overground);
                        if(l_DLR)imageView2.setImageResource(R.drawable.roundel_dlr);
                    }
                    else if(l_DLR){
                        imageView1.setImageResource(R.drawable.roundel_dlr);
                    }
                }
            }

            return rowView;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            System.out.println("Position:"+i+" -- row id:"+l);
        }

        /**
         * Finds the first stop in m_TubeStops_copy whose code equals the tapped view's tag, then
         * opens it with the same extras as the activity's onItemClick.
         */
        @Override
        public void onClick(View v) {

            int pos=-1;
            String l_TubeCode = v.getTag().toString();

            if(!l_TubeCode.equals("")) {
                for (int i = 0; i < m_TubeStops_copy.size(); i++) {
                    if (m_TubeStops_copy.get(i).getCode().equals(l_TubeCode)) {
                        pos = i;
                        break;
                    }
                }
            }

            // TubeSingleStopActivity receives the station's lines, the station and the start
            // location under these three keys.
            Intent intent = new Intent(TubeStopActivity.this, TubeSingleStopActivity.class);
            intent.putExtra("tube_lines", m_TubeStops_copy.get(pos).getTubeLines());
            intent.putExtra("tube", m_TubeStops_copy.get(pos));
            intent.putExtra("userlocation", m_user_location);
            startActivity(intent);
        }
    }

    /**
     * Creates a new adapter over the current filtered list on each call, so it must run after
     * addTubeStopMarkers has refilled m_TubeStops_copy.
     */
    public void createListView(){

        //listview
        TFLTubeViewAdapter l_adapter = new TFLTubeViewAdapter(this,(ArrayList)m_TubeStops_copy);
        lv.setAdapter(l_adapter);// Assign adapter to ListView
        lv.setClickable(true);
        // Row taps go to the activity's onItemClick, not the adapter's.
        lv.setOnItemClickListener(this);
    }

    /**
     * Position i indexes m_TubeStops_copy, the list the adapter was built from.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(this, TubeSingleStopActivity.class);
        intent.putExtra("tube_lines", m_TubeStops_copy.get(i).getTubeLines());
        intent.putExtra("tube", m_TubeStops_copy.get(i));
        intent.putExtra("userlocation", m_user_location);
        startActivity(intent);
    }
}
