/*
 * A stored local alert, made of a timestamp and a message, mapped to the tLocalAlerts table. It
 * can also travel between Android components as a Parcel. The alerts set matches entries only by
 * timestamp.
 */
package com.alletia.meteoalarm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.mobandme.ada.Entity;
import com.mobandme.ada.annotations.Table;
import com.mobandme.ada.annotations.TableField;

@Table(name = "tLocalAlerts")
public class LocalAlert extends Entity implements Parcelable
{
    @TableField(datatype = 3, name = "timestamp")
    public long timestamp;

    @TableField(datatype = 7, name = "strMessage")
    public String strMessage;

    public long getTimestamp()
    {
        return timestamp;
    }

    /**
     * Each setter also calls setStatus(2) on the entity after assigning the field.
     */
    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;

        setStatus(2);
    }

    public String getStrMessage()
    {
        return strMessage;
    }

    public void setStrMessage(String strMessage)
    {
        this.strMessage = strMessage;

        setStatus(2);
    }

    public LocalAlert()
    {
        super();

        this.timestamp = 0;
        this.strMessage = "";
    }

    /**
     * Assigns the fields directly and does not call setStatus, unlike the setters.
     */
    public LocalAlert(long _timestamp, String _strMessage)
    {
        super();

        this.timestamp = _timestamp;
        this.strMessage = _strMessage;
    }

    /**
     * Copies both fields from _alert by direct assignment, so no setStatus call is made here.
     */
    public void modificar(LocalAlert _alert)
    {
        this.timestamp = _alert.getTimestamp();

        this.strMessage = _alert.getStrMessage();
    }

    // Implementació del contracte Parcelable
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Only timestamp and message pass through the parcel, read as long then string to match
     * writeToParcel; other Entity state is not written or restored.
     */
    public LocalAlert(Parcel in)
    {
        super();

        this.timestamp = in.readLong();
        this.strMessage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(this.timestamp);
        dest.writeString(this.strMessage);
    }

    public static final Parcelable.Creator<LocalAlert> CREATOR = new Parcelable.Creator<LocalAlert>()
    {
        @Override
        public LocalAlert createFromParcel(Parcel in)
        {
            return new LocalAlert(in);
        }

        @Override
        public LocalAlert[] newArray(int size)
        {
            return new LocalAlert[size];
        }
    };
}
