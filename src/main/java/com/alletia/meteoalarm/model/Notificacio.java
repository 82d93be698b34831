/*
 * A stored notification reference that holds one integer ID, mapped to the tNotificacions table.
 * It is filled from JSON by Gson and can be sent as a Parcel.
 */
package com.alletia.meteoalarm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.mobandme.ada.Entity;
import com.mobandme.ada.annotations.Table;
import com.mobandme.ada.annotations.TableField;

@Table(name = "tNotificacions")
public class Notificacio extends Entity implements Parcelable
{

    /**
     * The JSON key "nid" feeds this field, which is stored in the intNotiID column, so JSON and
     * column names differ.
     */
    @SerializedName("nid")
    @TableField(datatype = 2, name = "intNotiID")
    public int intNotiID;

    public int getIntNotiID()
    {
        return intNotiID;
    }

    /**
     * Assigns the ID only; unlike the forecast entities' setters, this one does not call
     * setStatus.
     */
    public void setIntNotiID(int intNotiID)
    {
        this.intNotiID = intNotiID;
    }

    public Notificacio()
    {
        super();

        this.intNotiID = 0;
    }

    // Implementació del contracte Parcelable
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Restores only the ID from the parcel; other Entity state is not carried.
     */
    public Notificacio(Parcel in)
    {
        super();

        this.intNotiID = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.intNotiID);
    }

    public static final Parcelable.Creator<Notificacio> CREATOR = new Parcelable.Creator<Notificacio>()
    {
        @Override
        public Notificacio createFromParcel(Parcel in)
        {
            return new Notificacio(in);
        }

        @Override
        public Notificacio[] newArray(int size)
        {
            return new Notificacio[size];
        }
    };
}
