package com.myapplication.londontravelapp;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Represents one station with its name, code, position, attached lines and trains, plus the
 * distance from the user that lists are sorted by. It is filled either by the four-argument
 * constructor from database rows or through the setters by the KML parser. setCoords must run
 * before setDistanceFromUser so that the position exists.
 */
public class TubeStop implements Serializable
{
    private String m_station_name, m_Tube_Code;
    private String m_coords;
    private String m_Tube_Line;
    private ArrayList<TubeLine> m_Tube_Lines;
    private ArrayList<Tube> m_Tubes;

    private RobsLatLng m_Long_Lat;
    private float m_distance_from_user;

    public TubeStop()
    {
        m_Tube_Lines = new ArrayList<TubeLine>();
        m_Tubes = new ArrayList<Tube>();
    }

    public TubeStop(String name, String TubeCode, RobsLatLng rl, String line)
    {
        m_station_name = name;
        m_Tube_Code = TubeCode;
        m_Long_Lat = rl;
        m_Tube_Line = line;
        m_Tube_Lines = new ArrayList<TubeLine>();
        m_Tubes = new ArrayList<Tube>();
    }

    public String getName()
    {
        return(m_station_name);
    }

    public String getCode()
    {
        return(m_Tube_Code);
    }

    public String getCoords()
    {
        return(m_coords);
    }

    public String getLine()
    {
        return(m_Tube_Line);
    }

    public RobsLatLng getLongLat()
    {
        return(m_Long_Lat);
    }

    public ArrayList<TubeLine> getTubeLines()
    {
        return(m_Tube_Lines);
    }

    public ArrayList<Tube> getTubes()
    {
        return(m_Tubes);
    }

    public void setStationName(String s)
    {
        m_station_name = s;
    }

    public void setAddress(String s)
    {
        // Stores the description in the code field, so getCode returns the description for stops
        // built this way.
        m_Tube_Code = s;
    }

    public void addTubeLine(TubeLine line)
    {
        m_Tube_Lines.add(line);
    }

    public void addTube(Tube tube)
    {
        m_Tubes.add(tube);
    }

    // coordinates come as "longitude,latitude,altitude"
    public void setCoords(String s)
    {
        m_coords = s;
        // Needs at least two commas: for '-0.12,51.5,0' the longitude is '-0.12' and the latitude
        // '51.5'. With fewer commas, substring throws, and text that isn't a number makes
        // parseFloat throw NumberFormatException.
        String l_long = m_coords.substring(0,m_coords.indexOf(","));
        String l_lat = m_coords.substring(m_coords.indexOf(",")+1, m_coords.indexOf(",", m_coords.indexOf(",")+1));

        m_Long_Lat = new RobsLatLng();
        m_Long_Lat.m_lat = Float.parseFloat(l_lat);
        m_Long_Lat.m_long = Float.parseFloat(l_long);
    }

    public void setStyle(String s)
    {
        m_Tube_Line = s;
    }

    public float getDistanceFromUser()
    {
        return(m_distance_from_user);
    }

    public void setDistanceFromUser(RobsLatLng rl)
    {
        RobsLatLng r2 = new RobsLatLng();
        try
        {
            // If distFrom throws a NullPointerException, it is printed and the distance keeps its
            // previous value, which is 0 for a new stop.
            m_distance_from_user = r2.distFrom(rl, m_Long_Lat);
        }
        catch(NullPointerException ne)
        {
            ne.printStackTrace();
        }
    }
}
