package com.alletia.meteoalarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alletia.meteoalarm.datamanager.DataManagerMeteo;
import com.alletia.meteoalarm.db.DataBase;
import com.alletia.meteoalarm.model.Place;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part for tests and the start command: starts activities as the system would and
 * runs the main looper while the app's background tasks work.
 */
public final class AppHost {

    private AppHost() {
    }

    /** The id that the tests' device reports (Settings.Secure.ANDROID_ID). */
    public static final String DEVICE_ID = "device-1";

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new device for each test: its id set and the app's database opened anew. */
    public static void newDevice() {
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        DataBase.Context = null;
        DataBase.initialize(context());
    }

    public static Place place(String title, double lat, double lon) {
        Place place = new Place();
        place.strTitle = title;
        place.latitude = lat;
        place.longitude = lon;
        return place;
    }

    /** Stores a place through the app's own data manager, as adding it from the search does. */
    public static void storePlace(String title, double lat, double lon) {
        new DataManagerMeteo(context()).savePlaceToDB(place(title, lat, lon));
    }

    /** The launcher activity of the manifest, started through its whole start-up. */
    public static Activity launch() {
        Context context = context();
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /**
     * Starts the activity that the intent names, through onCreate, onStart and onResume; one that
     * finishes in onCreate is destroyed at once, as the system does.
     */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
            if (controller.get().isFinishing()) {
                controller.destroy();
            } else {
                controller.start().postCreate(null).resume().visible();
            }
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity that the given one started last, or returns null when it started none. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /** Follows every hand-over from the given activity to the screen that stays. */
    public static Activity follow(Activity activity) {
        Activity next;
        while ((next = next(activity)) != null) {
            activity = next;
        }
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the text views on screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
