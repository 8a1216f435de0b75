/*
 * Holds one arrival entry for a line and destination: the due time given at construction, in
 * seconds, is both what getDueTime returns and the first entry of the times list, and addTime
 * appends later times after it.
 */
package com.myapplication.londontravelapp;

import java.util.ArrayList;

public class Tube
{
    private String m_Line;
    private String m_Destination;
    private int m_Seconds_Due;
    private ArrayList<Integer> m_Times;

    public Tube(String line, String destination, int seconds)
    {
        m_Line = line;
        m_Destination = destination;
        m_Seconds_Due = seconds;
        m_Times = new ArrayList<Integer>();
        m_Times.add(seconds);
    }

    public String getLine()
    {
        return(m_Line);
    }

    public String getDestination()
    {
        return(m_Destination);
    }

    public int getDueTime()
    {
        return(m_Seconds_Due);
    }

    public ArrayList<Integer> getTimes()
    {
        return(m_Times);
    }

    public void addTime(int t)
    {
        m_Times.add(t);
    }
}
