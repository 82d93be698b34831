/*
 * Lets the user choose the temperature unit, the speed unit, the notification time and the alarm
 * update frequency. onCreate reads whether the back button should show, initControls looks up the
 * views and wires their handlers, and loadInitialValues copies the stored preferences into the
 * control fields and widgets. The toggle handlers only change those in-memory fields and their
 * images. Nothing is stored until the save text is tapped: saveSettings writes the choices, and
 * only when the hour or frequency changed does it ask the server to reconfigure alerts for the
 * main place, restoring the old values if that call fails.
 */
package com.alletia.meteoalarm;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.flurry.android.FlurryAgent;
import com.alletia.meteoalarm.classes.Constants;
import com.alletia.meteoalarm.classes.Preferences;
import com.alletia.meteoalarm.datamanager.DataManagerMeteo;
import com.alletia.meteoalarm.datamanager.SDataManagerListener;
import com.alletia.meteoalarm.db.DataBase;
import com.alletia.meteoalarm.model.Place;
import com.alletia.meteoalarm.objects.MeteoAlarmActivity;

public class SettingsActivity extends MeteoAlarmActivity {

    /**
     * Intent extra key whose boolean decides whether the back button is visible;
     * UbicacioConfigActivity sends false while the first configuration is being done.
     */
    public static String EXTRA_SHOW_BACK_BUTTON = "SettingsActivity:ShowBackButton";

    // variables globals
    private boolean showBackButton;

    // control variables
    private boolean centigradsSelected = true;
    /**
     * Holds one of the three PREFERENCE_VELOCITAT constants once a button is chosen. If the stored
     * unit matches none of them, it keeps that value, no button is lit and saveSettings writes no
     * speed unit.
     */
    private String speedSelected = "";

    // declaracio elements
    private TextView txtTitle;
    private TextView txtSave;
    private ImageButton btnBack;

    private TextView txtHoraTitle;
    private TextView txtTemperaturaTitle;
    private TextView txtVelocitatTitle;

    private ImageButton btnSwitchTemperatura;
    private ImageButton btnKmh;
    private ImageButton btnMph;
    private ImageButton btnKnots;
    private TimePicker pickerHora;

    private TextView txtUpdateAlarmTitle;
    private ImageButton btnSwitchUpdateAlarm;

    /**
     * True means PREFERENCE_UPDATE_ALARM_8 with the left switch image, and false means
     * PREFERENCE_UPDATE_ALARM_24 with the right one; only saveSettings turns it into a stored
     * preference.
     */
    private boolean eigthSelected;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // With no extras at all, or without this key, the back button stays visible.
        Bundle b = getIntent().getExtras();
        if (b!=null && b.containsKey(EXTRA_SHOW_BACK_BUTTON)) {
            showBackButton = b.getBoolean(EXTRA_SHOW_BACK_BUTTON);
        } else {
            showBackButton = true;
        }

        // showBackButton must be set before initControls, which reads it to hide the back button,
        // and loadInitialValues needs the views that initControls looks up.
        initControls();
        loadInitialValues();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Debug builds start the analytics session with a different key from release builds, and
        // the settings event is logged only once Preferences.isFirstTimeSurpassed reports true.
        if (!isDebugging()) {
            FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
        } else {
            FlurryAgent.onStartSession(this, "YOUR_FLURRY_DEBUG_API_KEY");
        }

        if (Preferences.isFirstTimeSurpassed(mContext)) {
            FlurryAgent.logEvent(Constants.STR_FLURRY_SETTINGS);
        }
    }

    private void initControls() {
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtSave = (TextView) findViewById(R.id.txtSave);
        btnBack = (ImageButton) findViewById(R.id.btnBack);

        txtHoraTitle = (TextView) findViewById(R.id.txtHoraTitle);
        txtTemperaturaTitle = (TextView) findViewById(R.id.txtTemperaturaTitle);
        txtVelocitatTitle = (TextView) findViewById(R.id.txtVelocitatTitle);

        btnSwitchTemperatura = (ImageButton) findViewById(R.id.btnSwitchTemperatura);
        btnKmh = (ImageButton) findViewById(R.id.btnKmh);
        btnMph = (ImageButton) findViewById(R.id.btnMph);
        btnKnots = (ImageButton) findViewById(R.id.btnKnots);
        pickerHora = (TimePicker) findViewById(R.id.pickerHora);

        txtUpdateAlarmTitle = (TextView) findViewById(R.id.txtUpdateAlarmTitle);
        btnSwitchUpdateAlarm = (ImageButton) findViewById(R.id.btnSwitchUpdateAlarm);

        // INVISIBLE hides the button but keeps its space in the layout.
        if (!showBackButton) {
            btnBack.setVisibility(View.INVISIBLE);
        }

        // Stored hours are 24-hour "HHmm" strings, so the picker shows 24-hour time to match them.
        pickerHora.setIs24HourView(true);

        // Saving is the only path that writes preferences; the back button finishes without
        // saving, so any toggles made are dropped.
        txtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                saveSettings();

                // CLEAR_TOP removes any activities stacked above an existing HomeActivity in the
                // task instead of adding another copy on top.
                Intent intent = new Intent(mContext, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                finish();
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                finish();
            }
        });

        // Each control handler below only changes the in-memory choice and repaints its images;
        // nothing is stored until save.
        btnSwitchUpdateAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                switchUpdateAlarm();
            }
        });

        btnSwitchTemperatura.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                switchTemperaturaClick();
            }
        });

        btnKmh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                selectKmh();
            }
        });

        btnMph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                selectMph();
            }
        });

        btnKnots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                selectKnots();
            }
        });

        // Load font
        Typeface tNormal = Typeface.createFromAsset(getAssets(), "fonts/FS_Albert.otf");
        Typeface tLight = Typeface.createFromAsset(getAssets(), "fonts/FS_Albert_Light.otf");
        txtSave.setTypeface(tNormal);
        txtTitle.setTypeface(tNormal);
        txtHoraTitle.setTypeface(tLight);
        txtTemperaturaTitle.setTypeface(tLight);
        txtVelocitatTitle.setTypeface(tLight);
        txtUpdateAlarmTitle.setTypeface(tLight);
    }

    /**
     * Fills the control fields from the stored preferences, so a save with no changes writes back
     * the same units and frequency.
     */
    private void loadInitialValues() {
        String strHora = Preferences.getNotificationsHour(mContext);
        String strVelocitat = Preferences.getVelocitatUnit(mContext);
        String strTemperatura = Preferences.getTemperaturaUnit(mContext);
        String strUpdateAlarmFreq = Preferences.getUpdateAlarmFreq(mContext);

        // Posem el switch de temperatura segons el valor incial
        if (strTemperatura.equals(Constants.PREFERENCE_TEMPERATURA_GRAUS_FARENHEIT)) {
            // Only the exact Fahrenheit constant reaches this branch; every other stored value
            // shows centigrade and saves as centigrade.
            centigradsSelected = false;
            btnSwitchTemperatura.setImageDrawable(getResources().getDrawable(R.drawable.switch_temp_farenheit_selected));
        } else {
            centigradsSelected = true;
            btnSwitchTemperatura.setImageDrawable(getResources().getDrawable(R.drawable.switch_temp_centigrads_selected));
        }

        // Posem el boto de velocitat selecionat segons el valor inicial
        speedSelected = strVelocitat;
        // The select methods also set speedSelected again and repaint all three buttons, so
        // exactly one is lit when the stored unit is known.
        if (speedSelected.equals(Constants.PREFERENCE_VELOCITAT_MILLES)) {
            selectMph();
        } else if (speedSelected.equals(Constants.PREFERENCE_VELOCITAT_KM)) {
            selectKmh();
        } else if (speedSelected.equals(Constants.PREFERENCE_VELOCITAT_NUSOS)) {
            selectKnots();
        }

        // Posem la hora que ens interessi per defecte al picker
        // An "HH" hour, as LocalitzacioActivity stores it, is that hour on the dot
        if (strHora.length() == 2) {
            // Example: a stored "07" becomes "0700", which sets the picker to 7:00.
            strHora = strHora.concat("00");
        }
        // Example: "1930" sets hour 19 and minute 30; any length other than 2 or 4 leaves the
        // picker at its default time.
        if (strHora.length() == 4) {
            pickerHora.setCurrentHour(Integer.valueOf(strHora.substring(0, 2)));
            pickerHora.setCurrentMinute(Integer.valueOf(strHora.substring(2)));
        }

        // Posem el estat del boto
        if (strUpdateAlarmFreq.equals(Constants.PREFERENCE_UPDATE_ALARM_8)) {
            // Any stored frequency other than the 8 constant is shown as the 24 option.
            eigthSelected = true;
            btnSwitchUpdateAlarm.setImageDrawable(getResources().getDrawable(R.drawable.switch_alarm_left_on));
        } else {
            eigthSelected = false;
            btnSwitchUpdateAlarm.setImageDrawable(getResources().getDrawable(R.drawable.switch_alarm_right_on));
        }
    }

    /**
     * Writes both units and the frequency on every save, but rewrites the hour and contacts the
     * server only when the hour or frequency differs from what was stored.
     */
    protected void saveSettings() {
        // Temperatura
        if (centigradsSelected) {
            Preferences.saveTemperaturaUnit(mContext, Constants.PREFERENCE_TEMPERATURA_GRAUS_CENTIGRADS);
        } else {
            Preferences.saveTemperaturaUnit(mContext, Constants.PREFERENCE_TEMPERATURA_GRAUS_FARENHEIT);
        }
        // Velocitat
        if (speedSelected.equals(Constants.PREFERENCE_VELOCITAT_MILLES)) {
            Preferences.saveVelocitatUnit(mContext, Constants.PREFERENCE_VELOCITAT_MILLES);
        } else if (speedSelected.equals(Constants.PREFERENCE_VELOCITAT_KM)) {
            Preferences.saveVelocitatUnit(mContext, Constants.PREFERENCE_VELOCITAT_KM);
        } else if (speedSelected.equals(Constants.PREFERENCE_VELOCITAT_NUSOS)) {
            Preferences.saveVelocitatUnit(mContext, Constants.PREFERENCE_VELOCITAT_NUSOS);
        }

        // Freq Update alarm
        String strOldUpdateAlarmFreq = Preferences.getUpdateAlarmFreq(mContext);
        // The old frequency is read before it is overwritten and the new one after, so the two are
        // compared in the form Preferences stores them.
        if (eigthSelected) {
            Preferences.saveUpdateAlarmFreq(mContext, Constants.PREFERENCE_UPDATE_ALARM_8);
        } else {
            Preferences.saveUpdateAlarmFreq(mContext, Constants.PREFERENCE_UPDATE_ALARM_24);
        }
        String strNewUpdateAlarmFreq = Preferences.getUpdateAlarmFreq(mContext);

        // Hora
        String strOldHora = Preferences.getNotificationsHour(mContext);
        // Example: 7:05 on the picker gives "0705". The zero padding keeps the four-character form
        // that loadInitialValues parses back. A stored two-character hour such as "07" never
        // equals this value, so it counts as a change.
        String strNewHora = String.format("%02d", pickerHora.getCurrentHour()) + String.format("%02d", pickerHora.getCurrentMinute());

        // Si la nova hora o la freqüència són diferents de les que teniem fem un update de les alarmes
        if (!strOldHora.equals(strNewHora) || !strOldUpdateAlarmFreq.equals(strNewUpdateAlarmFreq)) {
            // The hour is only rewritten when something changed; this happens before the server
            // call, and a failed call puts the old hour and frequency back.
            Preferences.saveNotificationsHour(mContext, strNewHora);

            // Actualitzem el servidor amb la nova hora configurada
            DataManagerMeteo dataManager = new DataManagerMeteo(mContext);
            // With no main place nothing is sent and nothing is rolled back, so the new hour and
            // frequency simply stay stored.
            Place place = DataBase.Context.PlacesSet.getMainPlace();
            if (place != null) {
                // The call receives the new hour and the main place's coordinates; onCompletion
                // does nothing, leaving the already saved values in place.
                dataManager.configAlert(strNewHora, place.getStrLatitude(), place.getStrLongitude(), new SDataManagerListener() {
                    @Override
                    public void onError(final Object result) {
                        // The server keeps the old set-up, so this device does too and the next save sends it again.
                        Preferences.saveNotificationsHour(mContext, strOldHora);
                        Preferences.saveUpdateAlarmFreq(mContext, strOldUpdateAlarmFreq);
                    }

                    @Override
                    public void onCompletion(final Object result) {

                    }
                });
            }
        }

    }

    /**
     * Flips between centigrade and Fahrenheit and swaps the switch image to match the new state.
     */
    protected void switchTemperaturaClick() {
        if (centigradsSelected) {
            centigradsSelected = false;
            btnSwitchTemperatura.setImageDrawable(getResources().getDrawable(R.drawable.switch_temp_farenheit_selected));
        } else {
            centigradsSelected = true;
            btnSwitchTemperatura.setImageDrawable(getResources().getDrawable(R.drawable.switch_temp_centigrads_selected));
        }
    }

    /**
     * Each of the three select methods stores its own constant and sets one on image and two off
     * images, which keeps the speed buttons mutually exclusive.
     */
    protected void selectKmh() {
        speedSelected = Constants.PREFERENCE_VELOCITAT_KM;
        btnKmh.setImageDrawable(getResources().getDrawable(R.drawable.btn_vel_kmh_on));
        btnMph.setImageDrawable(getResources().getDrawable(R.drawable.btn_vel_mph_off));
        btnKnots.setImageDrawable(getResources().getDrawable(R.drawable.btn_vel_kn_off));
    }

    protected void selectMph() {
        speedSelected = Constants.PREFERENCE_VELOCITAT_MILLES;
        btnKmh.setImageDrawable(getResources().getDrawable(R.drawable.btn_vel_kmh_off));
        btnMph.setImageDrawable(getResources().getDrawable(R.drawable.btn_vel_mph_on));
        btnKnots.setImageDrawable(getResources().getDrawable(R.drawable.btn_vel_kn_off));
    }

    protected void selectKnots() {
        speedSelected = Constants.PREFERENCE_VELOCITAT_NUSOS;
        btnKmh.setImageDrawable(getResources().getDrawable(R.drawable.btn_vel_kmh_off));
        btnMph.setImageDrawable(getResources().getDrawable(R.drawable.btn_vel_mph_off));
        btnKnots.setImageDrawable(getResources().getDrawable(R.drawable.btn_vel_kn_on));

    }

    /**
     * Toggles between 8 and 24, using the same left-means-8 and right-means-24 images as
     * loadInitialValues.
     */
    protected void switchUpdateAlarm() {
        if (eigthSelected) {
            eigthSelected = false;
            btnSwitchUpdateAlarm.setImageDrawable(getResources().getDrawable(R.drawable.switch_alarm_right_on));
        } else {
            eigthSelected = true;
            btnSwitchUpdateAlarm.setImageDrawable(getResources().getDrawable(R.drawable.switch_alarm_left_on));
        }
    }

}
