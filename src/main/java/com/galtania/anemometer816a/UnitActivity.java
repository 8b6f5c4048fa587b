/*
 * Lets the user pick a wind-speed unit and a temperature unit on two pickers. On confirmation it
 * stores them and sends a six-byte unit command to the connected device. Picker listeners write
 * each change into two fields that start from the stored preferences, so confirming without
 * touching a picker resends the saved units. Before sending, MainActivity's sampling is halted,
 * its chart is reset and MainActivity.type is set to "unit".
 */
package com.galtania.anemometer816a;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.galtania.util.ToastUtils;
import com.galtania.view.PickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 单位设置页面
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class UnitActivity extends AppCompatActivity {

    private PickerView wd_picker;
    private PickerView fs_picker;
    private List<String> wd_datas = new ArrayList<>();
    private List<String> fs_datas = new ArrayList<>();
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private String tem_unit;//温度单位
    private String wind_unit;//风速单位
    /**
     * Holds the last unit command built by UnitOk and stays null until the first confirmation.
     */
    public static byte[] value;//发送给蓝牙的数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit);
        fs_picker = (PickerView) findViewById(R.id.fs_picker);
        wd_picker = (PickerView) findViewById(R.id.wd_picker);
        sp = getSharedPreferences("AnemoMeter", Context.MODE_PRIVATE);
        editor = sp.edit();
        tem_unit = sp.getString("tem_unit", null);
        wind_unit = sp.getString("wind_unit", null);
        /**进行风速单位数据源适配**/
        fs_datas.add("m/s");
        fs_datas.add("km/h");
        fs_datas.add("ft/min");
        fs_datas.add("knots");
        fs_datas.add("mph");
        fs_picker.setData(fs_datas);
        /**进行温度单位数据源适配**/
        wd_datas.add("\u2103");
        wd_datas.add("\u2109");
        wd_picker.setData(wd_datas);
        /**根据本地存储的设置，显示上次所设置的温度和风速单位**/
        fs_picker.setSelected(sp.getString("wind_unit", null));
        wd_picker.setSelected(sp.getString("tem_unit", null));
        /**监听风速单位改变**/
        fs_picker.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                wind_unit = text;
            }
        });
        /**监听温度单位改变**/
        wd_picker.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                tem_unit = text;
            }
        });

    }

    /**
     * 点击取消按钮返回
     *
     * @param view
     */
    public void UnitCancel(View view) {
        // Leaves without saving, so any choices held in wind_unit and tem_unit are dropped.
        finish();
    }

    /**
     * 点击确定按钮，确认后保存单位并发送单位设置命令
     *
     * @param view
     */
    public void UnitOk(View view) {
        // Without a connection only a toast is shown, and neither preferences nor the device
        // change.
        if (MainActivity.con) {//判断设备是否连接
            AlertDialog.Builder builder = new AlertDialog.Builder(UnitActivity.this);
            builder.setMessage(getResources().getString(R.string.Toecd))
                    .setNegativeButton(getResources().getString(R.string.No), null)
                    .setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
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
                            MainActivity.animationDrawable.stop();//停止动画
                            MainActivity.ClearChartData();//重置风速图表
                            MainActivity.type = "unit";
                            // The units are written to preferences before the command is built and
                            // sent.
                            editor.putString("wind_unit", wind_unit);
                            editor.putString("tem_unit", tem_unit);
                            editor.apply();
                            // Layout: the lead bytes 0x57 and 0x48 (87 and 72, the same lead pair
                            // the settings commands use), then 0x82 and 0x02, then the wind code
                            // and the temperature code. For example, km/h with the second
                            // temperature entry gives 57 48 82 02 01 01 in hex.
                            value = new byte[6];//创建单位设置命令
                            value[0] = 0x57;
                            value[1] = 0x48;
                            // 0x82 is 130, which is above the byte maximum of 127, so the cast is
                            // required and stores -126.
                            value[2] = (byte) 0x82;
                            value[3] = 0x02;
                            if (wind_unit.equals("m/s")) {
                                value[4] = 0x00;
                            } else if (wind_unit.equals("km/h")) {
                                value[4] = 0x01;
                            } else if (wind_unit.equals("ft/min")) {
                                value[4] = 0x02;
                            } else if (wind_unit.equals("knots")) {
                                value[4] = 0x03;
                            } else {
                                value[4] = 0x04;
                            }
                            if (tem_unit.equals("\u2103")) {
                                value[5] = 0x00;
                            } else {
                                value[5] = 0x01;
                            }
                            MainActivity.SendInfo(value);
                            // The screen closes right after sending, without waiting for a reply.
                            finish();
                        }
                    })
                    .setTitle(getResources().getString(R.string.PromptMessage)).show();
        } else {
            ToastUtils.showToast(this, getResources().getString(R.string.Pcd));
        }

    }

}
