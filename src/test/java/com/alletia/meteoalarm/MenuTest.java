/*
 * Drives the Home drawer menu under Robolectric against a local WeatherService. Each test starts
 * with a fresh service and device, stores three places with Lleida first, and launches Home. The
 * private helpers find menu rows by their title text, then read a row's star image and alert
 * badge. storedTitles reads the database directly, so the visible list can be checked against what
 * was saved. The tests cover moving the star and count to another main place, deleting places in
 * edit mode, and the footer links that start other screens.
 */
package com.alletia.meteoalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alletia.meteoalarm.classes.Preferences;
import com.alletia.meteoalarm.datamanager.DataManagerMeteo;
import com.alletia.meteoalarm.db.DataBase;
import com.alletia.meteoalarm.model.Place;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import weatherservice.WeatherService;

/** Job 11: the drawer menu of Home. */
@RunWith(HttpClientFriendlyTestRunner.class)
public class MenuTest {

    private WeatherService ws;
    private Context ctx;
    private Activity home;
    private ListView list;

    @Before
    public void setUp() {
        // A new service is started for every test and stopped in tearDown, so no state carries
        // over between tests.
        ws = WeatherService.start();
        ctx = AppHost.context();
        AppHost.newDevice();
        // Saved before Home starts, so Home finds the configuration already done when it launches.
        Preferences.saveConfigurationState(ctx, true);
        // The order matters: store keeps the first title, Lleida, as the main place.
        PlaceDetailsTest.store(ws, "Lleida", "Barcelona", "Girona");
        home = AppHost.start(new Intent(ctx, HomeActivity.class));
        list = home.findViewById(R.id.listMenuOptions);
    }

    @After
    public void tearDown() {
        ws.stop();
    }

    /**
     * Idles the main looper first so that pending adapter changes are laid out. Children without a
     * txtBtnText view, such as the header row, are skipped, so title indexes run one behind the
     * list's child indexes.
     */
    private List<String> rows() {
        AppHost.idle();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.txtBtnText);
            if (t != null) {
                titles.add(t.getText().toString());
            }
        }
        return titles;
    }

    private View row(String title) {
        // Adds one to skip the header. For example, Barcelona is title 1 and so child 2. A missing
        // title gives indexOf -1 and so returns the header row.
        return list.getChildAt(rows().indexOf(title) + 1);
    }

    private boolean starred(String title) {
        ImageView star = row(title).findViewById(R.id.imgPreferit);
        // Compares the drawable's source resource, read through the Robolectric shadow, with the
        // selected-star image.
        return shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.ic_lloc_preferit_selected;
    }

    private String badge(String title) {
        TextView count = row(title).findViewById(R.id.txtNumNotificacions);
        // Returns null while the count view is hidden, otherwise its text, such as "(3)".
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : null;
    }

    private List<String> storedTitles() {
        return new DataManagerMeteo(ctx).getAllPlacesSaved().stream().map(Place::getStrTitle).collect(Collectors.toList());
    }

    @Test
    public void placesWithStarAndCountAndChoosingAnotherMainPlace() {
        assertEquals(List.of("Lleida", "Barcelona", "Girona"), rows());
        // The alert count arrives from the service asynchronously, so the test polls until the
        // badge shows.
        AppHost.waitUntil(() -> badge("Lleida") != null);
        assertEquals("(3)", badge("Lleida"));
        assertNull(badge("Barcelona"));
        assertTrue(starred("Lleida"));
        assertTrue(!starred("Barcelona") && !starred("Girona"));

        // a tap on a place shows its page (the list's first row is the header)
        list.performItemClick(row("Girona"), 3, 0);
        // Row position 3 is Girona, after the header, Lleida and Barcelona, so the pager moves to
        // page index 2, the third place.
        assertEquals(2, ((ViewPager) home.findViewById(R.id.pagerSeccions)).getCurrentItem());

        row("Barcelona").findViewById(R.id.imgPreferit).performClick();
        // Tapping another place's star sends an alert setup for device-1 to the service, so the
        // test waits until the service has one.
        AppHost.waitUntil(() -> ws.getSetup("device-1") != null);
        WeatherService.AlertSetup setup = ws.getSetup("device-1");
        assertEquals("Barcelona", setup.placeTitle);
        assertEquals("41.3874", setup.lat);
        assertEquals("2.1686", setup.lon);
        // The setup carries the notification hour saved in the preferences.
        assertEquals(Preferences.getNotificationsHour(ctx), setup.hour);
        assertEquals("Barcelona", DataBase.Context.PlacesSet.getMainPlace().getStrTitle());
        assertTrue(starred("Barcelona"));
        assertTrue(!starred("Lleida") && !starred("Girona"));
        AppHost.waitUntil(() -> badge("Barcelona") != null);
        assertEquals("(2)", badge("Barcelona"));
        assertNull(badge("Lleida"));
    }

    @Test
    public void editModeDeletesPlacesAndEndsWithOnePlaceLeft() {
        // Entering edit mode switches the link text to the done string. Lleida, the main place,
        // gets no delete button, while the other places do.
        TextView edit = home.findViewById(R.id.txtMenuEdit);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        assertEquals(ctx.getString(R.string.menu_editar_llocs_hecho), edit.getText().toString());
        assertEquals(View.INVISIBLE, row("Lleida").findViewById(R.id.txtDelete).getVisibility());
        assertEquals(View.VISIBLE, row("Girona").findViewById(R.id.txtDelete).getVisibility());

        row("Girona").findViewById(R.id.txtDelete).performClick();
        assertEquals(List.of("Lleida", "Barcelona"), rows());
        // A delete removes the place from the menu, from the database and from the Home pager,
        // which drops to two pages.
        assertEquals(List.of("Lleida", "Barcelona"), storedTitles());
        assertEquals(2, ((ViewPager) home.findViewById(R.id.pagerSeccions)).getAdapter().getCount());
        assertEquals(View.VISIBLE, edit.getVisibility());

        row("Barcelona").findViewById(R.id.txtDelete).performClick();
        assertEquals(List.of("Lleida"), rows());
        assertEquals(List.of("Lleida"), storedTitles());
        // Once only one place is left, the edit link is gone, its text returns to the edit string,
        // and the last place has no delete button.
        assertEquals(View.GONE, edit.getVisibility());
        assertEquals(ctx.getString(R.string.menu_editar_llocs), edit.getText().toString());
        assertEquals(View.INVISIBLE, row("Lleida").findViewById(R.id.txtDelete).getVisibility());
    }

    @Test
    public void footerLinksStartTheirScreens() {
        // The two arrays are parallel, pairing each footer link with the activity it must start.
        // getNextStartedActivity consumes one started intent per call, so each pass checks only
        // the activity its own click started.
        int[] links = {R.id.layoutSettings, R.id.layoutInfo, R.id.layoutSauleda, R.id.layoutPrivacitat};
        Class<?>[] screens = {SettingsActivity.class, InfoActivity.class, AboutActivity.class, CondicionsActivity.class};
        for (int i = 0; i < links.length; i++) {
            home.findViewById(links[i]).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }
}
