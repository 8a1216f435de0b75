package com.myapplication.londontravelapp;

import java.io.Serializable;

/**
 * Carries a tube line's display data. Each constructor fills a different set of fields: the name
 * only; the name, code and colours; or the name, id and status. Fields a constructor doesn't set
 * stay null or zero, so their getters return null, or zero for the id.
 */
public class TubeLine implements Serializable
{

    /**
     * The name is the only field every constructor sets, and setName can change it later.
     */
    private String m_name;
    private int m_ID;
    private String m_Status;
    private String m_Status_Details;
    private String m_code;
    private String m_backColor;
    private String m_foreColor;

    public TubeLine(String name )
    {
        m_name = name;
    }

    public TubeLine(String name, String code, String foreColor, String backColor)
    {
        this.m_name = name;
        this.m_code = code;
        this.m_foreColor = foreColor;
        this.m_backColor = backColor;
    }

    public TubeLine(String name, int ID, String Status, String Status_Details)
    {
        m_name = name;
        m_ID = ID;
        m_Status = Status;
        m_Status_Details = Status_Details;
    }

    public String getName()
    {
        return(m_name);
    }

    public void setName(String name)
    {
        m_name = name;
    }

    public String getCode()
    {
        return(m_code);
    }

    public String getStatus()
    {
        return(m_Status);
    }

    public String getStatusDetails()
    {
        return(m_Status_Details);
    }

    public String getBackColor()
    {
        return(m_backColor);
    }

    public String getForeColor()
    {
        return(m_foreColor);
    }

    public void setForeColor(String m_ForeColor)
    {
        this.m_foreColor = m_ForeColor;
    }

    public void setBackColor(String m_BackColor)
    {
        this.m_backColor = m_BackColor;
    }
}
