/*
 * Renders each NotificacioDescription as a list row with an icon chosen by its numeric id, a bold
 * title and a light description. getView reuses recycled rows through the ViewHolder stored in
 * each row's tag and asks getNotifIcon for the icon. The two typefaces are loaded once in the
 * constructor and applied on every bind.
 */
package com.alletia.meteoalarm.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alletia.meteoalarm.R;
import com.alletia.meteoalarm.model.NotificacioDescription;

import java.util.List;

/**
 * Classe que implementa un ArrayAdapter per a representar en un
 * llistat dels objectes que se li passin des de la posterior Acitivity
 * que implementi l'adapter i juntament amb ID_LAYOUT (per especificar el
 * layout en el quins items estaran basats els controls).
 */

public class InfoNotifListAdapter extends ArrayAdapter<NotificacioDescription> {

    /**
     * Row layout used both by the base ArrayAdapter constructor and by inflation in getView.
     */
    private static int ID_LAYOUT = R.layout.item_notificacio_description;
    private Activity activity;
    /**
     * Same list reference handed to the base ArrayAdapter; getView reads rows from it directly.
     */
    private List<NotificacioDescription> arrayItems;
    private Typeface tLight;
    private Typeface tBold;

    public InfoNotifListAdapter(Activity _act, List<NotificacioDescription> _objects) {
        super(_act, ID_LAYOUT, _objects);
        activity = _act;
        arrayItems = _objects;
        // Fonts are read from assets once per adapter instead of on every getView call.
        tLight = Typeface.createFromAsset(activity.getAssets(), "fonts/FS_Albert_Light.otf");
        tBold = Typeface.createFromAsset(activity.getAssets(), "fonts/FS_Albert_Bold.otf");
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        // No recycled row: inflate one without attaching it, since the list attaches it itself,
        // and cache its child views in a ViewHolder tag so later binds skip findViewById.
        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(ID_LAYOUT, parent, false);

            holder = new ViewHolder();
            holder.txtTitle = (TextView) row.findViewById(R.id.txtTitle);
            holder.txtDescription = (TextView) row.findViewById(R.id.txtDescription);
            holder.imgNotificacio = (ImageView) row.findViewById(R.id.imgNotificacio);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
            holder.imgNotificacio.setImageDrawable(null);
        }
        NotificacioDescription notificacio = arrayItems.get(position);
        // For an id outside 1 to 8 getNotifIcon returns null, so the row shows no icon rather than
        // the one left over from a recycled item.
        holder.imgNotificacio.setImageDrawable(getNotifIcon(notificacio.getIntId()));
        holder.txtTitle.setText(notificacio.getStrTitle());
        holder.txtDescription.setText(notificacio.getStrDesc());
        holder.txtTitle.setTypeface(tBold);
        holder.txtDescription.setTypeface(tLight);
        return row;
    }

    /**
     * Maps the id to its thumbnail drawable: 1 rain, 2 wind, 3 humidity, 4 hail, 5 thunderstorm, 6
     * uv, 7 snow, 8 dry. Any other id falls through every branch and returns null.
     */
    private Drawable getNotifIcon(int _intId) {
        Drawable drawable = null;
        if (_intId == 1) {
            drawable = activity.getResources().getDrawable(R.drawable.thumb_notificacio_rain);
        } else if (_intId == 2) {
            drawable = activity.getResources().getDrawable(R.drawable.thumb_notificacio_wind);
        } else if (_intId == 3) {
            drawable = activity.getResources().getDrawable(R.drawable.thumb_notificacio_humidity);
        } else if (_intId == 4) {
            drawable = activity.getResources().getDrawable(R.drawable.thumb_notificacio_hail);
        } else if (_intId == 5) {
            drawable = activity.getResources().getDrawable(R.drawable.thumb_notificacio_thunderstorm);
        } else if (_intId == 6) {
            drawable = activity.getResources().getDrawable(R.drawable.thumb_notificacio_uv);
        } else if (_intId == 7) {
            drawable = activity.getResources().getDrawable(R.drawable.thumb_notificacio_snow);
        } else if (_intId == 8) {
            drawable = activity.getResources().getDrawable(R.drawable.thumb_notificacio_dry);
        }
        return drawable;
    }

    /**
     * Child views of one row, stored as the row's tag so a recycled row is rebound without looking
     * its views up again.
     */
    public static class ViewHolder {
        TextView txtTitle;
        TextView txtDescription;
        ImageView imgNotificacio;
    }
}
