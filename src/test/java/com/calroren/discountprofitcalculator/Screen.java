/*
 * Every action ends in idle, so its effects, animations included, have run before the next read.
 * find and dump both walk onScreen, which lists visible views with a showing dialog's views first.
 * A name is therefore matched in the dialog before anything behind it.
 */
package com.calroren.discountprofitcalculator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.calroren.discountprofitcalculator.activity.MainActivity;
import com.calroren.discountprofitcalculator.cofig.MainURL;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives MainActivity under Robolectric as a user would: types into fields, taps what is on the
 * screen, swipes the pager and presses back, and reads what the screen shows. Used by the tests and
 * by AppLaunch.
 */
public class Screen {

    /**
     * Kept so tests can destroy the activity in their teardown.
     */
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    /**
     * Starts the app against the price server at priceUrl, or with no network when it is null, and
     * waits until the loading dialog has closed.
     */
    public Screen(String priceUrl) {
        // Clearing the shadow's active network makes NetworkUtils.isNetworkConnected return false.
        if (priceUrl == null) {
            Context context = RuntimeEnvironment.getApplication();
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        } else {
            // The field is static, so it keeps this url after construction; MainActivityTest reads
            // it back to reach the same server again.
            MainURL.MAINURL = priceUrl;
        }
        // A phone's screen is in touch mode, where no view takes the focus that would keep the
        // back key from the activity.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // setup runs create, start, resume and the first layout, so views have sizes before
        // anything is found or drawn.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The price request runs on other threads. Idling the main looper delivers their posted
        // results, and the sleep gives those threads time. After 60 s the constructor goes on even
        // if the dialog is still up.
        long end = System.currentTimeMillis() + 60_000;
        while (dialog() != null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }
        idle();
    }

    /** Lets about a second pass on the main thread, drawing each frame so that scrolls run on. */
    public void idle() {
        View window = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms is 0.96 s. Drawing every frame lets scrolls that advance during
        // drawing, such as the pager settling, reach their end.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(canvas);
        }
    }

    /** The dialog on top of the activity, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so only one still showing counts.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The view with this id name, or with this text, that is on the screen: in a dialog first. */
    public View find(String what) {
        for (View view : onScreen()) {
            // Views without an id are skipped for name matching. When several views match, the
            // first in onScreen order wins.
            boolean named = view.getId() != View.NO_ID && what.equals(idName(view));
            // contentEquals compares against any CharSequence, so styled text matches as well.
            if (named || view instanceof TextView && what.contentEquals(((TextView) view).getText())) {
                return view;
            }
        }
        // An AssertionError makes a test fail with the missing name.
        throw new AssertionError("not on the screen: " + what);
    }

    public String text(String what) {
        return ((TextView) find(what)).getText().toString();
    }

    public void type(String field, String text) {
        ((EditText) find(field)).setText(text);
        idle();
    }

    public void tap(String what) {
        // performClick calls the click listener directly, with no touch events.
        find(what).performClick();
        idle();
    }

    /** Drags the pager a half screen to the left (to the next page) or to the right. */
    public void swipe(boolean left) {
        View pager = activity.findViewById(R.id.viewpager_fragment);
        // A left swipe on a 1080 px pager drags from 810 to 270; a right swipe goes from 270 to
        // 810.
        float from = pager.getWidth() * (left ? 0.75f : 0.25f);
        float to = pager.getWidth() * (left ? 0.25f : 0.75f);
        float y = pager.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, from, y, 0));
        // Ten moves 10 ms apart give the pager a drag well past its touch slop, ending in an up at
        // 110 ms.
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, to, y, 0));
        idle();
    }

    public void back() {
        // Both halves are sent because the activity acts on back when the key goes up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** What the screen shows, a line a text: the dialog's, then the activity's, id name first. */
    public String dump() {
        StringBuilder out = new StringBuilder();
        for (View view : onScreen()) {
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                // An empty field shows its hint in parentheses, or nothing when it has no hint.
                String shown = text.length() > 0 ? text.getText().toString() : text.getHint() == null ? "" : "(" + text.getHint() + ")";
                // A view with an id gets a prefix, as in "tv_totalprice: 1500.00元".
                out.append(view.getId() == View.NO_ID ? "" : idName(view) + ": ").append(shown).append('\n');
            }
        }
        return out.toString();
    }

    /** The views on the screen, the dialog's first, in drawing order. */
    private List<View> onScreen() {
        List<View> views = new ArrayList<>();
        if (dialog() != null) {
            collect(dialog().getWindow().getDecorView(), views);
        }
        collect(activity.getWindow().getDecorView(), views);
        return views;
    }

    private static void collect(View view, List<View> views) {
        // isShown requires every ancestor to be visible. getGlobalVisibleRect is false for views
        // clipped off the window, so a pager page off screen is skipped along with all its
        // children.
        if (view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            views.add(view);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collect(((ViewGroup) view).getChildAt(i), views);
                }
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
