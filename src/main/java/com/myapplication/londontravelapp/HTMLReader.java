package com.myapplication.londontravelapp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a web page line by line.
 */
public class HTMLReader
{
    private String m_Url;

    public HTMLReader(String url)
    {
        m_Url = url;
    }

    /**
     * An I/O failure is only printed: the lines read before it are returned.
     */
    public List<String> readHtml()
    {
        List<String> lines = new ArrayList<String>();
        try
        {
            BufferedReader br = new BufferedReader(new InputStreamReader(new URL(m_Url).openStream(), "UTF-8"));
            String line;
            while ((line = br.readLine()) != null)
                lines.add(line);
            br.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return lines;
    }
}
