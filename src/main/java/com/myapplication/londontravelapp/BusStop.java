/*
 * Holds one bus stop: its code, name, stop-point indicator, direction, coordinates and distance
 * from the user, plus the buses that serve it. The comparator sorts stops by that distance,
 * nearest first.
 */
package com.myapplication.londontravelapp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class BusStop implements Comparator<BusStop>, Serializable {

    String m_StopName;
    String m_StopCode;
    String m_StopID;
    /**
     * Boxed and never set by a constructor, so getAll, getDistance and getRoundedDistance need
     * setDistance to be called first.
     */
    Float m_DistFromUser;
    List<Bus> m_Buses;
    String m_StopPointIndicator;
    String m_Towards;
    RobsLatLng m_LongLat;

    public BusStop(){
        m_Buses = new ArrayList<Bus>();
    }

    public BusStop(String stopCode, String stopName, String stopPointIndicator){
        m_StopCode = stopCode;
        m_StopName = stopName;
        m_StopPointIndicator = stopPointIndicator;

        m_Buses = new ArrayList<Bus>();
    }

    /**
     * Returns the stop code; the value stored by setStopId is kept separately and is not returned
     * here.
     */
    public String getID(){
        return m_StopCode;
    }

    public String getName(){
        return m_StopName;
    }

    public String getTowards(){
        return m_Towards;
    }

    public String getAll(){
        // Math.round rounds to the nearest metre, so 12.6 shows as "13m".
        return m_StopCode+" - "+m_StopName+" - "+ Math.round(m_DistFromUser)+"m";
    }

    public String getStopPointIndicator(){
        return m_StopPointIndicator;
    }

    public void setStopPointIndicator(String stopPointIndicator){
        m_StopPointIndicator = stopPointIndicator;
    }

    public float getDistance(){
        return m_DistFromUser;
    }

    public int getRoundedDistance(){
        // Floors instead, so 12.6 gives 12 here but 13 in getAll.
        return (int) Math.floor(m_DistFromUser);
    }

    public void setDistance(float distance){
        m_DistFromUser = distance;
    }

    public void setStopId(String stopId){
        m_StopID = stopId;
    }

    public void setToward(String towards){ m_Towards = towards; }

    public void setLongLat(RobsLatLng longLat) { m_LongLat = longLat; }

    public RobsLatLng getLongLat() { return m_LongLat; }

    public void addBus(Bus b){
        m_Buses.add(b);
    }

    public List<Bus> getBusesArray(){
        return m_Buses;
    }

    @Override
    public int compare(BusStop lhs, BusStop rhs) {
        float distance1 = lhs.getDistance();
        float distance2 = rhs.getDistance();
        if(distance1>distance2) return 1;
        else return distance1<distance2 ? -1 : 0;
    }
}
