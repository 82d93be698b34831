/*
 * Checks four small view and input helpers directly, with no activity. It covers
 * ScrollHideListener's show and hide rule, CharInputType's keyboard choice for each mask char, the
 * zoom page transformer's fade and CustomScrollView's touch gating. Views are built on AppHost's
 * application context.
 */
package com.alletia.meteoalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.alletia.meteoalarm.classes.PageTransformerZoomOutZoomIn;
import com.alletia.meteoalarm.objects.CustomScrollView;
import com.alletia.sbaseobjects.listeners.ScrollHideListener;
import com.alletia.sbaseobjects.tools.maskformatter.CharInputType;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

/** The small library classes the app carries: their rules, not their accessors. */
@RunWith(HttpClientFriendlyTestRunner.class)
public class LibraryCallsTest {

    @Test
    public void scrollHideListenerHidesAndShowsOnlyPastItsThresholds() {
        // Records callbacks in order, so each assertion checks which ones fired and how many
        // times.
        List<String> calls = new ArrayList<>();
        ScrollHideListener listener = new ScrollHideListener(new ScrollHideListener.StartScrollListener() {
            @Override public void showUI() { calls.add("show"); }
            @Override public void hideUI() { calls.add("hide"); }
        });
        // Scroll amounts go in as dy with a null RecyclerView; the listener works from dy alone in
        // these calls.
        listener.onScrolled(null, 0, 60);
        listener.onScrolled(null, 0, 40);                      // 100 down: not past the hide threshold
        assertTrue(calls.isEmpty());
        listener.onScrolled(null, 0, -30);                     // up while shown: nothing to show
        listener.onScrolled(null, 0, 1);                       // 101 down
        // The -30 while shown did not reduce the down total: 60 + 40 + 1 = 101 passes 100 and
        // hides.
        assertEquals(List.of("hide"), calls);
        listener.onScrolled(null, 0, 500);                     // down while hidden: no second hide
        listener.onScrolled(null, 0, -15);
        listener.onScrolled(null, 0, -20);                     // 35 up, the down total dropped
        assertEquals(1, calls.size());
        listener.onScrolled(null, 0, -10);                     // 45 up, past 40
        assertEquals(List.of("hide", "show"), calls);
        listener.onScrolled(null, 0, 101);                     // again 101 down after showing
        // After a show the down count starts again from zero, so a full 101 is needed for the
        // second hide.
        assertEquals(List.of("hide", "show", "hide"), calls);

        // Cleared so the custom listener's calls are checked on their own.
        calls.clear();
        // Thresholds 5 and 10: 6 up is enough to show, so the show side uses 5, and 11 down passes
        // 10 to hide.
        ScrollHideListener custom = new ScrollHideListener(5, 10, new ScrollHideListener.StartScrollListener() {
            @Override public void showUI() { calls.add("show"); }
            @Override public void hideUI() { calls.add("hide"); }
        });
        custom.isHidden();                                     // told the UI is hidden already
        custom.onScrolled(null, 0, -6);
        custom.onScrolled(null, 0, 11);
        assertEquals(List.of("show", "hide"), calls);
    }

    @Test
    public void charInputTypeChoosesTheKeyboardForTheNextMaskChar() {
        // The class and the cap-characters flag OR-ed into one int, as the method returns it for
        // uppercase input.
        int caps = EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_CAP_CHARACTERS;
        // Digits and the lowercase d get the number keyboard; each char is the assertion message,
        // so a failure names it.
        for (char c : "0579d".toCharArray()) {
            assertEquals(String.valueOf(c), EditorInfo.TYPE_CLASS_NUMBER, CharInputType.getKeyboardTypeForNextChar(c));
        }
        for (char c : "%AZ".toCharArray()) {
            assertEquals(String.valueOf(c), caps, CharInputType.getKeyboardTypeForNextChar(c));
        }
        // Other lowercase letters, capital D, a dash and a space all fall back to plain text.
        for (char c : "aDz- ".toCharArray()) {
            assertEquals(String.valueOf(c), EditorInfo.TYPE_CLASS_TEXT, CharInputType.getKeyboardTypeForNextChar(c));
        }
    }

    @Test
    public void zoomTransformerFadesPagesByTheirDistanceFromTheCentre() {
        PageTransformerZoomOutZoomIn transformer = new PageTransformerZoomOutZoomIn();
        // One page is reused for every case, so the alpha of 1 at position 2 is set by the
        // transform and not left over from a fresh view.
        View page = new View(AppHost.context());
        // Pairs of position and expected alpha. Each pair fits alpha = |1 - |position||: 0.25
        // gives 0.75, -1.5 gives 0.5 and 2 gives 1.
        float[][] cases = {{0f, 1f}, {0.25f, 0.75f}, {-0.5f, 0.5f}, {1f, 0f}, {-1f, 0f}, {-1.5f, 0.5f}, {2f, 1f}};
        for (float[] c : cases) {
            transformer.transformPage(page, c[0]);
            assertEquals("position " + c[0], c[1], page.getAlpha(), 1e-6f);
        }
    }

    @Test
    public void customScrollViewPassesTouchesToScrollViewOnlyWhileScrollingIsOn() {
        CustomScrollView scroll = new CustomScrollView(AppHost.context(), null);
        View content = new View(AppHost.context());
        content.setMinimumHeight(2000);
        // Content 2000 px tall in a 200 px viewport leaves room to scroll; without it the scroll
        // view would have no reason to take a move.
        scroll.addView(content, new ViewGroup.LayoutParams(100, 2000));
        // Measure and layout give the view real bounds before any touch is sent.
        scroll.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 100, 200);

        scroll.setScrollingEnabled(false);
        // With scrolling off, nothing is intercepted or consumed, so touches go on to the
        // children.
        assertFalse(scroll.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 150)));
        assertFalse(scroll.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 50)));
        assertFalse(scroll.onTouchEvent(event(MotionEvent.ACTION_DOWN, 150)));

        scroll.setScrollingEnabled(true);
        // A down alone is not intercepted even when scrolling is on. The move from 150 to 50
        // covers 100 px, beyond the touch slop, so it is taken.
        assertFalse(scroll.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 150)));
        assertTrue(scroll.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 50)));
        // With scrolling on, a down is consumed, so the scroll view keeps the gesture.
        assertTrue(scroll.onTouchEvent(event(MotionEvent.ACTION_DOWN, 150)));
    }

    private static MotionEvent event(int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant; x stays at 50, inside the 100 px width,
        // and the meta state is 0.
        return MotionEvent.obtain(now, now, action, 50, y, 0);
    }
}
