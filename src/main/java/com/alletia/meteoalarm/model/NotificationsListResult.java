/*
 * Gson-mapped server reply with a result string, a message and a list of notification references
 * under "array". It can be sent as a Parcel, with the list written element by element.
 */
package com.alletia.meteoalarm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class NotificationsListResult implements Parcelable
{

    @SerializedName("result")
    public String strResult;
    @SerializedName("strMsg")
    public String strMsg;
    /**
     * Declared as List; Gson fills it from the JSON array, and the Parcel constructor always
     * builds an ArrayList.
     */
    @SerializedName("array")
    public List<Notificacio> arrayNotificacions;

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

    public List<Notificacio> getArrayNotificacions()
    {
        return arrayNotificacions;
    }

    public void setArrayNotificacions(List<Notificacio> arrayNotificacions)
    {
        this.arrayNotificacions = arrayNotificacions;
    }

    /**
     * Defaults to empty strings and an empty list, so absent JSON keys leave no null fields when
     * Gson uses this constructor.
     */
    public NotificationsListResult()
    {
        this.strResult = "";
        this.strMsg = "";
        this.arrayNotificacions = new ArrayList<Notificacio>();
    }

    // Implementació del contracte Parcelable
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Reads the two strings and then the typed list, the same order writeToParcel uses; each
     * element comes from Notificacio.CREATOR and carries only its ID.
     */
    public NotificationsListResult(Parcel in)
    {
        this.strResult = in.readString();
        this.strMsg = in.readString();
        this.arrayNotificacions = new ArrayList<Notificacio>();
        in.readTypedList(this.arrayNotificacions, Notificacio.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.strResult);
        dest.writeString(this.strMsg);
        // Writes the list length and then each Notificacio through its own writeToParcel.
        dest.writeTypedList(this.arrayNotificacions);
    }

    public static final Parcelable.Creator<NotificationsListResult> CREATOR = new Parcelable.Creator<NotificationsListResult>()
    {
        @Override
        public NotificationsListResult createFromParcel(Parcel in)
        {
            return new NotificationsListResult(in);
        }

        @Override
        public NotificationsListResult[] newArray(int size)
        {
            return new NotificationsListResult[size];
        }
    };
}
