/*
 * Tests DataManagerMeteo's storage of places, place details, alert lists and reminders against the
 * database file itself. Each test starts on a new device with a new DataManagerMeteo. restart
 * drops the in-memory DataBase.Context and initializes it again on the same file, so values read
 * afterwards must come from disk. count opens its own read-only connection to meteoalarm.db to
 * count rows with SQL. details and alerts build inputs whose values are traceable in the rows read
 * back.
 */
package com.alletia.meteoalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.alletia.meteoalarm.datamanager.DataManagerMeteo;
import com.alletia.meteoalarm.db.DataBase;
import com.alletia.meteoalarm.model.LocalAlert;
import com.alletia.meteoalarm.model.NextDay;
import com.alletia.meteoalarm.model.NextHour;
import com.alletia.meteoalarm.model.Notificacio;
import com.alletia.meteoalarm.model.Place;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

/** The stored places, details, alert lists and reminders that the screens rest on (jobs 3-9, 11). */
@RunWith(HttpClientFriendlyTestRunner.class)
public class StorageTest {

    private final Context context = AppHost.context();
    private DataManagerMeteo data;

    @Before
    public void openDatabase() {
        AppHost.newDevice();
        data = new DataManagerMeteo(context);
    }

    /** A restart of the app: a new context on the same database file, as the first screen makes it. */
    private void restart() {
        DataBase.Context = null;
        DataBase.initialize(context);
    }

    /** Counts rows in the app's database file itself. */
    private long count(String sql, String... args) {
        // A separate read-only connection sees only what the app has written to the file, not its
        // in-memory lists.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("meteoalarm.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.longForQuery(db, sql, args);
        } finally {
            db.close();
        }
    }

    /**
     * Builds traceable values. Day i gets the image string "d" + temp + "_" + i, so temp 30 and
     * day 0 give "d30.0_0". Hour i gets ts 1000 + i and temp temp + i, so hour 11 at temp 30 gives
     * ts 1011 and temp 41.
     */
    private static Place details(int days, int hours, double temp) {
        Place p = new Place();
        p.temp = temp;
        for (int i = 0; i < days; i++) {
            NextDay d = new NextDay();
            d.strUrlTempImg = "d" + temp + "_" + i;
            p.arrayNextDays.add(d);
        }
        for (int i = 0; i < hours; i++) {
            NextHour h = new NextHour();
            h.ts = 1000 + i;
            h.temp = temp + i;
            p.arrayNextHours.add(h);
        }
        return p;
    }

    private static List<Notificacio> alerts(int... ids) {
        List<Notificacio> list = new ArrayList<>();
        for (int id : ids) {
            Notificacio n = new Notificacio();
            n.intNotiID = id;
            list.add(n);
        }
        return list;
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Place p : data.getAllPlacesSaved()) {
            // A trailing * marks the main place, so a single list check covers titles, order and
            // which place is main.
            titles.add(p.getStrTitle() + (p.isPrincipal ? "*" : ""));
        }
        return titles;
    }

    @Test
    public void placesSavedWithOneMainPlaceFoundDeletedAndKeptOverRestart() {
        assertNull(DataBase.Context.PlacesSet.getMainPlace());
        data.savePlaceToDB(AppHost.place("Barcelona", 41.3874, 2.1686));
        data.savePlaceToDB(AppHost.place("Girona", 41.9794, 2.8214));
        data.savePlaceToDB(AppHost.place("Lleida", 41.6176, 0.62));
        data.savePlaceToDB(AppHost.place("Elsewhere", 41.3874, 2.1686)); // same coordinates: not added
        // The first saved place becomes main, and a place with coordinates already stored is not
        // added.
        assertEquals(List.of("Barcelona*", "Girona", "Lleida"), titles());
        assertEquals(3, count("select count(*) from tPlaces"));

        Place found = data.getPlaceFromDB("41.9794", "2.8214");
        assertEquals(DataManagerMeteo.OK, found.getStrResult());
        assertEquals("Girona", found.getStrTitle());
        // Lookup needs both coordinates to match. Girona's latitude with Lleida's longitude finds
        // nothing and returns KO.
        assertEquals(DataManagerMeteo.KO, data.getPlaceFromDB("41.9794", "0.62").getStrResult());

        // Places are matched by title here, so the coordinates 0, 0 do not matter. After each
        // change exactly one row is principal.
        data.markPlaceAsPrincipal(AppHost.place("Lleida", 0, 0));
        assertEquals(List.of("Barcelona", "Girona", "Lleida*"), titles());
        assertEquals(1, count("select count(*) from tPlaces where isPrincipal = 1"));
        data.markPlaceAsPrincipal(AppHost.place("Girona", 0, 0));
        assertEquals("Girona", DataBase.Context.PlacesSet.getMainPlace().getStrTitle());
        assertEquals(1, count("select count(*) from tPlaces where isPrincipal = 1"));

        data.deletePlaceFromDB(AppHost.place("Barcelona", 0, 0));
        data.deletePlaceFromDB(AppHost.place("Nowhere", 0, 0)); // unknown title: nothing happens
        assertEquals(List.of("Girona*", "Lleida"), titles());

        restart();
        assertEquals(List.of("Girona*", "Lleida"), titles());
    }

    @Test
    public void detailsAndAlertListsReplaceTheOldOnesWithNoStaleRows() {
        data.savePlaceToDB(AppHost.place("Barcelona", 41.3874, 2.1686));
        data.savePlaceToDB(AppHost.place("Girona", 41.9794, 2.8214));
        data.savePlaceDetailsToDB("Barcelona", details(5, 24, 10));
        data.savePlaceDetailsToDB("Girona", details(3, 2, 20));
        data.savePlaceNotificationsToDB("Barcelona", alerts(1, 4));
        data.savePlaceNotificationsToDB("Girona", alerts(9));
        // Two places give 5 + 3 = 8 days, 24 + 2 = 26 hours and 2 + 1 = 3 alerts.
        assertEquals(8, count("select count(*) from tNextDays"));
        assertEquals(26, count("select count(*) from tNextHours"));
        assertEquals(3, count("select count(*) from tNotificacions"));

        data.savePlaceDetailsToDB("Barcelona", details(4, 12, 30));
        data.savePlaceNotificationsToDB("Barcelona", alerts(7));
        // Joins on tPlaces_ID, so this counts only Barcelona's day rows.
        assertEquals(4, count("select count(*) from tNextDays d join tPlaces p on d.tPlaces_ID = p.ID where p.strTitle = ?", "Barcelona"));
        // Replacing Barcelona's lists removes its old rows: 4 + 3 = 7 days, 12 + 2 = 14 hours and
        // 1 + 1 = 2 alerts.
        assertEquals(7, count("select count(*) from tNextDays"));
        assertEquals(14, count("select count(*) from tNextHours"));
        assertEquals(2, count("select count(*) from tNotificacions"));

        restart();
        Place barcelona = data.getPlaceFromDB("41.3874", "2.1686");
        // After restart, the stored details are marked downloaded and come back with their values
        // and order, as traced in details.
        assertTrue(barcelona.detailsDownloaded);
        assertEquals(30, barcelona.getTemp(), 0);
        assertEquals(4, barcelona.getArrayNextDays().size());
        assertEquals("d30.0_0", barcelona.getArrayNextDays().get(0).strUrlTempImg);
        assertEquals(12, barcelona.getArrayNextHours().size());
        assertEquals(1011, barcelona.getArrayNextHours().get(11).ts);
        assertEquals(41, barcelona.getArrayNextHours().get(11).temp, 0);
        assertEquals(1, barcelona.getArrayNotifications().size());
        assertEquals(7, barcelona.getArrayNotifications().get(0).intNotiID);
        assertEquals(9, data.getPlaceFromDB("41.9794", "2.8214").getArrayNotifications().get(0).intNotiID);

        // an empty download clears the old lists; a deleted place takes its rows with it
        data.savePlaceDetailsToDB("Barcelona", details(0, 0, 1));
        data.savePlaceNotificationsToDB("Barcelona", alerts());
        data.deletePlaceFromDB(AppHost.place("Girona", 0, 0));
        // Empty lists clear Barcelona's rows, and deleting Girona removes its rows too, so every
        // child table ends at zero.
        assertEquals(0, count("select count(*) from tNextDays"));
        assertEquals(0, count("select count(*) from tNextHours"));
        assertEquals(0, count("select count(*) from tNotificacions"));
        restart();
        assertEquals(List.of("Barcelona*"), titles());
        // The temperature saved with the empty download, 1, survives the restart.
        assertEquals(1, data.getAllPlacesSaved().get(0).getTemp(), 0);
    }

    @Test
    public void remindersSavedOncePerTimeListedAndDeletedByTime() {
        data.saveAlertToDB(new LocalAlert(200000, "b"));
        data.saveAlertToDB(new LocalAlert(100000, "a"));
        // A reminder at a time already stored is dropped, and the first one, "b", stays.
        data.saveAlertToDB(new LocalAlert(200000, "same time")); // dropped
        assertEquals(2, count("select count(*) from tLocalAlerts"));

        restart();
        List<LocalAlert> stored = data.getAllAlertsFromDB();
        assertEquals(2, stored.size());
        assertEquals(200000, stored.get(0).getTimestamp());
        assertEquals("b", stored.get(0).getStrMessage());
        // The reminders are listed with "b" at 200000 before "a" at 100000.
        assertEquals("a", stored.get(1).getStrMessage());

        data.deleteAlertFromDB(100000);
        // Deleting a time with no reminder leaves the store unchanged.
        data.deleteAlertFromDB(12345); // unknown time: nothing deleted
        assertEquals(1, data.getAllAlertsFromDB().size());
        restart();
        assertEquals(200000, data.getAllAlertsFromDB().get(0).getTimestamp());
    }
}
