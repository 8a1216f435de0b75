/*
 * Builds a local SQLite database of tube stations and lines from a SQL script in the app's assets,
 * then answers location queries with nearby stations. The helper's constructor opens the database,
 * which makes the framework call onCreate or onUpgrade, and both of these run the statements that
 * readTextFile splits out of the script into m_SQL_Strings. getTubeStops(rl) walks tubeStations,
 * looks up each row's line in tubeLines through readTable, merges rows that share a station, keeps
 * those closer to rl than m_distanceFromLocation and sorts them nearest first. getTubeStops() with
 * no argument returns that last list, or null before the first search.
 */
package com.myapplication.londontravelapp;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TFLTubeDatabase extends SQLiteOpenHelper
{
    private transient Context m_Context;
    private transient InputStream m_Tube_SQL_File;
    /**
     * Opened once in the constructor and reused by every query, so readTable and getTubeStops both
     * run against this handle.
     */
    private SQLiteDatabase db;

    private String m_SQL_Create_Query;
    /**
     * Holds the statements split from the script; readTextFile appends to it and never clears it,
     * so each call adds the script's statements after any already held.
     */
    private ArrayList<String> m_SQL_Strings;
    private static final String DATABASE_NAME = "tubes";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database the next
     * time it is opened.
     */
    private static final int DATABASE_VERSION = 12;
    /**
     * The cut-off compared with TubeStop.getDistanceFromUser in getTubeStops, in whatever unit
     * distFrom returns; a stop is kept only if its distance is strictly below it.
     */
    public static final int m_distanceFromLocation = 2000;

    private ArrayList<TubeStop> m_TubeStops;

    public TFLTubeDatabase(Context c) throws FileNotFoundException
    {
        super(c, DATABASE_NAME, null, DATABASE_VERSION);
        this.m_Context = c;
        m_SQL_Strings = new ArrayList<String>();
        m_SQL_Create_Query = "";
        // getWritableDatabase creates or upgrades the file here, so onCreate or onUpgrade runs
        // inside the constructor; m_Context and m_SQL_Strings must be set first because those
        // callbacks read the asset through them.
        db = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase sqlDatabase)
    {
        try
        {
            if(sqlDatabase != null)
            {
                // If the script can't be opened or read, nothing is executed and the database gets
                // no tables from it.
                if(readTextFile())
                {
                    // Statements run in script order, so a table must be created before any
                    // statement that fills it.
                    for(int i = 0; i < m_SQL_Strings.size(); i++)
                        sqlDatabase.execSQL(m_SQL_Strings.get(i));
                }
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        try
        {
            if(readTextFile())
            {
                for(int x = 0; x < m_SQL_Strings.size(); x++)
                    db.execSQL(m_SQL_Strings.get(x));
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        // onCreate reads the script again, so its statements run after the ones executed just
        // above.
        onCreate(db);
    }

    /**
     * Returns true once the whole script has been read, and false if the asset can't be opened, a
     * read fails or closing the reader fails.
     */
    public boolean readTextFile() throws FileNotFoundException
    {
        // Load the SQL script from the app's assets
        AssetManager am = m_Context.getAssets();
        try
        {
            m_Tube_SQL_File = am.open("tube_database_sql.sql");
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }

        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        try
        {
            br = new BufferedReader(new InputStreamReader(m_Tube_SQL_File));
            String line;
            // Lines are joined with no separator, so a statement split over lines must keep its
            // own spacing: 'CREATE TABLE t' then '(a INT);' gives 'CREATE TABLE t(a INT);'. A line
            // holding ';' anywhere, even mid-line, closes the statement with the whole line
            // included.
            while ((line = br.readLine()) != null)
            {
                // process the line and add text
                sb.append(line);

                // a ';' ends the current statement
                if (line.contains(";"))
                {
                    m_SQL_Strings.add(sb.toString());
                    sb = new StringBuilder();
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            if(br != null)
            {
                try
                {
                    br.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                    return false;
                }
            }
        }

        // Any text after the last ';' is not added to m_SQL_Strings and is only kept here.
        m_SQL_Create_Query = sb.toString();
        return true;
    }

    /**
     * Runs a raw query on db and returns the cursor moved to its first row, or null if the SQL
     * fails; the caller must close it.
     */
    public Cursor readTable(String l_query)
    {
        Cursor c = null;
        this.getReadableDatabase();
        try
        {
            c = db.rawQuery(l_query, null);
            if (c != null)
                c.moveToFirst();
        }
        catch (SQLiteException se)
        {
            se.printStackTrace();
        }
        return (c);
    }

    public ArrayList<TubeStop> getTubeStops()
    {
        return (m_TubeStops);
    }

    public ArrayList<TubeStop> getTubeStops(RobsLatLng rl)
    {
        m_TubeStops = new ArrayList<TubeStop>();
        TubeStop l_tubeStop = null;
        // Column positions are fixed: 1 is the name, 2 the station code, 3 and 4 the coordinates
        // and 5 the line id.
        Cursor c = db.rawQuery("SELECT * FROM tubeStations", null);

        if (c != null)
        {
            if (c.moveToFirst())
            {
                do
                {
                    RobsLatLng l_latLng = new RobsLatLng(c.getFloat(4),c.getFloat(3));

                    String l_tubeName = c.getString(1);
                    String l_TubeCode = c.getString(2);
                    int l_line = c.getInt(5);

                    // One lookup per station row: the line id is concatenated into the SQL, and
                    // the first matching row supplies the line's name, code and two colours.
                    Cursor c_line = this.readTable("SELECT lineName,lineCode, foreColor, backColor FROM tubeLines WHERE line_ID =" + l_line);
                    if(c_line != null)
                        c_line.moveToFirst();
                    String l_TubeLine = c_line.getString(0);
                    String l_TubeLineCode = c_line.getString(1);
                    String l_foreColor = c_line.getString(2);
                    String l_backColor = c_line.getString(3);
                    c_line.close();
                    TubeLine tl = new TubeLine(l_TubeLine, l_TubeLineCode, l_foreColor, l_backColor);

                    /** assuming there can be duplicates we need to look through the tube stops
                     * and see if it exists
                     * if the tube stop exists then we wont create a duplicate
                     * Some tube stations have multiple names even though they have the same station code
                     * for argments sake we will compare tube station codes but if there are discripancies
                     * and they do have tube names then it will have to compare tube names*/

                    boolean l_found = false;

                    // An empty code makes stops match by name, and only the first match gets the
                    // line; otherwise every stop with the same code gets it.
                    if(l_TubeCode.equals(""))
                    {
                        for(int i = 0; i < m_TubeStops.size(); i++)
                        {
                            if(m_TubeStops.get(i).getName().equals(l_tubeName))
                            {
                                l_found = true;
                                m_TubeStops.get(i).addTubeLine(tl);
                                break;
                            }
                            else
                                l_found = false;
                        }
                    }
                    else
                    {
                        for(int i = 0; i < m_TubeStops.size(); i++)
                        {
                            if(m_TubeStops.get(i).getCode().equals(l_TubeCode))
                            {
                                l_found = true;
                                m_TubeStops.get(i).addTubeLine(tl);
                            }
                        }
                    }

                    // A stop is built only if no match was found; one beyond the cut-off is
                    // dropped, so a later row with the same code or name builds and tests a fresh
                    // stop again.
                    if(!l_found)
                    {
                        l_tubeStop = new TubeStop(l_tubeName, l_TubeCode, l_latLng, l_TubeLine);
                        l_tubeStop.addTubeLine(tl);
                        l_tubeStop.setDistanceFromUser(rl);
                        if(l_tubeStop.getDistanceFromUser() < m_distanceFromLocation)
                            m_TubeStops.add(l_tubeStop);
                    }

                }
                while (c.moveToNext());
            }
        }
        c.close();

        // Sorts nearest first.
        Collections.sort(m_TubeStops, TUBE_STOP_LOCATION);
        return (m_TubeStops);
    }

    /**
     * Orders stops by ascending distance, comparing instead of subtracting so float differences
     * are not cut to an int.
     */
    static final Comparator<TubeStop> TUBE_STOP_LOCATION = new Comparator<TubeStop>()
    {
        public int compare(TubeStop b1, TubeStop b2)
        {
            return b1.getDistanceFromUser() > b2.getDistanceFromUser() ? +1 : b1.getDistanceFromUser() < b2.getDistanceFromUser() ? -1 : 0;
        }
    };
}
