/*
 * Gson-mapped text for one notification: an id, title, description, extra information and
 * recommendations. It extends Entity, but its fields carry only SerializedName annotations and no
 * TableField. It can be sent as a Parcel, including inside list results.
 */
package com.alletia.meteoalarm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.mobandme.ada.Entity;
import com.mobandme.ada.annotations.Table;

@Table(name = "tNotificacions")
public class NotificacioDescription extends Entity implements Parcelable
{

    /**
     * Filled from the JSON key "id", not "nid" as in Notificacio.
     */
    @SerializedName("id")
    public int intId;

    public int getIntId()
    {
        return intId;
    }

    public void setIntId(int intId)
    {
        this.intId = intId;
    }

    /**
     * Each JSON key here has the same name as its field.
     */
    @SerializedName("strTitle")
    public String strTitle;
    @SerializedName("strDesc")
    public String strDesc;
    @SerializedName("strMesInfo")
    public String strMesInfo;
    @SerializedName("strRecomanacions")
    public String strRecomanacions;

    public String getStrTitle()
    {
        return strTitle;
    }

    public void setStrTitle(String strTitle)
    {
        this.strTitle = strTitle;
    }

    public String getStrDesc()
    {
        return strDesc;
    }

    public void setStrDesc(String strDesc)
    {
        this.strDesc = strDesc;
    }

    public String getStrMesInfo()
    {
        return strMesInfo;
    }

    public void setStrMesInfo(String strMesInfo)
    {
        this.strMesInfo = strMesInfo;
    }

    public String getStrRecomanacions()
    {
        return strRecomanacions;
    }

    public void setStrRecomanacions(String strRecomanacions)
    {
        this.strRecomanacions = strRecomanacions;
    }

    /**
     * Sets the id to 0 and every text field to an empty string, so fields missing from the JSON
     * come back as "" rather than null when Gson uses this constructor.
     */
    public NotificacioDescription()
    {
        super();

        this.intId = 0;
        this.strTitle = "";
        this.strDesc = "";
        this.strMesInfo = "";
        this.strRecomanacions = "";
    }

    // Implementació del contracte Parcelable
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Reads the int and then four strings in the exact order writeToParcel writes them; if either
     * side is changed alone, the text fields shift into the wrong slots.
     */
    public NotificacioDescription(Parcel in)
    {
        super();

        this.intId = in.readInt();
        this.strTitle = in.readString();
        this.strDesc = in.readString();
        this.strMesInfo = in.readString();
        this.strRecomanacions = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.intId);
        dest.writeString(this.strTitle);
        dest.writeString(this.strDesc);
        dest.writeString(this.strMesInfo);
        dest.writeString(this.strRecomanacions);
    }

    public static final Parcelable.Creator<NotificacioDescription> CREATOR = new Parcelable.Creator<NotificacioDescription>()
    {
        @Override
        public NotificacioDescription createFromParcel(Parcel in)
        {
            return new NotificacioDescription(in);
        }

        @Override
        public NotificacioDescription[] newArray(int size)
        {
            return new NotificacioDescription[size];
        }
    };
}
