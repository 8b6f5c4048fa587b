/*
 * Tests Bluetooth scanning, connecting, live readings and the meter commands sent from Settings.
 * Meter816A answers as the meter, and each test sets or reads its static fields. Most tests begin
 * from startConnected, so MainActivity holds a connection before anything is sent. The rest start
 * unconnected to check the prompts. Live readings come either from the Start button's timer or
 * from reading, which feeds one command through MainActivity.SendInfo. The tests then check the
 * readouts, the stored preferences and the meter's fields.
 */
package com.galtania.anemometer816a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.galtania.domain.Document;
import com.galtania.service.AnemoMateService;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import meter816a.Meter816A;

/** Finding the meter, live measurement and the meter's settings, with the stand-in as the meter. */
public class MeterTest extends AppFixture {

    /**
     * Opens the scan screen from the main screen and starts a search. The short idle lets the scan
     * results reach the list before the caller reads it.
     */
    private BluetoothActivity scan(MainActivity activity) {
        click(activity, R.id.bluetoothButton);
        BluetoothActivity bluetooth = next(activity, BluetoothActivity.class);
        click(bluetooth, R.id.search);
        idle(20);
        return bluetooth;
    }

    @Test
    public void scanListsMeterAndTapConnectsIt() {
        MainActivity activity = startApp();
        BluetoothActivity bluetooth = scan(activity);
        ListView list = (ListView) bluetooth.findViewById(R.id.blueList);
        // Only the meter is in range, so the list holds exactly one device.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(Meter816A.NAME, text(row, R.id.tv_devName));
        assertEquals(Meter816A.ADDRESS, text(row, R.id.tv_devAddress));

        // Tapping the device finishes the scan screen. The main screen is then cycled back to the
        // front, as returning from the scan screen would do, and that is where the connecting
        // dialog appears.
        list.performItemClick(row, 0, 0);
        assertTrue(bluetooth.isFinishing());
        main.pause().stop().restart().start().resume();
        Dialog connecting = ShadowDialog.getLatestDialog();
        assertEquals("Connecting…", text(connecting.getWindow().getDecorView(), R.id.progress_msg));
        waitUntilConnected();
        assertFalse(connecting.isShowing());
        // A successful connection stores the address, which StartTest uses to reconnect at launch.
        assertEquals(Meter816A.ADDRESS, prefs().getString("bLEDevAddress", null));
    }

    @Test
    public void emptyScanShowsEmptyView() {
        // With the meter out of range the scan finds nothing, and the list's empty view shows.
        Meter816A.inRange = false;
        BluetoothActivity bluetooth = scan(startApp());
        assertEquals(0, ((ListView) bluetooth.findViewById(R.id.blueList)).getAdapter().getCount());
        assertEquals(View.VISIBLE, bluetooth.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void startPollsTheMeterAndStopStops() {
        // Area 2 is stored before start so the first reading uses it: 4.2 m/s × 2 × 60 = 504.0
        // CMM.
        prefs().edit().putString("area_num", "2").commit();
        MainActivity activity = startConnected();
        Meter816A.temperature = 21.5;
        Meter816A.windSpeed = 4.2;
        click(activity, R.id.startButton);
        assertEquals("Stop", text(activity, R.id.startButton));
        // Waiting for two readings proves the timer repeats rather than firing once.
        waitUntil(() -> SaveActivity.RelDates.size() >= 2);
        assertEquals("21.5℃", text(activity, R.id.tem));
        assertEquals("4.2m/s", text(activity, R.id.wind));
        assertEquals("504.0CMM", text(activity, R.id.fl));
        // 4.2 m/s falls in Beaufort force 3, shown as the toolbar title and named Gentle breeze.
        assertEquals("3", MainActivity.collapsingToolbarLayout.getTitle().toString());
        assertEquals("Gentle breeze", text(activity, R.id.tv_wind_j));
        assertEquals(4.2f, MainActivity.chart.getData().getDataSetByIndex(0).entries.get(0).getVal(), 0f);

        // 31 m/s is above the high-alarm default of 30 written at start, and the test expects the
        // warning toast once that reading shows.
        Meter816A.windSpeed = 31;
        waitUntil(() -> "31.0m/s".equals(text(activity, R.id.wind)));
        assertEquals("风速过高！", toast());

        // Stopping clears the static timer. The first idle lets a reading already under way land,
        // and after that no reading may arrive over the next 700 ms.
        click(activity, R.id.startButton);
        assertEquals("Start", text(activity, R.id.startButton));
        assertNull(MainActivity.timer);
        idle(100);
        int readings = SaveActivity.RelDates.size();
        idle(700);
        assertEquals(readings, SaveActivity.RelDates.size());
    }

    @Test
    public void startWithoutMeterOpensBluetoothScreen() {
        // Without a connection, Start opens the scan screen instead of polling.
        MainActivity activity = startApp();
        click(activity, R.id.startButton);
        next(activity, BluetoothActivity.class);
    }

    /** one live reading through the app's own path, with the given settings */
    private void reading(MainActivity activity, String key, String value, double wind) {
        // The preference is committed before the command so this reading picks it up, which lets
        // one test change a setting between readings.
        prefs().edit().putString(key, value).commit();
        Meter816A.windSpeed = wind;
        // type is set to start, as the Start button would set it, so the meter's reply is handled
        // as a live reading. idle(0) then runs the UI update posted to the main looper.
        MainActivity.type = "start";
        MainActivity.SendInfo(new byte[]{0x57, 0x48, 0x01});
        idle(0);
    }

    @Test
    public void unitsAirVolumeAndBeaufortRules() {
        MainActivity activity = startConnected();
        prefs().edit().putString("area_num", "1.5").commit();
        Meter816A.temperature = 20;
        // 10 m/s in each wind unit with one decimal, for example 10 × 3.6 = 36.0 km/h.
        String[][] winds = {{"m/s", "10.0m/s"}, {"km/h", "36.0km/h"}, {"ft/min", "1968.7ft/min"},
                {"knots", "19.4knots"}, {"mph", "22.4mph"}};
        for (String[] unit : winds) {
            reading(activity, "wind_unit", unit[0], 10);
            assertEquals(unit[1], text(activity, R.id.wind));
        }
        // 20 ℃ is 20 × 9 / 5 + 32 = 68.0 ℉. Airflow stays in m/s with area 1.5: 10 × 1.5 × 60 =
        // 900.0 CMM.
        reading(activity, "tem_unit", "℉", 10);
        assertEquals("68.0℉", text(activity, R.id.tem));
        assertEquals("900.0CMM", text(activity, R.id.fl));
        // With ft², the speed is taken in ft/min: 1968.7 × 1.5 = 2953.05, shown as 2953.1 CFM.
        reading(activity, "area_unit", "ft²", 10);
        assertEquals("2953.1CFM", text(activity, R.id.fl));

        // Pairs of wind speed and expected Beaufort force, one on each side of the 0/1, 2/3 and
        // 11/12 boundaries.
        double[][] bounds = {{0.2, 0}, {0.3, 1}, {3.3, 2}, {3.4, 3}, {32.6, 11}, {32.7, 12}};
        for (double[] b : bounds) {
            reading(activity, "low_alarm", "0", b[0]);
            assertEquals("" + (int) b[1], MainActivity.collapsingToolbarLayout.getTitle().toString());
        }
        // The last reading, 32.7 m/s, is force 12.
        assertEquals("Hurricane", text(activity, R.id.tv_wind_j));
    }

    /** Settings, High wind alarm: the value typed, then OK */
    private SettingActivity setHighAlarm(String value) {
        SettingActivity setting = settings();
        tap(setting, "High wind alarm");
        HeightActivity height = next(setting, HeightActivity.class);
        type(height, R.id.et_height, value);
        tap(height, "OK");
        return setting;
    }

    @Test
    public void highAndLowAlarmsAreStoredShownAndSent() {
        startConnected();
        // Connected, so the value is stored, shown and sent to the meter. The idle lets the
        // meter's reply reach the main thread.
        SettingActivity setting = setHighAlarm("25");
        idle(0);
        assertEquals("25", prefs().getString("height_alarm", null));
        assertEquals("25m/s", text(setting, R.id.tv_height));
        assertEquals(25, Meter816A.highAlarm, 0);
        assertEquals("Set successfully", toast());

        // The meter's low alarm starts at 5, so finding 0 afterwards shows a value was sent.
        // Pressing OK with nothing typed sends 0.
        Meter816A.lowAlarm = 5;
        tap(setting, "Low wind alarm");
        LowActivity low = next(setting, LowActivity.class);
        tap(low, "OK");
        idle(0);
        assertEquals("0m/s", text(setting, R.id.tv_low));
        assertEquals(0, Meter816A.lowAlarm, 0);
    }

    @Test
    public void meterCommandsWithoutMeterAskToConnect() {
        startApp();
        // Unconnected, the value is refused with a toast and the stored default of 30 stays.
        SettingActivity setting = setHighAlarm("12");
        assertEquals("Please connect the device", toast());
        assertEquals("30", prefs().getString("height_alarm", null));
        for (String row : new String[]{"Meter recording", "Read the meter's memory", "Clear the meter's memory"}) {
            tap(setting, row);
        }
        // One toast comes from the alarm and one from each of the three rows, and none of them
        // changes the record label.
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals("Record", text(setting, R.id.tv_record));
    }

    @Test
    public void recordStartsAndStopsTheMetersRecording() {
        startConnected();
        SettingActivity setting = settings();
        Meter816A.windSpeed = 3;
        // The label flips as soon as the row is tapped; the idle then delivers the command to the
        // meter.
        tap(setting, "Meter recording");
        assertEquals("Stop", text(setting, R.id.tv_record));
        idle(0);
        assertTrue(Meter816A.recording);
        tap(setting, "Meter recording");
        idle(0);
        assertEquals("Record", text(setting, R.id.tv_record));
        assertFalse(Meter816A.recording);
    }

    @Test
    public void readTheMetersMemoryAndSaveIt() {
        MainActivity activity = startConnected();
        // Seven records, with temperatures 20 to 26 and wind 1.5 to 7.5.
        for (int i = 0; i < 7; i++) {
            Meter816A.records.add(new double[]{20 + i, 1.5 + i});
        }
        tap(settings(), "Read the meter's memory");
        // Reading the memory ends by starting the Save screen, so the test waits for that start
        // rather than a fixed time.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("Storage", MainActivity.save_type);
        assertEquals(7, SaveActivity.StorageDates.size());
        // The progress dialog can still be reached through SettingActivity's static field after it
        // closes, and it ends at 100.0%.
        assertEquals("100.0%", text(SettingActivity.progressDialog.getWindow().getDecorView(), R.id.progress_msg));
        assertFalse(SettingActivity.progressDialog.isShowing());
        SaveActivity save = next(activity, SaveActivity.class);
        type(save, R.id.title_ed, "memory");
        click(save, R.id.save_button);
        // Saving finishes the screen when it is done, so the test waits for that before reading
        // the database.
        waitUntil(save::isFinishing);
        AnemoMateService service = new AnemoMateService(activity);
        Document document = service.getTopDocument();
        assertEquals("Storage", document.getFile_type());
        // The maximum over the seven records is 1.5 + 6 = 7.5.
        assertEquals("7.5", service.getMaxFs(document.getId()));
        assertEquals(7, service.getAllMeterdata(document.getId()).getCount());
    }

    @Test
    @Config(qualifiers = "de")
    public void readingsAndMemoryWhereTheDecimalSeparatorIsAComma() {
        MainActivity activity = startConnected();
        reading(activity, "wind_unit", "m/s", 4.2);
        assertEquals("4.2m/s", text(activity, R.id.wind));
        assertEquals(4.2, SaveActivity.RelDates.get(0).getFs(), 0);
        Meter816A.records.add(new double[]{20, 1234.5});
        tap(settings(), "Read the meter's memory");
        waitUntil(() -> SaveActivity.StorageDates.size() == 1);
        assertEquals(1234.5, SaveActivity.StorageDates.get(0).getFs(), 0);
    }

    @Test
    public void clearTheMetersMemory() {
        startConnected();
        // One record, so clearing has something to remove.
        Meter816A.records.add(new double[]{20, 2});
        tap(settings(), "Clear the meter's memory");
        idle(0);
        assertTrue(Meter816A.records.isEmpty());
        assertEquals("Cleared successfully", toast());
    }
}
