/*
 * Holds one station's name, terminal name, position, lock flag and bike and slot counts, and is
 * Serializable so CycleStopActivity can read a list of them from its intent bundle. The distance
 * from the user is stored separately by setDistanceFromuser.
 */
package com.myapplication.londontravelapp;

import java.io.Serializable;

public class CycleStop implements Serializable {
	private String m_Name;
	private String m_TerminalName;
	private boolean m_Working, m_Locked;
	private int m_BikesAvaliable;
	private int m_SlotsAvaliable;
	private int m_id;
	private RobsLatLng m_LatLng;

	/**
	 * Stays 0 until setDistanceFromuser is called; CycleStopActivity's comparator orders stops by
	 * it.
	 */
	private float m_DistanceFromUser;
	
	public CycleStop(int pID, String pName, String pTName, RobsLatLng pLatLng, boolean pLocked, int bikesAvl, int slotsAvl)
	{
		m_id = pID;
		m_Name = pName;
		m_TerminalName = pTName;
		m_LatLng = pLatLng;
		m_Locked = pLocked;
		m_BikesAvaliable = bikesAvl;
		m_SlotsAvaliable = slotsAvl;
	}
	
	public String getName()
	{
		return m_Name;
	}
	
	public String getTerminalName()
	{
		return m_TerminalName;
	}
	
	public RobsLatLng getLatLng()
	{
		return m_LatLng;
	}
	
	public boolean getDockWorkingStatus()
	{
		return m_Working;
	}
	
	public boolean getDockLockingStatus()
	{
		return m_Locked;
	}
	
	public int getID()
	{
		return m_id;
	}
	
	public int getBikeAvailable()
	{
		return m_BikesAvaliable;
	}
	
	public int getSlotsAvailable()
	{
		return m_SlotsAvaliable;
	}
	
	public float getDistanceFromUser()
	{
		return m_DistanceFromUser;
	}
	
	/**
	 * Measures with distFrom from the given user position to this stop's m_LatLng.
	 */
	public void setDistanceFromuser(RobsLatLng pCurrUserGlobLoc)
	{
		RobsLatLng calc = new RobsLatLng();
		m_DistanceFromUser = calc.distFrom(pCurrUserGlobLoc, m_LatLng);
	}
}
