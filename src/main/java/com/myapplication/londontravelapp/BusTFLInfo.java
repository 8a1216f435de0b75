/*
 * Fetches nearby bus stops and arrivals for one point and turns the text response into sorted
 * BusStop and Bus lists. getTflData builds a query around m_LongLat, stores the response lines in
 * html, and sets ready only after the read returns. setBusStops then parses those lines, and it
 * needs m_LongLat set because it measures each stop's distance from that point. Each line of type
 * 1 yields one Bus, plus one BusStop for a stop code not seen before. Buses are then attached to
 * their stops, and both lists are sorted.
 */
package com.myapplication.londontravelapp;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BusTFLInfo implements Serializable {

    ArrayList<BusStop> m_BusStops;
    List<Bus> m_Buses;

    Context m_Context;
    List<String> html;
    Boolean ready;

    /**
     * Radius passed as the third Circle value in the query, after latitude and longitude.
     */
    public final static int m_distanceFromLocation = 500;

    RobsLatLng m_LongLat;

    /**
     * Every constructor creates the bus and stop lists. Here html stays null until getTflData runs.
     */
    public BusTFLInfo()
    {
        ready = false;
        m_BusStops = new ArrayList<BusStop>();
        m_Buses = new ArrayList<Bus>();
    }

    public BusTFLInfo(RobsLatLng longlat)
    {
        m_LongLat = longlat;
        ready = false;
        html = new ArrayList<String>();
        m_BusStops = new ArrayList<BusStop>();
        m_Buses = new ArrayList<Bus>();
    }

    public BusTFLInfo(Context c)
    {
        m_Context = c;
        ready = false;
        html = new ArrayList<String>();
        m_BusStops = new ArrayList<BusStop>();
        m_Buses = new ArrayList<Bus>();
    }

    public RobsLatLng getLongLat()
    {
        return m_LongLat;
    }

    public void setLongLat(RobsLatLng rl)
    {
        m_LongLat = rl;
    }

    public boolean getReady()
    {
        return ready;
    }

    public void setReady(boolean r)
    {
        ready = r;
    }

    /**
     * Runs the read on the calling thread and replaces html with its result. If one of the caught
     * exceptions comes from the read, ready is never set true, so a later setBusStops yields empty
     * lists. An exception while building the URL, such as from a null m_LongLat, happens before
     * the reset below, so ready keeps its earlier value.
     */
    public void getTflData()
    {
        try {

            String l_TFLUrl = "http://countdown.api.tfl.gov.uk/interfaces/ura/instant_V1?Circle="+m_LongLat.getLat() + "," + m_LongLat.getLong() + "," + m_distanceFromLocation +
                        "&StopAlso=true&ReturnList=StopID,StopCode1,StopPointName,Towards,Latitude,Longitude,RegistrationNumber,LineID,DestinationName,EstimatedTime,MessageUUID,MessageText,MessageType,MessagePriority,ExpireTime,BaseVersion,StopPointIndicator";
            URL url = new URL( l_TFLUrl );
            HTMLReader hr;

            html = new ArrayList<String>();

            ready = false;
            System.out.println("Start");
            hr = new HTMLReader(url.toString());
            html = hr.readHtml();

            ready = true;

        }catch(MalformedURLException e)
        {
            e.printStackTrace();
        }catch(NullPointerException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Background form of getTflData that writes the same outer html and ready fields; with several
     * URLs each read replaces html, so only the last one's lines are returned.
     */
    private class DownloadFilesTask extends AsyncTask<URL, Integer, List<String>> implements Serializable
    {
        protected void onPreExecute(Long result) {
            //run on ui thread
        }

        @Override
        protected List<String> doInBackground(URL... urls) {
            HTMLReader hr;


            html = new ArrayList<String>();

            int count = urls.length;
            ready = false;
            System.out.println("Start");
            for (int i = 0; i < count; i++) {

                hr = new HTMLReader(urls[i].toString());
                html = hr.readHtml();
            }

            ready = true;
            System.out.println("End");
            return html;
        }

        protected void onProgressUpdate(Integer... progress)
        {
            //run on ui thread
        }

        protected void OnPostExecute(Long Result)
        {
            Log.i("READY", "post execute");
        }
    }


    public void setBusStops()
    {
        // When ready is false, the lists are only emptied and stay empty.
        m_BusStops.clear();
        m_Buses.clear();

        BusStop l_BusStop;
        String l_Stop, l_ID, l_Code, l_StopPointInd, l_BusNo, l_Dest, l_towards, l_no_plate;
        float l_Lat, l_Long, dist;
        long l_due;
        boolean l_UniqueId;

        int comma_pos, quotes_pos;
        String l_TFlStringLine = "";

        int x=0;
        RobsLatLng distance = new RobsLatLng();

       if(ready )
        {

                try {
                for(x=0;x<html.size();x++)  // iterate to extract string array line at a time
                {

                    l_TFlStringLine = html.get(x);

                    // The character at index 1 is the line's type; for example "[1,..." passes and
                    // "[4,..." is skipped.
                    if(Integer.parseInt(l_TFlStringLine.substring(1, 2)) == 1)   // check if 1 or not
                    {
                        // quotes_pos counts quote marks already consumed, so the next quoted field
                        // lies between occurrences quotes_pos and quotes_pos+1, and each such
                        // field adds 2. comma_pos indexes the comma before the next field; after a
                        // field it grows by one plus the commas inside that field's text, so
                        // commas in names don't shift later comma-delimited fields. For example, a
                        // Stop of "A, B" moves comma_pos from 0 to 2.
                        comma_pos = 0;
                        quotes_pos = 0;

                        // Stop
                        l_Stop = getStringData( nthOccurrence( l_TFlStringLine, "\"", quotes_pos ), nthOccurrence( l_TFlStringLine, "\"" , 1), l_TFlStringLine);
                        comma_pos++;
                        quotes_pos=quotes_pos+2;
                        comma_pos = comma_pos + l_Stop.length() - l_Stop.replace(",","").length();  //count the number of commas in the L_Stop

                        // ID
                        l_ID = getStringData( nthOccurrence( l_TFlStringLine, "\"", quotes_pos ), nthOccurrence( l_TFlStringLine, "\"" , 3 ), l_TFlStringLine );
                        comma_pos++;
                        quotes_pos=quotes_pos+2;
                        comma_pos = comma_pos + l_ID.length() - l_ID.replace(",","").length();  //count the number of commas in the l_ID

                        // Code
                        l_Code = getStringData( nthOccurrence( l_TFlStringLine, "\"", quotes_pos ), nthOccurrence( l_TFlStringLine, "\"" , 5 ), l_TFlStringLine );
                        comma_pos++;
                        quotes_pos=quotes_pos+2;
                        comma_pos = comma_pos + l_Code.length() - l_Code.replace(",","").length();  //count the number of commas in the l_code

                        // Toward
                        l_towards = "";
                        // Reads the raw text between this comma and the next. An absent value
                        // appears unquoted as null, and then no quote pair is consumed, so
                        // quotes_pos stays on the next quoted field.
                        String isNull = getStringData( nthOccurrence( l_TFlStringLine, "," , comma_pos), nthOccurrence( l_TFlStringLine, "," , ( comma_pos + 1 )), l_TFlStringLine);
                        if(isNull.equals("null") == false)   // check if empty string
                        {
                            // Index 7 equals quotes_pos+1 here, since three quoted fields (six
                            // quotes) come before it.
                            l_towards = getStringData( nthOccurrence( l_TFlStringLine, "\"", quotes_pos ), nthOccurrence( l_TFlStringLine, "\"" , 7 ), l_TFlStringLine );
                            quotes_pos=quotes_pos+2;
                        }
                        comma_pos++;

                        comma_pos = comma_pos + l_towards.length() - l_towards.replace(",","").length();

                        // StopPointindicator
                        isNull = getStringData( nthOccurrence( l_TFlStringLine, "," , comma_pos), nthOccurrence( l_TFlStringLine, "," , ( comma_pos + 1 )), l_TFlStringLine);
                        l_StopPointInd = "";
                        if(isNull.equals("null") == false)   // check if empty string
                        {
                            l_StopPointInd = getStringData( nthOccurrence( l_TFlStringLine, "\"", quotes_pos ), nthOccurrence( l_TFlStringLine, "\"" , ( quotes_pos + 1 )), l_TFlStringLine );
                            quotes_pos=quotes_pos+2;
                        }
                        comma_pos++;

                        // lat
                        l_Lat = getFloatData( nthOccurrence( l_TFlStringLine, "," , comma_pos ), nthOccurrence( l_TFlStringLine, "," , ( comma_pos + 1) ), l_TFlStringLine);
                        comma_pos++;

                        // longitude
                        l_Long = getFloatData( nthOccurrence( l_TFlStringLine, "," , comma_pos ), nthOccurrence( l_TFlStringLine, "," , ( comma_pos + 1 )), l_TFlStringLine);
                        comma_pos++;

                        l_BusStop = new BusStop(l_Code, l_Stop, l_StopPointInd);
                        l_BusStop.setToward(l_towards);
                        dist = distance.distFrom(m_LongLat.getLat(), m_LongLat.getLong(), l_Lat, l_Long);
                        l_BusStop.setLongLat(new RobsLatLng(l_Lat, l_Long));
                        l_BusStop.setDistance(dist);

                        // Bus no
                        l_BusNo = getStringData(nthOccurrence(l_TFlStringLine, "\"", quotes_pos), nthOccurrence(l_TFlStringLine, "\"", (quotes_pos + 1)), l_TFlStringLine);
                        comma_pos++;
                        quotes_pos = quotes_pos + 2;
                        comma_pos = comma_pos + l_BusNo.length() - l_BusNo.replace(",","").length();  //count the number of commas in the l_BusNo

                        // Destination
                        l_Dest = getStringData( nthOccurrence( l_TFlStringLine, "\"", quotes_pos ), nthOccurrence( l_TFlStringLine, "\"" , ( quotes_pos + 1 )), l_TFlStringLine );
                        comma_pos++;
                        quotes_pos=quotes_pos+2;
                        comma_pos = comma_pos + l_Dest.length() - l_Dest.replace(",","").length();  //count the number of commas in the l_Dest

                        // bus no plate
                        l_no_plate = getStringData( nthOccurrence( l_TFlStringLine, "\"", quotes_pos ), nthOccurrence( l_TFlStringLine, "\"" , ( quotes_pos + 1 )), l_TFlStringLine );
                        comma_pos++;
                        quotes_pos = quotes_pos + 2;
                        comma_pos = comma_pos + l_no_plate.length() - l_no_plate.replace(",","").length();  //count the number of commas in the l_no_plate

                        //bus estimated arrival time
                        l_due = getLongIntData( nthOccurrence( l_TFlStringLine, "," , comma_pos), nthOccurrence( l_TFlStringLine, "," , ( comma_pos + 1 )), l_TFlStringLine);
                        comma_pos++;

                        // Every type 1 line adds a Bus, even when its stop is already listed;
                        // l_Code lets the pairing loop below match it to a stop ID.
                        Bus l_Bus = new Bus(l_no_plate, l_BusNo, l_Dest, l_due, l_Code);

                        m_Buses.add(l_Bus);   // add bus object to arraylist

                        l_UniqueId = true;

                        // Only the first line for a given code adds a BusStop; later lines for the
                        // same stop contribute only their Bus.
                        for(int k=0; k<m_BusStops.size(); k++)   // iterate though list to see if stop is unqique
                        {
                            if(m_BusStops.get(k).getID().equals(l_Code))
                            {
                                l_UniqueId = false;
                            }
                        }

                        if(l_UniqueId)
                        {
                            m_BusStops.add(l_BusStop);    //add stop to arraylist
                        }
                    }

                }

            }catch(StringIndexOutOfBoundsException e)
            {
                // A malformed line ends parsing of all remaining lines. Entries from earlier lines
                // stay and are still sorted and paired below.
                Log.i("OUT OF", "BOUNDS - " + x + " - " + l_TFlStringLine);
            }

        }


        // Sorting before pairing means each stop receives its buses in the comparator's order,
        // because addBus is called in list order.
        Collections.sort(m_Buses, new Bus());         // sort bus using estiamted arrival time

        for(int i=0; i<m_BusStops.size(); i++)
        {
            for(int j=0; j<m_Buses.size(); j++)
            {
                if(m_BusStops.get(i).getID().equals(m_Buses.get(j).getStop()))    // pair the busstop with the correct bus, 1 stop has many buses
                {
                    m_BusStops.get(i).addBus(m_Buses.get(j));
                }
            }
        }

        Collections.sort(m_BusStops, new BusStop());   // stops sorted using distance


    }

    /**
     * Returns the same list object that setBusStops clears and refills, so callers see its
     * contents change on the next parse.
     */
    public ArrayList<BusStop> getBusStops()
    {

        return m_BusStops;
    }

    public List<Bus> getBuses()
    {

        return m_Buses;
    }


    /**
     * Returns the index of the (n+1)th occurrence of c, so n is zero-based, or -1 if there are
     * fewer occurrences. For example, "a,b,c" with "," and n=1: the first find gives 1, one loop
     * step gives 3, and 3 is returned.
     */
    public static int nthOccurrence(String str, String c, int n) {
        int pos = str.indexOf(c, 0);
        while (n-- > 0 && pos != -1)
            pos = str.indexOf(c, pos+1);
        return pos;
    }

    /**
     * start and end are delimiter positions, and the text strictly between them is returned; start
     * 3 and end 7 give the characters at indexes 4 to 6.
     */
    public String getStringData(int start, int end, String line)
    {
        return line.substring((start+1), end);
    }

    public float getFloatData(int start, int end, String line)
    {
        return Float.parseFloat(line.substring((start + 1), end));
    }

    public long getLongIntData(int start, int end, String line)
    {
        return Long.parseLong(line.substring((start+1), end));
    }




}
