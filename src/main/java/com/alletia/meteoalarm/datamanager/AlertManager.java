package com.alletia.meteoalarm.datamanager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.alletia.meteoalarm.R;
import com.alletia.meteoalarm.model.LocalAlert;
import com.alletia.meteoalarm.receivers.AlertReceiver;

public class AlertManager {
    private Context context;

    public AlertManager(Context _context) {
        this.context = _context;
    }

    /**
     * The alert time is an absolute wall-clock time in epoch milliseconds (RTC_WAKEUP). It is also
     * stored as the alert timestamp. Always returns true.
     */
    public boolean addAlertInFuture(long _alertTime, String _strNomPoblacio, boolean _newAlert) {
        // An alert set again (not new) passes its stored message, which is used as it is.
        String strMessage = !_newAlert ? _strNomPoblacio : String.format("%s %s: %s", context.getResources().getString(R.string.meteoalarm_alert_part_1), _strNomPoblacio, context.getResources().getString(R.string.meteoalarm_alert_part_2));
        Intent intent = new Intent(context, AlertReceiver.class);
        intent.putExtra(AlertReceiver.EXTRA_MESSAGE, strMessage);
        intent.putExtra(AlertReceiver.EXTRA_TIMESTAMP, _alertTime);
        // The time is the request code, so each alert keeps its own PendingIntent; setting the same
        // time again updates that one.
        PendingIntent sender = PendingIntent.getBroadcast(context, (int) _alertTime, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, _alertTime, sender);

        //guarrdem l'alerta, només si és nova
        if (_newAlert) {
            DataManagerMeteo datamanager = new DataManagerMeteo(context);
            datamanager.saveAlertToDB(
                    new LocalAlert(
                            _alertTime,
                            strMessage));
        }

        return true;
    }

}
