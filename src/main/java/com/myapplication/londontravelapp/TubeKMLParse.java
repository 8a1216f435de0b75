/*
 * Reads tube stations from a KML asset with an XmlPullParser, building a TubeStop for each
 * Placemark and measuring its distance from the location given at construction. The constructor
 * only opens the asset stream; parse walks the document, keeps the latest cleaned text and assigns
 * it to the current stop when a name, description, coordinates or styleUrl element closes. On
 * success the stops are sorted nearest first and parseWork reports true. The stream is closed when
 * parse ends, so each instance can parse only once.
 */
package com.myapplication.londontravelapp;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TubeKMLParse implements Serializable
{

    private List<TubeStop> m_Tube_Stops;
    transient Context m_context;
    private transient InputStream m_Tube_KML_File;
    /**
     * Stays false until parse reaches the end of the document without an XML or I/O error.
     */
    private boolean m_parse_worked = false;
    private RobsLatLng m_Long_Lat;

    public TubeKMLParse(Context c, RobsLatLng rl)
    {
        m_Long_Lat = rl;
        m_context = c;
        AssetManager am = m_context.getAssets();
        try
        {
            // If the asset can't be opened, the stream stays null.
            m_Tube_KML_File = am.open("tube_kml.kml");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public boolean parseWork()
    {
        return(m_parse_worked);
    }

    public void parse()
    {
        m_Tube_Stops = new ArrayList<TubeStop>();
        TubeStop l_TubeStop = null;
        XmlPullParserFactory factory;
        XmlPullParser parser;
        String text = null;

        try
        {
            factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();

            // A null encoding lets the parser work out the encoding from the document itself.
            parser.setInput(m_Tube_KML_File, null);

            int eventType = parser.getEventType();

            while(eventType != XmlPullParser.END_DOCUMENT)
            {
                String tagname = parser.getName();

                switch(eventType)
                {
                    case XmlPullParser.START_TAG:
                        if(tagname.equalsIgnoreCase("Placemark"))
                            l_TubeStop = new TubeStop();
                    break;

                    case XmlPullParser.TEXT:
                        // Each text node overwrites text, so an end tag uses the last text seen
                        // before it; newlines and tabs are removed and non-breaking spaces (char
                        // 160) become spaces before the trim.
                        text = parser.getText();
                        text = text.replaceAll("\\n", "");
                        text = text.replaceAll("\\t", "");
                        text = text.replace(String.valueOf((char) 160), " ").trim();
                    break;

                    case XmlPullParser.END_TAG:
                        // End tags that come before the first Placemark start are ignored because
                        // no stop exists yet.
                        if(l_TubeStop != null)
                        {
                            if(tagname.equalsIgnoreCase("Placemark"))
                                m_Tube_Stops.add(l_TubeStop);
                            else if(tagname.equalsIgnoreCase("name"))
                                l_TubeStop.setStationName(text);
                            else if(tagname.equalsIgnoreCase("description"))
                                l_TubeStop.setAddress(text);
                            else if(tagname.equalsIgnoreCase("coordinates"))
                            {
                                l_TubeStop.setCoords(text);
                                // The distance needs the stop's position, so it is worked out as
                                // soon as the coordinates are set.
                                l_TubeStop.setDistanceFromUser(m_Long_Lat);
                            }
                            else if(tagname.equalsIgnoreCase("styleUrl"))
                                l_TubeStop.setStyle(text);
                        }
                    break;

                    default:
                    break;
                }
                eventType = parser.next();
            }
            // Reached only when the whole document was read, so a failure part way through leaves
            // the flag false and the list unsorted.
            m_parse_worked = true;
            Collections.sort(m_Tube_Stops, TUBE_STOP_LOCATION);
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
            m_parse_worked = false;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            m_parse_worked = false;
        }
        finally
        {
            try
            {
                if(m_Tube_KML_File != null)
                    m_Tube_KML_File.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    public List<TubeStop> getTubeStops()
    {
        return(m_Tube_Stops);
    }

    static final Comparator<TubeStop> TUBE_STOP_LOCATION = new Comparator<TubeStop>()
    {
        public int compare(TubeStop b1, TubeStop b2)
        {
            return b1.getDistanceFromUser() > b2.getDistanceFromUser() ? +1 : b1.getDistanceFromUser() < b2.getDistanceFromUser() ? -1 : 0;
        }
    };

}
