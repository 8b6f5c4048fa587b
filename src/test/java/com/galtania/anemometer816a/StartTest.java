/*
 * Checks a fresh launch: empty readouts, the Start label, no connection, and the default
 * preferences written at first start. Also checks that an address stored in preferences is
 * connected to at launch.
 */
package com.galtania.anemometer816a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;

import meter816a.Meter816A;

public class StartTest extends AppFixture {

    @Test
    public void startShowsEmptyReadoutsAndWritesDefaults() {
        MainActivity activity = startApp();
        assertEquals("——", text(activity, R.id.tem));
        assertEquals("——", text(activity, R.id.wind));
        assertEquals("——", text(activity, R.id.fl));
        assertEquals("Start", text(activity, R.id.startButton));
        assertFalse(MainActivity.con);
        SharedPreferences sp = prefs();
        assertEquals("0", sp.getString("area_num", null));
        assertEquals("10", sp.getString("interval_num", null));
        assertEquals("℃", sp.getString("tem_unit", null));
        assertEquals("m/s", sp.getString("wind_unit", null));
        assertEquals("30", sp.getString("height_alarm", null));
        assertEquals("0", sp.getString("low_alarm", null));
        assertEquals("㎡", sp.getString("area_unit", null));
    }

    @Test
    public void savedAddressIsConnectedAtStart() {
        prefs().edit().putString("bLEDevAddress", Meter816A.ADDRESS).commit();
        startApp();
        waitUntilConnected();
        // A connection discovers four GATT characteristics, which the app keeps in a static list.
        assertTrue(MainActivity.gattCharacteristicList.size() == 4);
    }
}
