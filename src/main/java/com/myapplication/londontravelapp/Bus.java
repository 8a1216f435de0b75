/*
 * Holds one bus arrival: route number, destination, stop and an absolute due time in epoch
 * milliseconds. The five-argument constructor turns that due time into minutes remaining, and the
 * comparator sorts buses by those minutes. Lists of stops and due times can also be attached.
 */
package com.myapplication.londontravelapp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Bus implements Comparator<Bus>, Serializable {

    String m_BusID;
    String m_BusNo;
    String m_Destination;
    String m_BusStop;
    long m_DueTime;
    long m_DueTimeMinutes;
    /**
     * Only the five-argument constructor creates this list and m_BusStops, so addDueTime and
     * addBusStop need an instance built that way.
     */
    List<Long> m_DueTimes;
    List<BusStop> m_BusStops;

    public Bus(){
    }

    public Bus(String busNo) {
        m_BusNo = busNo;
    }

    public Bus(String busId, String busNo, String destination, long dueTime, String busStop) {
        m_BusID = busId;
        m_BusNo = busNo;
        m_Destination = destination;
        m_DueTime = dueTime;
        m_BusStop = busStop;
        m_DueTimeMinutes = 0;
        m_BusStops = new ArrayList<BusStop>();
        m_DueTimes = new ArrayList<Long>();

        // Minutes are worked out once, here, so they go stale unless setDueTime is called again.
        setDueTime();
    }

    public String getID(){
        return m_BusID;
    }

    public String getBusNo(){
        return m_BusNo;
    }

    public String getDest(){
        return m_Destination;
    }

    public String getStop(){
        return m_BusStop;
    }

    public void addBusStop(BusStop b){
        m_BusStops.add(b);
    }

    public List<BusStop> getBusStops(){
        return m_BusStops;
    }

    public List<Long> getDueTimes(){
        return m_DueTimes;
    }
    public void addDueTime(Long dt){
        m_DueTimes.add(dt);
    }

    public void clearDueTimes(){
        // Assigns a new list rather than emptying the old one, so a list already returned by
        // getDueTimes keeps its entries.
        m_DueTimes = new ArrayList<Long>();
    }

    /**
     * Converts the absolute due time into the number of minutes remaining from now.
     */
    public void setDueTime(){
        Calendar calendar = Calendar.getInstance();

        long milliseconds1 = m_DueTime - calendar.getTimeInMillis();
        // toMinutes truncates toward zero: 150000 ms ahead gives 2, and a bus 90000 ms overdue
        // gives -1.
        m_DueTimeMinutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds1);
    }

    public long getDueTime(){
        return m_DueTimeMinutes;
    }

    @Override
    public int compare(Bus lhs, Bus rhs) {
        float dueTime1 = lhs.getDueTime();
        float dueTime2 = rhs.getDueTime();
        // Sorts in ascending order, so the soonest bus comes first.
        if(dueTime1>dueTime2) return 1;
        else return dueTime1<dueTime2 ? -1 : 0;
    }

}
