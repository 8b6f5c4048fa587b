/*
 * Covers the main menu's Settings, Save and Clear items, the Save screen writing a document with
 * its readings, the settings screen's stored values and the Area editor, and leaving with back
 * pressed twice. Tests act through taps and typed text. They then check the readouts,
 * MainActivity's static fields, the stored preferences and what AnemoMateService reads back from
 * the database.
 */
package com.galtania.anemometer816a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.galtania.domain.AnemoDate;
import com.galtania.domain.Document;
import com.galtania.service.AnemoMateService;

import org.junit.Test;

/** The main menu, the Save screen, the settings screen with Area, and leaving the app. */
public class ScreensTest extends AppFixture {

    @Test
    public void menuItemsDoTheirJobs() {
        MainActivity activity = startApp();
        settings();

        // Save from the menu marks the save as live readings before opening the Save screen.
        menu(R.id.save_menu);
        assertEquals("Real", MainActivity.save_type);
        next(activity, SaveActivity.class);

        // Puts the main screen in a state that looks like it is running, with a data set, a
        // reading and a wind readout, so Clear has each of them to reset.
        MainActivity.type = "start";
        MainActivity.chart.getData().addDataSet(new com.github.mikephil.charting.data.LineDataSet(null, "wind"));
        SaveActivity.RelDates.add(new AnemoDate("20.0", "0.0", 1.0));
        type(activity, R.id.wind, "1.0m/s");
        menu(R.id.clear_menu);
        assertNull(MainActivity.chart.getData().getDataSetByIndex(0));
        assertTrue(SaveActivity.RelDates.isEmpty());
        assertEquals("——", text(activity, R.id.wind));
        assertEquals("Calm", text(activity, R.id.tv_wind_j));
        // Force 0 is back in the toolbar title.
        assertEquals("0", MainActivity.collapsingToolbarLayout.getTitle().toString());
    }

    @Test
    public void saveNeedsATitleAndStoresTheReadings() {
        startApp();
        menu(R.id.save_menu);
        SaveActivity save = next(main.get(), SaveActivity.class);
        // With no title typed there is a toast, and nothing is stored even after 400 ms.
        click(save, R.id.save_button);
        assertEquals("Please enter a title", toast());
        idle(400);
        AnemoMateService service = new AnemoMateService(save);
        assertNull(service.getTopDocument());

        // Two readings are saved with the document: max 5.5, min 2.5 and average (2.5 + 5.5) / 2 =
        // 4.0.
        SaveActivity.RelDates.add(new AnemoDate("20.5", "12.0", 2.5));
        SaveActivity.RelDates.add(new AnemoDate("21.0", "30.0", 5.5));
        type(save, R.id.title_ed, "roof");
        type(save, R.id.remarks_ed, "north side");
        click(save, R.id.save_button);
        waitUntil(save::isFinishing);
        Document document = service.getTopDocument();
        assertEquals("roof", document.getFile_title());
        assertEquals("north side", document.getRemarks());
        assertEquals("Real", document.getFile_type());
        // With the default preferences the airflow unit is CMM.
        assertEquals("CMM", document.getFl_unit());
        assertEquals("5.5", service.getMaxFs(document.getId()));
        assertEquals("2.5", service.getMinFs(document.getId()));
        assertEquals(4.0, Double.valueOf(service.getAvgFs(document.getId())), 1e-9);
        assertEquals(2, service.getAllMeterdata(document.getId()).getCount());
    }

    @Test
    public void settingsShowStoredValuesAndAreaSavesNumberAndUnit() {
        startApp();
        prefs().edit().putString("interval_num", "15").putString("low_alarm", "2").commit();
        SettingActivity setting = settings();
        // Area 0 in ㎡ and the high alarm of 30 are the defaults written at start; the interval and
        // low alarm come from the values committed just above.
        assertEquals("0㎡", text(setting, R.id.tv_area));
        assertEquals("15s", text(setting, R.id.tv_inter));
        assertEquals("Record", text(setting, R.id.tv_record));
        assertEquals("30m/s", text(setting, R.id.tv_height));
        assertEquals("2m/s", text(setting, R.id.tv_low));

        tap(setting, "Area");
        AreaActivity area = next(setting, AreaActivity.class);
        type(area, R.id.et_fl, "2.5");
        // tv_pf switches the unit to ft², so OK stores both the number and the unit.
        click(area, R.id.tv_pf);
        tap(area, "OK");
        assertTrue(area.isFinishing());
        assertEquals("2.5ft²", text(setting, R.id.tv_area));
        assertEquals("ft²", prefs().getString("area_unit", null));

        tap(setting, "Area");
        area = next(setting, AreaActivity.class);
        // Tapping tv_pf again goes back to ㎡, and with no number typed the area is stored as 0.
        click(area, R.id.tv_pf);
        tap(area, "OK");
        assertEquals("0㎡", text(setting, R.id.tv_area));
        assertEquals("0", prefs().getString("area_num", null));

        tap(setting, "Area"); // a lone decimal point would stop every live reading
        area = next(setting, AreaActivity.class);
        type(area, R.id.et_fl, ".");
        tap(area, "OK");
        assertEquals("0", prefs().getString("area_num", null));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity activity = startConnected();
        // The first back only warns. A second one within two seconds finishes the screen and
        // closes the GATT connection.
        back(activity);
        assertEquals("Press again to exit", toast());
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(MainActivity.bluetoothGatt).isClosed());
    }

    private static void back(MainActivity activity) {
        // Key down and then key up, as a real key press sends them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
