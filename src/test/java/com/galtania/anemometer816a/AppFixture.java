package com.galtania.anemometer816a;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galtania.service.AnemoMateService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import meter816a.Meter816A;

/** The app from its start, as a user taps through it, with the meter stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFixture {
    ActivityController<MainActivity> main;

    @Before
    public void resetStatics() {
        Meter816A.reset();
        SaveActivity.RelDates.clear();
        SaveActivity.StorageDates.clear();
        // the database path is fixed when DBOpenHelper loads, so one database serves every test
        AnemoMateService service = new AnemoMateService(RuntimeEnvironment.getApplication());
        // Emptying sqlite_sequence restarts the AUTOINCREMENT ids, so the first document a test
        // inserts gets id 1; FileTest links readings to ids 1 and 2 on that basis.
        for (String table : new String[]{"document", "anemodata", "sqlite_sequence"}) {
            service.getWritableDatabase().execSQL("DELETE FROM " + table);
        }
        service.closeDatabase();
    }

    /**
     * The timer polls on its own thread, so one left running would keep adding readings to the
     * next test's statics.
     */
    @After
    public void stopPolling() {
        if (MainActivity.timer != null) {
            MainActivity.timer.cancel();
        }
    }

    MainActivity startApp() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    /** the app started and connected to the meter as BluetoothActivity hands it over */
    MainActivity startConnected() {
        startApp();
        MainActivity.bLEDevAddress = Meter816A.ADDRESS;
        MainActivity.isCon = true;
        // Replays the lifecycle of coming back from BluetoothActivity, so the app acts on the
        // address set just above.
        main.pause().stop().restart().start().resume();
        waitUntilConnected();
        return main.get();
    }

    /** the app's connecting thread has ended: connected, and its toast shown */
    static void waitUntilConnected() {
        // Both are required, so a test never goes on while the connecting thread still has work to
        // do.
        waitUntil(() -> MainActivity.con && "Connected successfully".equals(toast()));
    }

    SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("AnemoMeter", Context.MODE_PRIVATE);
    }

    /** the activity that {@code from} started last, created and shown */
    <T extends Activity> T next(Activity from, Class<T> type) {
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        // The null check comes first so the message shows the intent instead of a
        // NullPointerException.
        assertTrue("started " + intent, intent != null && intent.getComponent().getClassName().equals(type.getName()));
        // Built from the intent so the new activity receives its extras.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** taps what shows this label, as a user does: the label or the row that holds it */
    static void tap(Activity activity, String label) {
        View view = find(activity.getWindow().getDecorView(), label);
        // Climbs to the nearest clickable ancestor. A label that isn't found gives null here and
        // fails with a NullPointerException, not an assertion.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        assertTrue(view.performClick());
    }

    /**
     * Depth-first in child order, first exact match of the whole text.
     */
    private static View find(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** an item of the main menu, as a user taps it */
    void menu(int item) {
        click(main.get(), R.id.menuButton);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(popup.getContentView().findViewById(item).performClick());
        // Tapping an item must also dismiss the menu.
        assertFalse(popup.isShowing());
    }

    SettingActivity settings() {
        menu(R.id.setting_menu);
        return next(main.get(), SettingActivity.class);
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
    }

    /** answers Yes in the dialog that shows */
    static void yes() {
        // Idle before the click, so a dialog posted to the looper exists; idle after it, so the
        // button's handler has run.
        idle(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** runs the main looper while the app's own threads and timers go on, until cond holds */
    static void waitUntil(BooleanSupplier cond) {
        // 250 tries at 20 ms sleep each, plus looper time, give at least 5 s before the test
        // fails.
        for (int i = 0; !cond.getAsBoolean(); i++) {
            assertTrue("timed out", i < 250);
            idle(20);
        }
    }

    static void idle(long millis) {
        try {
            // A real sleep lets background threads and java.util timers run; idle() only runs
            // main-looper work that is due.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
