/*
 * Wraps a web-service reply that lists places. Gson fills the result and message strings and reads
 * the "array" key into a list of Place, and the whole wrapper can travel as a Parcelable. The
 * Parcel constructor reads the two strings and then the list with Place.CREATOR, matching the
 * order used by writeToParcel.
 */
package com.alletia.meteoalarm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PlacesListResult implements Parcelable {
    @SerializedName("result")
    public String strResult;
    @SerializedName("strMsg")
    public String strMsg;

    @SerializedName("array")
    private ArrayList<Place> arrayPlaces;

    public String getStrResult() {
        return strResult;
    }

    public void setStrResult(String strResult) {
        this.strResult = strResult;
    }

    public String getStrMsg() {
        return strMsg;
    }

    public void setStrMsg(String strMsg) {
        this.strMsg = strMsg;
    }

    /**
     * Returns the held list itself, so changes made by the caller affect this result.
     */
    public ArrayList<Place> getArrayPlaces() {
        return arrayPlaces;
    }

    public void setArrayPlaces(ArrayList<Place> _arrayPlaces) {
        this.arrayPlaces = _arrayPlaces;
    }

    /**
     * Starts with empty strings and an empty list, so a reply without "array" parsed through this
     * constructor still yields a non-null list.
     */
    public PlacesListResult(){
        strResult = "";
        strMsg = "";
        arrayPlaces = new ArrayList<Place>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must read in the same order that writeToParcel writes: the two strings, then the typed list.
     */
    public PlacesListResult(Parcel in) {
        strResult = in.readString();
        strMsg = in.readString();
        arrayPlaces = new ArrayList<>();
        in.readTypedList(arrayPlaces, Place.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(strResult);
        dest.writeString(strMsg);
        dest.writeTypedList(arrayPlaces);
    }

    public static final Parcelable.Creator<PlacesListResult> CREATOR = new Parcelable.Creator<PlacesListResult>() {
        @Override
        public PlacesListResult createFromParcel(Parcel in) {
            return new PlacesListResult(in);
        }

        @Override
        public PlacesListResult[] newArray(int size) {
            return new PlacesListResult[size];
        }
    };
}
