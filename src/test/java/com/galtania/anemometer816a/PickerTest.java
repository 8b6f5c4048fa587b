/*
 * Drives PickerView with synthetic touch drags, both inside the Interval and Units screens and on
 * a bare instance. drag moves a finger 40 dp per item in four even steps and then lifts. The tests
 * check which item ends up selected, and what the settings screens store and send to Meter816A
 * afterwards.
 */
package com.galtania.anemometer816a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galtania.view.PickerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import meter816a.Meter816A;

/** The Interval and Units screens, and the wheel picker they rest on. */
public class PickerTest extends AppFixture {

    /** a finger drags the picker by this many items (up is positive) and lifts */
    static void drag(View picker, float items) {
        // Each of the four moves covers a quarter of the distance; at density 1, a drag of 2 items
        // gives steps of 20 px, 80 px in all.
        float step = 40 * picker.getResources().getDisplayMetrics().density * items / 4;
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 500, 0));
        for (int i = 1; i <= 4; i++) {
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 500 - step * i, 0));
        }
        // On the lift the picker settles on the nearest item and reports it.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 500 - step * 4, 0));
    }

    /** Settings, Interval: two items on from the stored 10 s, then OK */
    private SettingActivity pickInterval() {
        SettingActivity setting = settings();
        tap(setting, "Interval");
        IntervalActivity interval = next(setting, IntervalActivity.class);
        // Two items up from 10 s gives 12 s, as the next test checks.
        drag(interval.findViewById(R.id.interval_picker), 2);
        tap(interval, "OK");
        return setting;
    }

    @Test
    public void intervalPickedIsStoredShownAndSent() {
        startConnected();
        SettingActivity setting = pickInterval();
        idle(0);
        assertEquals("12", prefs().getString("interval_num", null));
        assertEquals("12s", text(setting, R.id.tv_inter));
        assertEquals(12, Meter816A.interval);
        assertEquals("Set successfully", toast());
    }

    @Test
    public void intervalWithoutMeterAsksToConnect() {
        startApp();
        pickInterval();
        assertEquals("Please connect the device", toast());
        // Unconnected, the pick is refused and the stored default of 10 stays.
        assertEquals("10", prefs().getString("interval_num", null));
    }

    @Test
    public void unitsConfirmedAreStoredSentAndUsed() {
        MainActivity activity = startConnected();
        SettingActivity setting = settings();
        tap(setting, "Units");
        UnitActivity unit = next(setting, UnitActivity.class);
        // One item up in each picker moves m/s to km/h and ℃ to ℉. The confirm dialog then needs
        // Yes before anything is stored or sent.
        drag(unit.findViewById(R.id.fs_picker), 1);
        drag(unit.findViewById(R.id.wd_picker), 1);
        tap(unit, "OK");
        yes();
        assertEquals("km/h", prefs().getString("wind_unit", null));
        assertEquals("℉", prefs().getString("tem_unit", null));
        // Changing units leaves the chart with no data set.
        assertNull(MainActivity.chart.getData().getDataSetByIndex(0));
        // The meter receives index 1 for each new unit.
        assertEquals(1, Meter816A.windUnit);
        assertEquals(1, Meter816A.temUnit);
        assertEquals("Set successfully", toast());

        // A polled reading then shows in the new units: 20 ℃ as 68.0 ℉ and 10 m/s as 36.0 km/h.
        Meter816A.temperature = 20;
        Meter816A.windSpeed = 10;
        click(activity, R.id.startButton);
        waitUntil(() -> !SaveActivity.RelDates.isEmpty());
        click(activity, R.id.startButton);
        assertEquals("68.0℉", text(activity, R.id.tem));
        assertEquals("36.0km/h", text(activity, R.id.wind));
    }

    @Test
    public void pickerMovesByTheItemsPassedAndSelectsByName() {
        // Built without a layout; the listener records the last selection the picker reports.
        PickerView picker = new PickerView(RuntimeEnvironment.getApplication(), null);
        String[] chosen = new String[1];
        picker.setOnSelectListener(text -> chosen[0] = text);
        picker.setData(Arrays.asList("a", "b", "c", "d", "e"));
        picker.setSelected("b");
        // From b, 2.4 items rounds to 2 and lands on d. Then -0.4 rounds to 0 and stays on d, and
        // -0.6 rounds to -1, back to c.
        drag(picker, 2.4f);
        assertEquals("d", chosen[0]);
        drag(picker, -0.4f);
        assertEquals("d", chosen[0]);
        drag(picker, -0.6f);
        assertEquals("c", chosen[0]);
        // Nine items from c stops at the last item, e.
        drag(picker, 9);
        assertEquals("e", chosen[0]);
        picker.setSelected("a");
        // A drag of zero still reports the selection on lift.
        drag(picker, 0);
        assertEquals("a", chosen[0]);
    }
}
