/*
 * A stored next-hour forecast entry with a timestamp, rain probability, temperature-image URL and
 * temperature, mapped to the tNextHours table. Gson fills it from JSON by the same key names, and
 * it can be sent as a Parcel.
 */
package com.alletia.meteoalarm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.mobandme.ada.Entity;
import com.mobandme.ada.annotations.Table;
import com.mobandme.ada.annotations.TableField;

@Table(name = "tNextHours")
public class NextHour extends Entity implements Parcelable
{

    /**
     * The JSON key and the column are both named "ts", matching the field.
     */
    @SerializedName("ts")
    @TableField(datatype = 3, name = "ts")
    public long ts;

    @SerializedName("rainProb")
    @TableField(datatype = 2, name = "rainProb")
    public int rainProb;

    @SerializedName("strUrlTempImg")
    @TableField(datatype = 7, name = "strUrlTempImg")
    public String strUrlTempImg;

    @SerializedName("temp")
    @TableField(datatype = 4, name = "temp")
    public double temp;

    public long getTs()
    {
        return ts;
    }

    /**
     * Every setter in this class calls setStatus(2) after assigning its field.
     */
    public void setTs(long ts)
    {
        this.ts = ts;

        setStatus(2);
    }

    public int getRainProb()
    {
        return rainProb;
    }

    public void setRainProb(int rainProb)
    {
        this.rainProb = rainProb;

        setStatus(2);
    }

    public String getStrUrlTempImg()
    {
        return strUrlTempImg;
    }

    public void setStrUrlTempImg(String strUrlTempImg)
    {
        this.strUrlTempImg = strUrlTempImg;

        setStatus(2);
    }

    public double getTemp()
    {
        return temp;
    }

    public void setTemp(double temp)
    {
        this.temp = temp;

        setStatus(2);
    }

    /**
     * Gives numeric fields zero and the URL an empty string, so values missing from the JSON keep
     * these defaults when Gson uses this constructor.
     */
    public NextHour()
    {
        super();

        this.ts = 0;
        this.rainProb = 0;
        this.strUrlTempImg = "";
        this.temp = 0.0;
    }

    // Implementació del contracte Parcelable
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Read order is long, int, string, double, the same order writeToParcel uses; reordering one
     * side corrupts the values. Only these four fields pass through the parcel.
     */
    public NextHour(Parcel in)
    {
        super();

        this.ts = in.readLong();
        this.rainProb = in.readInt();
        this.strUrlTempImg = in.readString();
        this.temp = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(this.ts);
        dest.writeInt(this.rainProb);
        dest.writeString(this.strUrlTempImg);
        dest.writeDouble(this.temp);
    }

    public static final Parcelable.Creator<NextHour> CREATOR = new Parcelable.Creator<NextHour>()
    {
        @Override
        public NextHour createFromParcel(Parcel in)
        {
            return new NextHour(in);
        }

        @Override
        public NextHour[] newArray(int size)
        {
            return new NextHour[size];
        }
    };
}
