/*
 * Shows the instrument settings stored in the "AnemoMeter" preferences. Each tap either opens an
 * editor screen or sends a command to the connected device through MainActivity.SendInfo. Device
 * commands are three bytes that share the lead pair 87, 72, and the last byte picks the action: 4
 * and 5 toggle recording, 6 clears and 7 reads stored data. Each device action first checks
 * MainActivity.con. Read and clear also halt MainActivity's sampling timer and set
 * MainActivity.type before the command is sent.
 */
package com.galtania.anemometer816a;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.galtania.dialog.CustomProgressDialog;
import com.galtania.util.ToastUtils;

/**
 * 设置页面
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class SettingActivity extends AppCompatActivity {

    /**
     * Static, and Read replaces it with a new dialog each time. Unlike the save dialog, the user
     * can cancel this one with Back.
     */
    public static CustomProgressDialog progressDialog;
    public static TextView tv_area;//显示当前面积
    public static TextView tv_inter;//显示当前时间间隔
    public static TextView tv_record;//显示当前记录状态
    public static TextView tv_height;//显示高风速报警速度
    public static TextView tv_low;//显示低风速报警速度
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_inter = (TextView) findViewById(R.id.tv_inter);
        tv_record = (TextView) findViewById(R.id.tv_record);
        tv_height = (TextView) findViewById(R.id.tv_height);
        tv_low = (TextView) findViewById(R.id.tv_low);
        sp = getSharedPreferences("AnemoMeter", Context.MODE_PRIVATE);
        editor = sp.edit();
        // Each line joins the stored value with its unit suffix. For example, an interval_num of 5
        // shows as 5s.
        tv_area.setText(sp.getString("area_num", null) + sp.getString("area_unit", null));
        tv_inter.setText(sp.getString("interval_num", null) + "s");
        tv_height.setText(sp.getString("height_alarm", null) + "m/s");
        tv_low.setText(sp.getString("low_alarm", null) + "m/s");
        tv_record.setText(sp.getString("record", null));
    }

    /**
     * 点击返回按钮
     *
     * @param view
     */
    public void S_Back(View view) {
        finish();
    }

    /**
     * 点击面积设置按钮
     *
     * @param view
     */
    public void SetArea(View view) {
        startActivity(new Intent(SettingActivity.this, AreaActivity.class));
    }

    /**
     * 点击单位设置按钮
     *
     * @param view
     */
    public void SetUnit(View view) {
        startActivity(new Intent(SettingActivity.this, UnitActivity.class));
    }

    /**
     * 点击间隔设置按钮
     *
     * @param view
     */
    public void SetInterval(View view) {
        startActivity(new Intent(SettingActivity.this, IntervalActivity.class));
    }

    /**
     * 设备记录数据
     *
     * @param view
     */
    public void Record(View view) {
        // Without a connection nothing is sent and the stored record state does not change.
        if (MainActivity.con) {
            // The visible label decides the direction. If it shows the Record string, the start
            // command (last byte 4) is sent and the label and stored value flip to Stop. Any other
            // label sends the stop command (last byte 5) and flips both back to Record.
            if (tv_record.getText().toString().equals(getResources().getString(R.string.Record))) {
                editor.putString("record", getResources().getString(R.string.Stop));
                // apply updates the in-memory preferences at once and writes to disk
                // asynchronously, so the new state is readable right away.
                editor.apply();
                tv_record.setText(getResources().getString(R.string.Stop));
                byte[] value = new byte[]{87, 72, 4};//开始记录
                MainActivity.SendInfo(value);
            } else {
                editor.putString("record", getResources().getString(R.string.Record));
                editor.apply();
                tv_record.setText(getResources().getString(R.string.Record));
                byte[] value = new byte[]{87, 72, 5};//停止记录
                MainActivity.SendInfo(value);
            }
        } else {
            ToastUtils.showToast(this, getResources().getString(R.string.Pcd));
        }
    }

    /**
     * 设备读取数据
     *
     * @param view
     */
    public void Read(View view) {
        if (MainActivity.con) {
            // Same stop sequence as the save screen: the polling flag goes off, the start button
            // is relabelled, and the task and timer are cancelled and dropped.
            MainActivity.isStart = false;//停止Handler
            MainActivity.start.setText(getResources().getString(R.string.start));
            if (MainActivity.task != null) {
                MainActivity.task.cancel();
                MainActivity.task = null;
            }
            if (MainActivity.timer != null) {
                MainActivity.timer.cancel();
                MainActivity.timer = null;
            }
            // Reading always forces the recording state back to Record, both in preferences and on
            // screen, whatever it was before.
            editor.putString("record", getResources().getString(R.string.Record));
            editor.apply();
            tv_record.setText(getResources().getString(R.string.Record));
            MainActivity.animationDrawable.stop();//停止动画

            progressDialog = CustomProgressDialog.createDialog(this);//进度框
            progressDialog.setMessage(getResources().getString(R.string.Reading));
            progressDialog.setCanceledOnTouchOutside(false);
            // The dialog can be cancelled with Back but not by a tap outside it.
            progressDialog.setCancelable(true);
            progressDialog.show();
            new Thread() {//延时300ms以使进度框显示
                @Override
                public void run() {
                    super.run();
                    try {
                        // Here the try wraps only the sleep, so after an interruption the trace is
                        // printed and the read request is still sent.
                        sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Results from an earlier read in StorageDates are thrown away before the new
                    // request is sent.
                    if (SaveActivity.StorageDates.size() != 0) {
                        SaveActivity.StorageDates.clear();
                    }
                    // The mode string is set before the command goes out, so it is already in
                    // place when sending starts.
                    MainActivity.type = "length";
                    byte[] value = new byte[]{87, 72, 7};
                    MainActivity.SendInfo(value);
                }
            }.start();

        } else {
            ToastUtils.showToast(this, getResources().getString(R.string.Pcd));
        }
    }

    /**
     * 设备清除数据
     *
     * @param view
     */
    public void Clear(View view) {
        if (MainActivity.con) {
            MainActivity.isStart = false;//停止Handler
            MainActivity.start.setText(getResources().getString(R.string.start));
            if (MainActivity.task != null) {
                MainActivity.task.cancel();
                MainActivity.task = null;
            }
            if (MainActivity.timer != null) {
                MainActivity.timer.cancel();
                MainActivity.timer = null;
            }
            MainActivity.animationDrawable.stop();//停止动画
            // Clear sets type to "clear", but unlike Read it leaves the recording label, the
            // stored record value and StorageDates as they are.
            MainActivity.type = "clear";
            byte[] value = new byte[]{87, 72, 6};//清除数据
            MainActivity.SendInfo(value);
        } else {
            ToastUtils.showToast(this, getResources().getString(R.string.Pcd));
        }
    }

    /**
     * 点击高风速设置按钮
     *
     * @param view
     */
    public void HeightWind(View view) {
        startActivity(new Intent(SettingActivity.this, HeightActivity.class));
    }

    /**
     * 点击低风速设置按钮
     *
     * @param view
     */
    public void LowWind(View view) {
        startActivity(new Intent(SettingActivity.this, LowActivity.class));
    }
}
