/*
 * Lets the user choose an interval from 1 to 120 seconds, kept as "interval_num" in the
 * "AnemoMeter" preferences. OK acts only while MainActivity.con is set: it stops any running
 * measurement, saves the value, updates SettingActivity's label and sends a five-byte command
 * ending in the interval through MainActivity.SendInfo. Otherwise it shows a toast and leaves the
 * screen open.
 */
package com.galtania.anemometer816a;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.galtania.util.ToastUtils;
import com.galtania.view.PickerView;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class IntervalActivity extends AppCompatActivity {

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private PickerView pickerView;

    /**
     * Picker entries "1s" through "120s".
     */
    private List<String> mDatas = new ArrayList<>();
    private String interval;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interval);
        pickerView = (PickerView)findViewById(R.id.interval_picker);
        sp = getSharedPreferences("AnemoMeter", Context.MODE_PRIVATE);
        editor = sp.edit();
        // Starts from the stored value, so pressing OK without scrolling resends it.
        interval = sp.getString("interval_num",null);
        for (int i=1;i<=120;i++){
            mDatas.add(i+"s");
        }
        pickerView.setData(mDatas);
        pickerView.setSelected(sp.getString("interval_num",null)+"s");
        pickerView.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Strips the unit to leave digits, for example "45s" becomes "45".
                interval = text.replace("s","");
            }
        });
    }

    public void IntervalCancel(View view){
        finish();
    }

    public void IntervalOk(View view){
        // Stops the measurement the same way as choosing a new device does, except that the GATT
        // connection stays open.
        if (MainActivity.con){
            MainActivity.isStart = false;
            MainActivity.start.setText(getResources().getString(R.string.start));
            if (MainActivity.task != null) {
                MainActivity.task.cancel();
                MainActivity.task = null;
            }
            if (MainActivity.timer != null) {
                MainActivity.timer.cancel();
                MainActivity.timer = null;
            }
            MainActivity.animationDrawable.stop();

            MainActivity.type = "interval";
            editor.putString("interval_num",interval);
            editor.apply();
            SettingActivity.tv_inter.setText(interval+"s");
            // Byte.valueOf parses the decimal digits. The largest choice, 120, fits in a signed
            // byte, so "45" becomes a last byte of 0x2D.
            byte[] sends = {0x57, 0x48, (byte)0x81, 0x01, Byte.valueOf(interval)};
            MainActivity.SendInfo(sends);
            finish();
        }else {
            ToastUtils.showToast(this,getResources().getString(R.string.Pcd));
        }
    }
}
