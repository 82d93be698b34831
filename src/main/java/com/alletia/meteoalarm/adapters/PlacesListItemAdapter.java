/*
 * Shows the saved places in the navigation drawer menu and lets the user mark one as principal, or
 * delete one while edit mode is on. getView binds each row and, for the principal place, fetches
 * its active-notification count asynchronously, caching the formatted text in strNumNotificacions
 * and redrawing once it arrives. The click listeners are shared by all rows and read the Place
 * from the clicked view's tag. They update storage through DataManagerMeteo, adjust the adapter's
 * own list and then notify the MenuPlaceChangedListener.
 */
package com.alletia.meteoalarm.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alletia.meteoalarm.R;
import com.alletia.meteoalarm.classes.Preferences;
import com.alletia.meteoalarm.datamanager.DataManagerMeteo;
import com.alletia.meteoalarm.datamanager.SDataManagerListener;
import com.alletia.meteoalarm.model.CountNotificationsResult;
import com.alletia.meteoalarm.model.Place;

import java.util.List;

/**
 * Classe que implementa un ArrayAdapter per a representar en un
 * llistat els llocs que es poden seleccionar en el menu, marcar com a
 * preferit o eliminar.
 */

public class PlacesListItemAdapter extends ArrayAdapter<Place> {
    private static int ID_LAYOUT = R.layout.item_menu_navigationdrawer;
    private Activity activity;
    /**
     * When true, non-principal rows show their delete button. setEditMode does not redraw, so rows
     * pick up a new value on their next getView.
     */
    private boolean editMode;
    /**
     * Rows are read from this field, not from the base adapter's data. It starts as the list given
     * to the constructor but is replaced by a fresh load from storage after a principal change.
     */
    private List<Place> arrayItems;
    private MenuPlaceChangedListener listenerMenuPlaces;
    /**
     * Cached count text for the principal place, e.g. "(3)". An empty string means not fetched
     * yet, so the next bind of the principal row starts a request.
     */
    private String strNumNotificacions = "";
    private DataManagerMeteo dataManager;

    private Typeface tLight;


    public PlacesListItemAdapter(Activity activity, List<Place> objects, MenuPlaceChangedListener _listener) {
        super(activity, ID_LAYOUT, objects);
        this.activity = activity;
        this.arrayItems = objects;
        tLight = Typeface.createFromAsset(activity.getAssets(), "fonts/FS_Albert_Light.otf");
        dataManager = new DataManagerMeteo(activity);
        listenerMenuPlaces = _listener;
        setEditMode(false);
    }

    public boolean getEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public List<Place> getArrayItems() {
        return arrayItems;
    }

    public void setArrayItems(List<Place> arrayItems) {
        // Only swaps the reference; rows refresh when the adapter is next notified or redrawn.
        this.arrayItems = arrayItems;
    }

    @Override
    public boolean isEmpty() {
        // Reports non-empty even when there are no places, so an AdapterView using this adapter
        // does not switch to its empty view.
        return false;
    }


    @Override
    public int getCount() {
        // Counts the field list, so the count follows setArrayItems and the reload after a
        // principal change.
        return this.arrayItems.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(ID_LAYOUT, parent, false);

            holder = new ViewHolder();
            holder.txtBtnText = (TextView) row.findViewById(R.id.txtBtnText);
            holder.txtNumNotificacions = (TextView) row.findViewById(R.id.txtNumNotificacions);
            holder.imgPreferit = (ImageView) row.findViewById(R.id.imgPreferit);
            // Listeners are attached once per inflated row. Because they are shared, the place a
            // click acts on comes from the tag set on each bind below.
            holder.imgPreferit.setOnClickListener(onPreferitClickedListener);
            holder.txtDelete = (TextView) row.findViewById(R.id.txtDelete);
            holder.txtDelete.setOnClickListener(onDeleteClickedListener);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
            holder.imgPreferit.setImageDrawable(null);
        }
        Place place = arrayItems.get(position);

        // set listener objectes
        holder.imgPreferit.setTag(place);
        // Tags are reset on every bind, because a recycled row may previously have shown another
        // place.
        holder.txtDelete.setTag(place);

        if (!place.getIsPrincipal()) {
            holder.imgPreferit.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_lloc_preferit_unselected));
            holder.txtNumNotificacions.setText("");
            holder.txtNumNotificacions.setVisibility(View.GONE);
        } else {
            holder.imgPreferit.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_lloc_preferit_selected));
            // Empty cache: request the count and show nothing yet. onCompletion turns a total of 3
            // into "(3)" and calls notifyDataSetChanged, which rebinds this row into the branches
            // below. onError leaves the cache empty, so each later bind of the principal row asks
            // again.
            if (strNumNotificacions.equals("")) {
                dataManager.countActiveNotifications(place.getStrLatitude(), place.getStrLongitude(), new SDataManagerListener() {
                    @Override
                    public void onError(Object result) {
                    }

                    @Override
                    public void onCompletion(Object result) {
                        strNumNotificacions = String.format("(%s)", String.valueOf(((CountNotificationsResult) result).getIntTotal()));
                        notifyDataSetChanged();
                    }
                });
            } else if (!strNumNotificacions.equals("(0)")) {
                // A cached "(0)" hides the counter; any other cached text is shown.
                holder.txtNumNotificacions.setText(strNumNotificacions);
                holder.txtNumNotificacions.setVisibility(View.VISIBLE);
            } else {
                holder.txtNumNotificacions.setText("");
                holder.txtNumNotificacions.setVisibility(View.GONE);
            }
        }

        // The delete button appears only in edit mode and only for non-principal places. INVISIBLE
        // keeps its space, so the row layout does not shift.
        if (editMode) {
            if (!place.getIsPrincipal()) {
                holder.txtDelete.setVisibility(View.VISIBLE);
            } else {
                holder.txtDelete.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.txtDelete.setVisibility(View.INVISIBLE);
        }
        holder.txtBtnText.setText(place.getStrTitle());
        holder.txtBtnText.setTypeface(tLight);
        holder.txtNumNotificacions.setTypeface(tLight);
        holder.txtDelete.setTypeface(tLight);
        return row;
    }

    /**
     * Tapping an already principal place does nothing. Otherwise the place is stored as principal
     * and the list is reloaded so every row's principal flag is current. The count cache is
     * cleared so the new principal row fetches its own count, and an alert is configured for its
     * coordinates at the preferred notification hour, ignoring the result.
     */
    private View.OnClickListener onPreferitClickedListener = new View.OnClickListener() {
        public void onClick(View v) {
            final Place lloc = (Place) v.getTag();
            if (!lloc.isPrincipal) {
                dataManager.markPlaceAsPrincipal(lloc);
                arrayItems = dataManager.getAllPlacesSaved();
                strNumNotificacions = "";
                notifyDataSetChanged();
                dataManager.configAlert(Preferences.getNotificationsHour(activity), lloc.getStrLatitude(), lloc.getStrLongitude(), new SDataManagerListener() {
                    @Override
                    public void onError(Object result) {
                    }

                    @Override
                    public void onCompletion(Object result) {
                    }
                });
                if (listenerMenuPlaces != null) {
                    listenerMenuPlaces.onPreferitChanged();
                }
            }
        }
    };

    /**
     * Deletes the place from storage first, then from the in-memory list, and only then tells the
     * listener.
     */
    private View.OnClickListener onDeleteClickedListener = new View.OnClickListener() {
        public void onClick(View v) {
            Place lloc = (Place) v.getTag();
            dataManager.deletePlaceFromDB(lloc);
            eliminarLloc(lloc);
            if (listenerMenuPlaces != null) {
                listenerMenuPlaces.onPlaceDeleted(lloc);
            }
        }
    };

    /**
     * Removes only the first entry whose title equals the given place's title, matching by title
     * rather than by object, and notifies. A null place or no match leaves the list unchanged. If
     * two places share a title, only the earlier one is removed.
     */
    protected void eliminarLloc(Place _lloc) {
        if (_lloc != null) {
            boolean trobat = false;
            int pos = 0;
            while (!trobat && pos < arrayItems.size()) {
                if (arrayItems.get(pos).getStrTitle().equals(_lloc.getStrTitle())) {
                    trobat = true;
                    arrayItems.remove(pos);
                    notifyDataSetChanged();
                }
                pos++;
            }
        }
    }


    /**
     * Child views of one menu row, kept as the row's tag so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        TextView txtBtnText;
        TextView txtNumNotificacions;
        ImageView imgPreferit;
        TextView txtDelete;
    }
}
