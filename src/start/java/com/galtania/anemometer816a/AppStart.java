/*
 * Drives the app end to end on Robolectric. It sets the meter's readings, opens the main screen,
 * goes through the Bluetooth screen to pick the first device found, and returns to the main screen
 * to connect. It then clicks start twice and prints the main screen after each stage. idle moves
 * the run forward by sleeping and then running the main looper's queued tasks, since the meter's
 * replies are posted to that looper.
 */
package com.galtania.anemometer816a;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import meter816a.Meter816A;

/**
 * The start: the app as the manifest declares it (Myapplication, then the launcher MainActivity),
 * on Robolectric, with the 816A meter stand-in in range. It picks the meter, starts a measurement
 * and prints what the main screen shows. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Meter816A keeps its state in static fields that outlive a single run, so it is reset
        // before setting readings.
        Meter816A.reset();
        Meter816A.temperature = 21.5;
        Meter816A.windSpeed = 4.2;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        print("started", main.get());

        // 蓝牙按钮 → 扫描 → 选择风速仪 → 返回主界面连接
        main.get().findViewById(R.id.bluetoothButton).performClick();
        BluetoothActivity bluetooth = Robolectric.buildActivity(BluetoothActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        bluetooth.findViewById(R.id.search).performClick();
        // Gives the scan a second so that the posted scan result is delivered.
        idle(1000);
        android.widget.ListView list = (android.widget.ListView) bluetooth.findViewById(R.id.blueList);
        System.out.println("found: " + list.getAdapter().getCount() + " device(s)");
        // performItemClick needs a row view, so one is built from the adapter for position 0; at
        // least one device must have been found.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Takes MainActivity through the lifecycle of returning from another screen, so its stop,
        // restart and resume code runs.
        main.pause().stop().restart().start().resume();
        // Polls for up to 40 × 100 ms, about four seconds, until MainActivity's static flag con is
        // set.
        for (int i = 0; i < 40 && !MainActivity.con; i++) {
            idle(100);
        }
        print("connected to " + MainActivity.bLEDevAddress, main.get());

        // Clicks the static start view twice, with 1.2 s of idling between the clicks.
        MainActivity.start.performClick();
        idle(1200);
        MainActivity.start.performClick();
        print("measured", main.get());
    }

    /**
     * Sleeps 20 ms and then runs whatever is queued on the main looper, repeating until the
     * wall-clock time has passed; the body runs at least once, even for 0 ms.
     */
    private static void idle(long millis) throws InterruptedException {
        long end = System.nanoTime() + millis * 1_000_000;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (System.nanoTime() < end);
    }

    private static void print(String when, MainActivity activity) {
        System.out.println("== " + when + " ==");
        // Reads the title and Beaufort text through MainActivity's static fields, and the other
        // values through the activity's views.
        System.out.println("Beaufort: " + MainActivity.collapsingToolbarLayout.getTitle() + " "
                + MainActivity.tv_wind_j.getText());
        // Each value is printed under its resource entry name, such as tem, so every id listed
        // must be a TextView or a subclass such as Button.
        for (int id : new int[]{R.id.tem, R.id.wind, R.id.fl, R.id.startButton}) {
            System.out.println(activity.getResources().getResourceEntryName(id) + ": "
                    + ((TextView) activity.findViewById(id)).getText());
        }
    }
}
