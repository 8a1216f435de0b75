package com.myapplication.londontravelapp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RobsLatLngTest
{
    @Test
    public void distanceIsGreatCircleMetres()
    {
        RobsLatLng calc = new RobsLatLng();
        // Oxford Circus to Bank station, 3.7 km apart
        RobsLatLng oxfordCircus = new RobsLatLng(51.515224f, -0.141903f), bank = new RobsLatLng(51.513347f, -0.089001f);
        assertEquals(3671, calc.distFrom(oxfordCircus, bank), 5);
        assertEquals(calc.distFrom(oxfordCircus, bank), calc.distFrom(bank, oxfordCircus), 0.01);
        // one degree of latitude on a 6371 km sphere
        assertEquals(111195, calc.distFrom(51.0, -0.1, 52.0, -0.1), 1);
        assertEquals(0, calc.distFrom(oxfordCircus, oxfordCircus), 0);
    }
}
