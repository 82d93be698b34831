/*
 * A stored next-day forecast entry with a single temperature-image URL, mapped to the tNextDays
 * table. It is filled from JSON by Gson and can be sent as a Parcel.
 */
package com.alletia.meteoalarm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.mobandme.ada.Entity;
import com.mobandme.ada.annotations.Table;
import com.mobandme.ada.annotations.TableField;

@Table(name = "tNextDays")
public class NextDay extends Entity implements Parcelable
{

    @SerializedName("strUrlTempImg")
    @TableField(datatype = 7, name = "strUrlTempImg")
    public String strUrlTempImg;

    public String getStrUrlTempImg()
    {
        return strUrlTempImg;
    }

    /**
     * Besides assigning the URL, calls setStatus(2) on the entity.
     */
    public void setStrUrlTempImg(String strUrlTempImg)
    {
        this.strUrlTempImg = strUrlTempImg;

        setStatus(2);
    }

    public NextDay()
    {
        super();

        this.strUrlTempImg = "";
    }

    // Implementació del contracte Parcelable
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Reads the one string written by writeToParcel; Entity state is not carried through the
     * parcel.
     */
    public NextDay(Parcel in)
    {
        super();

        this.strUrlTempImg = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.strUrlTempImg);
    }

    public static final Parcelable.Creator<NextDay> CREATOR = new Parcelable.Creator<NextDay>()
    {
        @Override
        public NextDay createFromParcel(Parcel in)
        {
            return new NextDay(in);
        }

        @Override
        public NextDay[] newArray(int size)
        {
            return new NextDay[size];
        }
    };
}
