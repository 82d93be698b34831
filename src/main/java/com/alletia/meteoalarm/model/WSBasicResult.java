/*
 * Carries only the result and message strings of a web-service reply. Gson fills them from the
 * keys "result" and "strMsg", and the object can be parcelled between Android components.
 * writeToParcel and the Parcel constructor handle the two strings in the same order, result first.
 */
package com.alletia.meteoalarm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WSBasicResult implements Parcelable {
    @SerializedName("result")
    public String strResult;
    @SerializedName("strMsg")
    public String strMsg;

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
     * Both strings start empty, so when Gson uses this constructor and the reply omits a key,
     * callers read "" rather than null.
     */
    public WSBasicResult(){
        strResult = "";
        strMsg = "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public WSBasicResult(Parcel in) {
        strResult = in.readString();
        strMsg = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(strResult);
        dest.writeString(strMsg);
    }

    public static final Parcelable.Creator<WSBasicResult> CREATOR = new Parcelable.Creator<WSBasicResult>() {
        @Override
        public WSBasicResult createFromParcel(Parcel in) {
            return new WSBasicResult(in);
        }

        @Override
        public WSBasicResult[] newArray(int size) {
            return new WSBasicResult[size];
        }
    };
}
