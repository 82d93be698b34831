/*
 * Gson-mapped reply holding a list of notification descriptions under the JSON key "array". It can
 * be sent as a Parcel by writing each element in turn.
 */
package com.alletia.meteoalarm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NotificationsDescriptionListResult implements Parcelable
{

    @SerializedName("array")
    public ArrayList<NotificacioDescription> arrayNotificacions;

    public ArrayList<NotificacioDescription> getArrayNotificacions()
    {
        return arrayNotificacions;
    }

    public void setArrayNotificacions(ArrayList<NotificacioDescription> arrayNotificacions)
    {
        this.arrayNotificacions = arrayNotificacions;
    }

    /**
     * Starts with an empty list, so if the JSON has no "array" key, callers get an empty list
     * rather than null.
     */
    public NotificationsDescriptionListResult()
    {
        this.arrayNotificacions = new ArrayList<NotificacioDescription>();
    }

    // Implementació del contracte Parcelable
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * readTypedList rebuilds each element through NotificacioDescription.CREATOR and appends it to
     * the new empty list.
     */
    public NotificationsDescriptionListResult(Parcel in)
    {
        this.arrayNotificacions = new ArrayList<NotificacioDescription>();
        in.readTypedList(this.arrayNotificacions, NotificacioDescription.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // writeTypedList writes the list length and then calls each element's writeToParcel, which
        // the constructor above reads back.
        dest.writeTypedList(this.arrayNotificacions);
    }

    public static final Parcelable.Creator<NotificationsDescriptionListResult> CREATOR = new Parcelable.Creator<NotificationsDescriptionListResult>()
    {
        @Override
        public NotificationsDescriptionListResult createFromParcel(Parcel in)
        {
            return new NotificationsDescriptionListResult(in);
        }

        @Override
        public NotificationsDescriptionListResult[] newArray(int size)
        {
            return new NotificationsDescriptionListResult[size];
        }
    };
}
