/*
 * Saves an alarm value entered in m/s under "height_alarm" and sends it to the device. HeightOk
 * works only while MainActivity.con is true. It stops the running measurement through
 * MainActivity's static flag, button, task, timer and animation, then sets MainActivity.type to
 * "height". Next it saves and displays the value and sends a six-byte command through
 * MainActivity.SendInfo. Without a connection it only shows a toast.
 */
package com.galtania.anemometer816a;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.galtania.util.ToastUtils;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class HeightActivity extends AppCompatActivity {

    private EditText et_height;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_height);
        et_height = (EditText)findViewById(R.id.et_height);
        sp = getSharedPreferences("AnemoMeter", Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    public void HeightCanel(View view){
        finish();
    }

    public void HeightOk(View view){
        if (MainActivity.con){
            MainActivity.isStart = false;
            MainActivity.start.setText(getResources().getString(R.string.start));
            // Task and timer are each cancelled only if one exists, and then cleared.
            if (MainActivity.task != null) {
                MainActivity.task.cancel();
                MainActivity.task = null;
            }
            if (MainActivity.timer != null) {
                MainActivity.timer.cancel();
                MainActivity.timer = null;
            }
            MainActivity.animationDrawable.stop();

            MainActivity.type = "height";
            // Empty input is stored as "0" and shown as "0m/s".
            if (et_height.getText().toString().equals(""))
                editor.putString("height_alarm", "0");
            else
            editor.putString("height_alarm", et_height.getText().toString());
            editor.apply();
            SettingActivity.tv_height.setText(sp.getString("height_alarm",null)+"m/s");

            Short num;
            // The value is sent in tenths and cast to a short: "12.5" becomes 125, which gives the
            // bytes 0x00 and 0x7D. Empty input sends 0.
            if (et_height.getText().toString().equals(""))
                num=0;
            else
                num = (short)(Double.valueOf(et_height.getText().toString())*10);
            // Four fixed leading bytes come first, then the value with its high byte first.
            byte[] sends1 = {0x57, 0x48, (byte)0x83, 0x02, (byte)((num >> 8) & 0xff),
                    (byte)(num & 0xff)};
            MainActivity.SendInfo(sends1);
            finish();
        }else {
            ToastUtils.showToast(this,getResources().getString(R.string.Pcd));
        }
    }
}
