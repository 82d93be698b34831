/*
 * Gson-mapped server reply holding a result string, a message and a total count. It can be sent
 * between Android components as a Parcel.
 */
package com.alletia.meteoalarm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CountNotificationsResult implements Parcelable
{

    /**
     * The JSON key "result" fills strResult; the other two keys match their Java meaning directly.
     */
    @SerializedName("result")
    public String strResult;
    @SerializedName("strMsg")
    public String strMsg;
    @SerializedName("total")
    public int intTotal;

    public String getStrResult()
    {
        return strResult;
    }

    public void setStrResult(String strResult)
    {
        this.strResult = strResult;
    }

    public String getStrMsg()
    {
        return strMsg;
    }

    public void setStrMsg(String strMsg)
    {
        this.strMsg = strMsg;
    }

    public int getIntTotal()
    {
        return intTotal;
    }

    public void setIntTotal(int intTotal)
    {
        this.intTotal = intTotal;
    }

    /**
     * Gson uses this no-arg constructor, so fields missing from the JSON keep these values: empty
     * strings and 0.
     */
    public CountNotificationsResult()
    {
        this.strResult = "";
        this.strMsg = "";
        this.intTotal = 0;
    }

    // Implementació del contracte Parcelable
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Fields are read in the order writeToParcel writes them (string, string, int); changing one
     * order without the other misaligns every later field.
     */
    public CountNotificationsResult(Parcel in)
    {
        this.strResult = in.readString();
        this.strMsg = in.readString();
        this.intTotal = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.strResult);
        dest.writeString(this.strMsg);
        dest.writeInt(this.intTotal);
    }

    public static final Parcelable.Creator<CountNotificationsResult> CREATOR = new Parcelable.Creator<CountNotificationsResult>()
    {
        @Override
        public CountNotificationsResult createFromParcel(Parcel in)
        {
            return new CountNotificationsResult(in);
        }

        @Override
        public CountNotificationsResult[] newArray(int size)
        {
            return new CountNotificationsResult[size];
        }
    };
}
