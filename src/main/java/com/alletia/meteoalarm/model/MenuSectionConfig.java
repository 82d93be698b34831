/*
 * Plain holder of one menu section's settings: a title, an image URL, a web-service URL and a
 * module string. Every field is public and also has a getter and setter.
 */
package com.alletia.meteoalarm.model;

public class MenuSectionConfig
{

    public String strTitle;
    public String strUrlImg;
    public String strUrlWS;
    public String strModule;

    public String getStrTitle()
    {
        return strTitle;
    }

    public void setStrTitle(String strTitle)
    {
        this.strTitle = strTitle;
    }

    public String getStrUrlImg()
    {
        return strUrlImg;
    }

    public void setStrUrlImg(String strUrlImg)
    {
        this.strUrlImg = strUrlImg;
    }

    public String getStrUrlWS()
    {
        return strUrlWS;
    }

    public void setStrUrlWS(String strUrlWS)
    {
        this.strUrlWS = strUrlWS;
    }

    public String getStrModule()
    {
        return strModule;
    }

    public void setStrModule(String strModule)
    {
        this.strModule = strModule;
    }

    /**
     * Starts every field as an empty string, so readers of an unset config get "" rather than
     * null.
     */
    public MenuSectionConfig()
    {
        strTitle = "";
        strUrlImg = "";
        strUrlWS = "";
        strModule = "";
    }
    
}
