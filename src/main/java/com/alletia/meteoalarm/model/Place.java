/*
 * Holds one location's weather snapshot, and it does three jobs. Gson fills it from web-service
 * JSON through @SerializedName, the com.mobandme.ada Entity base stores it in table tPlaces
 * through @TableField, and Android passes it between components as a Parcelable. Setters and the
 * bulk methods modificar and updateDetails change fields and then call the inherited setStatus(2).
 * The delete methods call setStatus(3) on each child entry before calling setStatus(2) on the
 * place. writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package com.alletia.meteoalarm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.mobandme.ada.Entity;
import com.mobandme.ada.annotations.Table;
import com.mobandme.ada.annotations.TableField;

import java.util.ArrayList;
import java.util.List;

@Table(name="tPlaces")
public class Place extends Entity implements Parcelable {

    /**
     * Ordering clause that sorts rows by ID ascending.
     */
    public static String DEFAULT_ORDER = "ID ASC";
    /**
     * Status text and message from the web service; they are not stored in tPlaces, and their
     * setters do not call setStatus.
     */
    @SerializedName("result")
    public String strResult;
    @SerializedName("strMsg")
    public String strMsg;

    /**
     * JSON key "lat" maps to column latitude; the blank line after the annotations does not detach
     * them from the field.
     */
    @SerializedName("lat")
    @TableField(name="latitude",datatype=4)

    public double latitude;
    @TableField(name="longitude",datatype=4) @SerializedName("lon")
    public double longitude;
    @TableField(name="strLatitude",datatype=7)
    public String strLatitude;
    @TableField(name="strLongitude",datatype=7)
    public String strLongitude;
    @SerializedName("strTitle")
    @TableField(name="strTitle",datatype=7) public String strTitle;
    @SerializedName("strUrlTempImg")
    @TableField(name="strUrlTempImg",datatype=7) public String strUrlTempImg;

    @SerializedName("temp")
    @TableField(name="temp",datatype=4) public double temp;
    @SerializedName("tempSense")
    @TableField(name="tempSense",datatype=4) public double tempSense;
    @SerializedName("tempMax")
    @TableField(name="tempMax",datatype=4) public double tempMax;
    /**
     * JSON key hourTempMax fills a column named strHourTempMax; the JSON name, field name and
     * column name need not agree, as with sunrise, sunset and UTC below.
     */
    @SerializedName("hourTempMax")
    @TableField(name="strHourTempMax",datatype=7) public String strHourTempMax;
    @SerializedName("tempMin")
    @TableField(name="tempMin",datatype=4) public double tempMin;
    @SerializedName("hourTempMin")
    @TableField(name="strHourTempMin",datatype=7) public String strHourTempMin;
    @SerializedName("rainProb")
    @TableField(name="rainProb",datatype=2) public int rainProb;
    @SerializedName("pressure")
    @TableField(name="pressure",datatype=4) public double pressure;
    @SerializedName("humidity")
    @TableField(name="humidity",datatype=2) public int humidity;
    @SerializedName("strUrlHumidityImg")
    @TableField(name="strUrlHumidityImg",datatype=7) public String strUrlHumidityImg;
    @SerializedName("windSpeed")
    @TableField(name="windSpeed",datatype=4) public double windSpeed;
    @SerializedName("strUrlWindSpeedImg")
    @TableField(name="strUrlWindSpeedImg",datatype=7) public String strUrlWindSpeedImg;
    @SerializedName("uvIndex")
    @TableField(name="uvIndex",datatype=4) public double uvIndex;
    @SerializedName("strUrlUvIndexImg")
    @TableField(name="strUrlUvIndexImg",datatype=7) public String strUrlUvIndexImg;
    @SerializedName("sunrise")
    @TableField(name="strSunrise",datatype=7) public String strSunrise;
    @SerializedName("sunset")
    @TableField(name="strSunset",datatype=7) public String strSunset;

    @SerializedName("UTC")
    @TableField(name="utc",datatype=2) public int utc;

    /**
     * Child rows parcelled with NextDay.CREATOR and NextHour.CREATOR; both constructors start them
     * as empty lists.
     */
    @SerializedName("arrayNextDays")
    @TableField(name="arrayNextDays",datatype=10) public List<NextDay> arrayNextDays;
    @SerializedName("arrayNextHours")
    @TableField(name="arrayNextHours",datatype=10) public List<NextHour> arrayNextHours;

    @TableField(name="arrayNotifications",datatype=10) public List<Notificacio> arrayNotifications;
    @TableField(name="isPrincipal",datatype=1) public boolean isPrincipal;

    @TableField(name="detailsDownloaded",datatype=1) public boolean detailsDownloaded;

    public double getLatitude() {
        return latitude;
    }

    /**
     * Like every setter except setStrResult and setStrMsg, this calls the inherited setStatus(2)
     * after assigning.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
        setStatus(2);
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
        setStatus(2);
    }

    public String getStrTitle() {
        return strTitle;
    }

    public void setStrTitle(String _strTitle) {
        this.strTitle = _strTitle;
        setStatus(2);
    }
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
    public String getStrUrlTempImg() {
        return strUrlTempImg;
    }

    public void setStrUrlTempImg(String strUrlTempImg) {
        this.strUrlTempImg = strUrlTempImg;
        setStatus(2);
    }

    public double getTemp() {
        return temp;
    }

    public void setTemp(double temp) {
        this.temp = temp;
        setStatus(2);
    }

    public double getTempSense() {
        return tempSense;
    }

    public void setTempSense(double tempSense) {
        this.tempSense = tempSense;
        setStatus(2);
    }

    public double getTempMax() {
        return tempMax;
    }

    public void setTempMax(double tempMax) {
        this.tempMax = tempMax;
        setStatus(2);
    }

    public double getTempMin() {
        return tempMin;
    }

    public void setTempMin(double tempMin) {
        this.tempMin = tempMin;
        setStatus(2);
    }

    public String getStrHourTempMax() {
        return strHourTempMax;
    }

    public void setStrHourTempMax(String strHourTempMax) {
        this.strHourTempMax = strHourTempMax;
        setStatus(2);
    }

    public String getStrHourTempMin() {
        return strHourTempMin;
    }

    public void setStrHourTempMin(String strHourTempMin) {
        this.strHourTempMin = strHourTempMin;
        setStatus(2);
    }

    public int getRainProb() {
        return rainProb;
    }

    public void setRainProb(int rainProb) {
        this.rainProb = rainProb;
        setStatus(2);
    }

    public double getPressure() {
        return pressure;
    }

    public void setPressure(double pressure) {
        this.pressure = pressure;
        setStatus(2);
    }

    public int getHumidity() {
        return humidity;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
        setStatus(2);
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(double windSpeed) {
        this.windSpeed = windSpeed;
        setStatus(2);
    }

    public String getStrUrlHumidityImg() {
        return strUrlHumidityImg;
    }

    public void setStrUrlHumidityImg(String strUrlHumidityImg) {
        this.strUrlHumidityImg = strUrlHumidityImg;
        setStatus(2);
    }

    public String getStrUrlWindSpeedImg() {
        return strUrlWindSpeedImg;
    }

    public void setStrUrlWindSpeedImg(String strUrlWindSpeedImg) {
        this.strUrlWindSpeedImg = strUrlWindSpeedImg;
        setStatus(2);
    }

    public double getUvIndex() {
        return uvIndex;
    }

    public void setUvIndex(double uvIndex) {
        this.uvIndex = uvIndex;
        setStatus(2);
    }

    public String getStrUrlUvIndexImg() {
        return strUrlUvIndexImg;
    }

    public void setStrUrlUvIndexImg(String strUrlUvIndexImg) {
        this.strUrlUvIndexImg = strUrlUvIndexImg;
        setStatus(2);
    }

    public String getStrSunrise() {
        return strSunrise;
    }

    public void setStrSunrise(String strSunrise) {
        this.strSunrise = strSunrise;
        setStatus(2);
    }

    public String getStrSunset() {
        return strSunset;
    }

    public void setStrSunset(String strSunset) {
        this.strSunset = strSunset;
        setStatus(2);
    }

    public int getUtc() {
        return utc;
    }

    public void setUtc(int utc) {
        this.utc = utc;
        setStatus(2);
    }

    public List<NextDay> getArrayNextDays() {
        return arrayNextDays;
    }

    public void setArrayNextDays(List<NextDay> arrayNextDays) {
        this.arrayNextDays = arrayNextDays;
        setStatus(2);
    }

    public List<NextHour> getArrayNextHours() {
        return arrayNextHours;
    }

    public void setArrayNextHours(List<NextHour> arrayNextHours) {
        this.arrayNextHours = arrayNextHours;
        setStatus(2);
    }

    public String getStrLatitude() {
        return strLatitude;
    }

    public void setStrLatitude(String strLatitude) {
        this.strLatitude = strLatitude;
        setStatus(2);
    }

    public String getStrLongitude() {
        return strLongitude;
    }

    public void setStrLongitude(String strLongitude) {
        this.strLongitude = strLongitude;
        setStatus(2);
    }

    public List<Notificacio> getArrayNotifications() {
        return arrayNotifications;
    }

    public void setArrayNotifications(List<Notificacio> arrayNotifications) {
        this.arrayNotifications = arrayNotifications;
        setStatus(2);
    }

    public boolean getIsPrincipal() {
        return isPrincipal;
    }

    public void setIsPrincipal(boolean isPrincipal) {
        this.isPrincipal = isPrincipal;
        setStatus(2);
    }

    public boolean getDetailsDownloaded() {
        return detailsDownloaded;
    }

    public void setDetailsDownloaded(boolean detailsDownloaded) {
        this.detailsDownloaded = detailsDownloaded;
        setStatus(2);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding, removing or
     * reordering a field in one without the other shifts every later read. Each list is created
     * fresh and filled by readTypedList with the child type's CREATOR. Booleans come back from
     * single bytes, and any nonzero byte means true.
     */
    public Place(Parcel in) {
        strResult = in.readString();
        strMsg = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        strLatitude = in.readString();
        strLongitude = in.readString();
        strTitle = in.readString();
        strUrlTempImg = in.readString();
        temp = in.readDouble();
        tempSense = in.readDouble();
        tempMax = in.readDouble();
        strHourTempMax = in.readString();
        tempMin = in.readDouble();
        strHourTempMin = in.readString();
        rainProb = in.readInt();
        pressure = in.readDouble();
        humidity = in.readInt();
        strUrlHumidityImg = in.readString();
        windSpeed = in.readDouble();
        strUrlWindSpeedImg = in.readString();
        uvIndex = in.readDouble();
        strUrlUvIndexImg = in.readString();
        strSunrise = in.readString();
        strSunset = in.readString();
        utc = in.readInt();

        arrayNextDays = new ArrayList<>();
        in.readTypedList(arrayNextDays, NextDay.CREATOR);

        arrayNextHours = new ArrayList<>();
        in.readTypedList(arrayNextHours, NextHour.CREATOR);

        arrayNotifications = new ArrayList<>();
        in.readTypedList(arrayNotifications, Notificacio.CREATOR);

        isPrincipal = in.readByte() != 0;
        detailsDownloaded = in.readByte() != 0;
    }

    /**
     * Lets Parcel rebuild a Place; PlacesListResult passes it to readTypedList to restore its
     * list.
     */
    public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            return new Place(in);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

    /**
     * Writes the coordinate doubles into their string fields by direct assignment, so setStatus is
     * not called here. For example, latitude 41.39 becomes "41.39" and an unset latitude becomes
     * "0.0".
     */
    public void fillLatLonStrings(){
        strLatitude = String.valueOf(latitude);
        strLongitude = String.valueOf(longitude);
    }

    /**
     * Starts every string empty, every number at 0, both flags false and every list empty. When
     * Gson builds a Place through this constructor, keys absent from the JSON keep these values.
     */
    public Place() {
        strResult = "";
        strMsg = "";
        latitude = 0;
        longitude = 0;
        strTitle = "";
        strLatitude = "";
        strLongitude = "";
        strUrlTempImg = "";
        temp = 0;
        tempSense = 0;
        tempMax = 0;
        strHourTempMax = "";
        tempMin = 0;
        strHourTempMin = "";
        rainProb = 0;
        pressure = 0;
        humidity = 0;
        strUrlHumidityImg = "";
        windSpeed = 0;
        strUrlWindSpeedImg = "";
        uvIndex = 0;
        strUrlUvIndexImg = "";
        strSunrise = "";
        strSunset = "";
        utc = 0;
        arrayNextDays = new ArrayList<>();
        arrayNextHours = new ArrayList<>();
        arrayNotifications = new ArrayList<>();
        isPrincipal = false;
        detailsDownloaded = false;
    }

    /**
     * Merges a newly fetched place into this one and calls setStatus(2) once at the end.
     * Coordinates change only when the new value differs and is nonzero: with latitude 41.4 and a
     * new latitude of 0.0, 41.4 is kept. The title changes only when the new one is non-empty, and
     * a null new title throws NullPointerException at equals. The remaining fields, empty strings
     * included, are copied unconditionally, while isPrincipal, strResult and strMsg are untouched.
     */
    public void modificar(Place _newPlace) {
        if ((latitude != _newPlace.getLatitude())&&(_newPlace.getLatitude()!=0.0)){
            latitude = _newPlace.getLatitude();
        }
        if ((longitude != _newPlace.getLongitude())&&(_newPlace.getLongitude()!=0.0)){
            longitude = _newPlace.getLongitude();
        }

        if (!_newPlace.getStrTitle().equals("")){
            strTitle = _newPlace.getStrTitle();
        }
        strLatitude = _newPlace.getStrLatitude();
        strLongitude = _newPlace.getStrLongitude();
        strUrlTempImg = _newPlace.getStrUrlTempImg();
        temp = _newPlace.getTemp();
        tempSense = _newPlace.getTempSense();
        tempMax = _newPlace.getTempMax();
        strHourTempMax = _newPlace.getStrHourTempMax();
        tempMin = _newPlace.getTempMin();
        strHourTempMin = _newPlace.getStrHourTempMin();
        rainProb = _newPlace.getRainProb();
        pressure = _newPlace.getPressure();
        humidity = _newPlace.getHumidity();
        strUrlHumidityImg = _newPlace.getStrUrlHumidityImg();
        windSpeed = _newPlace.getWindSpeed();
        strUrlWindSpeedImg = _newPlace.getStrUrlWindSpeedImg();
        uvIndex = _newPlace.getUvIndex();
        strUrlUvIndexImg = _newPlace.getStrUrlUvIndexImg();
        strSunrise = _newPlace.getStrSunrise();
        strSunset = _newPlace.getStrSunset();
        utc = _newPlace.getUtc();
        // The lists are taken by reference, so afterwards this place and _newPlace share the same
        // list objects.
        arrayNextDays = _newPlace.getArrayNextDays();
        arrayNextHours = _newPlace.getArrayNextHours();
        arrayNotifications = _newPlace.getArrayNotifications();
        detailsDownloaded = _newPlace.getDetailsDownloaded();
        setStatus(2);
    }

    /**
     * Copies only the weather-detail fields and the NextDay and NextHour lists, the lists by
     * reference. Coordinates, their string forms, the title, notifications and isPrincipal keep
     * their current values, and setStatus(2) is called once at the end.
     */
    public void updateDetails(Place _placeDetails) {
        strUrlTempImg = _placeDetails.getStrUrlTempImg();
        temp = _placeDetails.getTemp();
        tempSense = _placeDetails.getTempSense();
        tempMax = _placeDetails.getTempMax();
        strHourTempMax = _placeDetails.getStrHourTempMax();
        tempMin = _placeDetails.getTempMin();
        strHourTempMin = _placeDetails.getStrHourTempMin();
        rainProb = _placeDetails.getRainProb();
        pressure = _placeDetails.getPressure();
        humidity = _placeDetails.getHumidity();
        strUrlHumidityImg = _placeDetails.getStrUrlHumidityImg();
        windSpeed = _placeDetails.getWindSpeed();
        strUrlWindSpeedImg = _placeDetails.getStrUrlWindSpeedImg();
        uvIndex = _placeDetails.getUvIndex();
        strUrlUvIndexImg = _placeDetails.getStrUrlUvIndexImg();
        strSunrise = _placeDetails.getStrSunrise();
        strSunset = _placeDetails.getStrSunset();
        utc = _placeDetails.getUtc();
        arrayNextDays = _placeDetails.getArrayNextDays();
        arrayNextHours = _placeDetails.getArrayNextHours();
        detailsDownloaded = _placeDetails.getDetailsDownloaded();
        setStatus(2);
    }

    /**
     * Replaces the notification list by reference; the entries of the old list get no setStatus
     * call here.
     */
    public void updateNotificacions(List<Notificacio> _arrayNotis) {
        arrayNotifications = _arrayNotis;
        setStatus(2);
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is what the Parcel constructor reads back. Booleans go out as the bytes
     * 1 or 0, and the lists go out with writeTypedList.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(strResult);
        dest.writeString(strMsg);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(strLatitude);
        dest.writeString(strLongitude);
        dest.writeString(strTitle);
        dest.writeString(strUrlTempImg);
        dest.writeDouble(temp);
        dest.writeDouble(tempSense);
        dest.writeDouble(tempMax);
        dest.writeString(strHourTempMax);
        dest.writeDouble(tempMin);
        dest.writeString(strHourTempMin);
        dest.writeInt(rainProb);
        dest.writeDouble(pressure);
        dest.writeInt(humidity);
        dest.writeString(strUrlHumidityImg);
        dest.writeDouble(windSpeed);
        dest.writeString(strUrlWindSpeedImg);
        dest.writeDouble(uvIndex);
        dest.writeString(strUrlUvIndexImg);
        dest.writeString(strSunrise);
        dest.writeString(strSunset);
        dest.writeInt(utc);
        dest.writeTypedList(arrayNextDays);
        dest.writeTypedList(arrayNextHours);
        dest.writeTypedList(arrayNotifications);
        dest.writeByte((byte) (isPrincipal ? 1 : 0));
        dest.writeByte((byte) (detailsDownloaded ? 1 : 0));
    }

    /**
     * Calls setStatus(3) on every NextDay entry and then setStatus(2) on the place. The entries
     * stay in the list, and an empty list leaves only the place's own status change.
     */
    public void deleteNextDays() {
        for (int i=0; i<arrayNextDays.size(); i++){
            arrayNextDays.get(i).setStatus(3);
        }
        setStatus(2);
    }

    /**
     * Same pattern as deleteNextDays, applied to the NextHour entries.
     */
    public void deleteNextHours() {
        for (int i=0; i<arrayNextHours.size(); i++){
            arrayNextHours.get(i).setStatus(3);
        }
        setStatus(2);
    }
    /**
     * Same pattern, applied to the notification entries.
     */
    public void deleteNotificacions() {
        for (int i=0; i<arrayNotifications.size(); i++){
            arrayNotifications.get(i).setStatus(3);
        }
        setStatus(2);
    }
}
