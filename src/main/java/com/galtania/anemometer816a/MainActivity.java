/*
 * Main screen of a Bluetooth LE anemometer client: it connects to a saved or chosen device, polls
 * it for readings, and shows temperature, wind speed, air flow, a wind-scale level and a live wind
 * chart. Connection state, the GATT handle, the discovered characteristic lists and the reply mode
 * string type are held in static fields shared across the class. Requests go out through SendInfo
 * on one characteristic. Every reply arrives in onCharacteristicChanged, which moves to the UI
 * thread and picks a parser by the current value of type. SendInfo only works after
 * onServicesDiscovered has filled gattCharacteristicList. Settings come from the AnemoMeter shared
 * preferences, which createData seeds with defaults before anything reads them.
 */
package com.galtania.anemometer816a;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtania.dialog.CustomProgressDialog;
import com.galtania.dialog.MenuPopupWindow;
import com.galtania.domain.AnemoDate;
import com.galtania.util.SampleGattAttributes;
import com.galtania.util.ToastUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 主界面
 **/
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MainActivity extends AppCompatActivity {
    private ImageButton bluetoothButton;
    private ImageButton menuButton;
    private ImageButton fileButton;
    /**
     * Static so the static ClearChartData can reach them; they hold the views of the most recently
     * created instance.
     */
    public static TextView temText, windText, flText, tv_wind_j;
    public static TextView start;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * The one GATT connection in use: pair and initConnect close any previous handle before
     * replacing it, and SendInfo writes through it.
     */
    public static BluetoothGatt bluetoothGatt;
    public static BluetoothGattCharacteristic characteristic;
    private BluetoothManager bluetoothManager;
    /**
     * Address read by initConnect, which connects to it and stores it under the bLEDevAddress
     * preference.
     */
    public static String bLEDevAddress;
    /**
     * Set true only once a connection has lasted through the 1200 ms wait in
     * onConnectionStateChange, and back to false on disconnect. The Start button uses it to choose
     * between polling and opening the device list.
     */
    public static Boolean con;
    /**
     * True while the polling timer runs; the reading handler also checks it to decide whether the
     * rotor animation spins.
     */
    public static Boolean isStart;
    /**
     * Checked and then cleared by onRestart; when true, a reconnect to bLEDevAddress starts.
     */
    public static Boolean isCon;
    /**
     * Names the request last sent. onCharacteristicChanged picks its parser from this value when a
     * reply arrives, so it must be set before the matching request is written.
     */
    public static String type;
    /**
     * Download buffer, allocated at 4000 bytes by the length branch; bytes beyond its end are
     * dropped.
     */
    private byte[] receive;
    /**
     * One inner list per discovered service, in the order getServices returned them; SendInfo
     * indexes it by fixed positions.
     */
    public static List<ArrayList<BluetoothGattCharacteristic>> gattCharacteristicList = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
    private double[] pfs;
    public static TimerTask task;
    public static CustomProgressDialog customProgressDialog;
    public static CollapsingToolbarLayout collapsingToolbarLayout;
    private ImageView wind_img;
    public static AnimationDrawable animationDrawable;
    private byte[] value;
    /**
     * Record count announced by the device; it is the denominator of the download progress.
     */
    private Short num;
    /**
     * Time of the last back press that showed the exit hint; 0 until the first press.
     */
    private long exitTime = 0;
    /**
     * Number of bytes stored in receive so far; kept at or below receive.length.
     */
    private int receiveCount = 0;
    public static Timer timer;
    private MenuPopupWindow menuPopupWindow;
    /**
     * Set to Real before the menu opens SaveActivity, and to Storage when a download finishes and
     * opens it.
     */
    public static String save_type;
    public static LineChart chart;
    private SharedPreferences.Editor editor;
    private SharedPreferences sp;
    /**
     * Text that ClearChartData puts into the wind-scale label.
     */
    public static String wind_j;


    /**
     * Binds the views, resets the connection flags, prepares the progress dialog, seeds
     * preferences and the chart, reconnects to the last saved device if one is stored, and wires
     * the buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrolling);

        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        collapsingToolbarLayout.setTitle("");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        temText = (TextView) findViewById(R.id.tem);
        windText = (TextView) findViewById(R.id.wind);
        flText = (TextView) findViewById(R.id.fl);
        wind_img = (ImageView) findViewById(R.id.wind_main_img);
        tv_wind_j = (TextView) findViewById(R.id.tv_wind_j);
        animationDrawable = (AnimationDrawable) wind_img.getBackground();
        chart = (LineChart) findViewById(R.id.chart);

        // Static flags outlive the activity instance, so each creation resets them.
        con = false;
        isStart = false;
        isCon = false;

        customProgressDialog = CustomProgressDialog.createDialog(MainActivity.this);
        customProgressDialog.setMessage(getResources().getString(R.string.Connecting));
        // Not cancelable, so the dialog stays up until the connect callback dismisses it.
        customProgressDialog.setCanceledOnTouchOutside(false);
        customProgressDialog.setCancelable(false);

        //创建应用数据存储
        createData();
        //初始化Chart
        createChart();
        //初始化蓝牙连接
        if (sp.getString("bLEDevAddress", null) != null) {
            // Uses the address initConnect stored on an earlier run; createData above has already
            // assigned sp, which this lookup depends on.
            pair(sp.getString("bLEDevAddress", null));
        }
        // 蒲福风级各级的风速上限（m/s）
        pfs = new double[]{0.3, 1.6, 3.4, 5.5, 8.0, 10.8, 13.9, 17.2, 20.8, 24.5, 28.5, 32.7};
        bluetoothButton = (ImageButton) findViewById(R.id.bluetoothButton);
        bluetoothButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.startActivity(new Intent(MainActivity.this, BluetoothActivity.class));
            }
        });

        menuButton = (ImageButton) findViewById(R.id.menuButton);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPopupWindow = new MenuPopupWindow(MainActivity.this, onClickListener);
                menuPopupWindow.showAtLocation(MainActivity.this.findViewById(R.id.main_toolbar),
                        Gravity.TOP, 200, 200);
            }
        });

        fileButton = (ImageButton) findViewById(R.id.fileButton);
        fileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.startActivity(new Intent(MainActivity.this, FileActivity.class));
            }
        });

        start = (TextView) findViewById(R.id.startButton);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果已经连接
                if (con) {
                    //如果已经点击启动
                    if (isStart) {
                        // Stopping cancels and nulls both task and timer, so the next Start builds
                        // fresh ones; a cancelled java.util.Timer cannot schedule again.
                        isStart = false;
                        //设置状态
                        start.setText(MainActivity.this.getResources().getString(R.string.start));
                        if (task != null) {
                            task.cancel();
                            task = null;
                        }
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        animationDrawable.stop();
                    } else {
                        isStart = true;
                        // type is set before the timer starts, so every reply to the poll is
                        // parsed as a live reading.
                        type = "start";
                        start.setText(MainActivity.this.getResources().getString(R.string.Stop));
                        // A new timer on each Start: its own thread sends the three-byte request
                        // 10 ms after starting and then every 500 ms, each time through SendInfo.
                        timer = new Timer();
                        // 定时请求测量数据
                        task = new TimerTask() {
                            @Override
                            public void run() {
                                value = new byte[3];
                                value[0] = 0x57;
                                value[1] = 0x48;
                                value[2] = 0x01;
                                SendInfo(value);
                            }
                        };
                        timer.schedule(task, 10, 500);
                    }
                } else {
                    // Not connected yet, so Start opens the device list instead.
                    MainActivity.this.startActivity(new Intent(MainActivity.this, BluetoothActivity.class));
                }
            }
        });

    }

    /**
     * 启动时初始化蓝牙MAC
     * @param strAddr
     */
    private void pair(String strAddr) {
        // Turns the adapter on if it is off, then opens a GATT connection with autoConnect false
        // to the given address. Results arrive in bluetoothGattCallback.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothAdapter.cancelDiscovery();
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
        //若mac地址无效
        if (!BluetoothAdapter.checkBluetoothAddress(strAddr)) {
            Log.d("mylog", "devAdd un effient!");
        }
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(strAddr);
        // Closing the old handle first keeps a single connection alive.
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }
        bluetoothGatt = device.connectGatt(this, false, bluetoothGattCallback);
    }

    /**
     * 菜单项点击监听
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dismissed before dispatch, so the popup does not stay over the next screen.
            menuPopupWindow.dismiss();
            switch (view.getId()) {
                case R.id.setting_menu:
                    startActivity(new Intent(MainActivity.this, SettingActivity.class));
                    break;
                case R.id.save_menu:
                    save_type = "Real";
                    startActivity(new Intent(MainActivity.this, SaveActivity.class));
                    break;
                case R.id.clear_menu:
                    // wind_j is set first because ClearChartData copies it into the wind-scale
                    // label.
                    wind_j= getResources().getString(R.string.calm);
                    ClearChartData();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 初始化存储数据
     */
    private void createData() {
        // Each key is written only when missing, so values the user changed survive restarts.
        // Numbers are stored as strings and parsed later with Integer.valueOf or Double.valueOf,
        // so height_alarm and low_alarm must hold whole numbers.
        sp = getSharedPreferences("AnemoMeter", MODE_PRIVATE);
        editor = sp.edit();
        if (sp.getString("area_num", null) == null) {
            editor.putString("area_num", "0");
            editor.apply();
        }
        if (sp.getString("interval_num", null) == null) {
            editor.putString("interval_num", "10");
            editor.apply();
        }
        if (sp.getString("tem_unit", null) == null) {
            editor.putString("tem_unit", "℃");
            editor.apply();
        }
        if (sp.getString("wind_unit", null) == null) {
            editor.putString("wind_unit", "m/s");
            editor.apply();
        }
        if (sp.getString("height_alarm", null) == null) {
            editor.putString("height_alarm", "30");
            editor.apply();
        }
        if (sp.getString("low_alarm", null) == null) {
            editor.putString("low_alarm", "0");
            editor.apply();
        }
        if (sp.getString("area_unit", null) == null) {
            editor.putString("area_unit", "㎡");
            editor.apply();
        }
        // record is the one key overwritten on every start, from the current string resource.
        editor.putString("record", getResources().getString(R.string.Record));
        editor.apply();
    }

    /**
     * 清除当前数据
     */
    public static void ClearChartData() {
        // Removes data set 0 but keeps the empty LineData, so the next addEntry creates a fresh
        // set. Also empties SaveActivity.RelDates, which holds the live readings, and resets the
        // text views. It needs onCreate to have run, since it uses the static views.
        LineData data = chart.getData();
        LineDataSet set = data.getDataSetByIndex(0);
        data.removeDataSet(set);
        chart.notifyDataSetChanged();
        SaveActivity.RelDates.clear();
        temText.setText("——");
        windText.setText("——");
        flText.setText("——");
        tv_wind_j.setText(wind_j);
        collapsingToolbarLayout.setTitle("0");
    }
    /**
     * 返回主界面时，若已选择设备则初始化蓝牙连接
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when returning to this screen; the flag is cleared afterwards, so later returns do
        // not reconnect again.
        if (isCon) {
            initConnect();
        }
        isCon = false;
    }

    /**
     * 初始化蓝牙连接
     */
    private void initConnect() {
        // Shows the blocking dialog, connects to bLEDevAddress and saves that address, so the next
        // onCreate reconnects through pair.
        customProgressDialog.show();
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(bLEDevAddress);
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }
        bluetoothGatt = device.connectGatt(this, false, bluetoothGattCallback);
        editor.putString("bLEDevAddress", bLEDevAddress);
        // commit writes synchronously, so the address is on disk before this method returns.
        editor.commit();
    }

    /**
     * 蓝牙连接与接收回调函数
     */
    private BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        // Runs on a Bluetooth binder thread, not the main thread; UI work is posted with
        // runOnUiThread.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            Log.d("BLEDeviceTestActivity", "status:" + status);
            Log.d("BLEDeviceTestActivity", "newState:" + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // The thread waits 1200 ms before setting con and dismissing the dialog, while
                // service discovery below starts at once. Until con flips, Start still opens the
                // device list.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            sleep(1200);
                            con = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        customProgressDialog.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(MainActivity.this, getResources().getString(R.string.Cs));
                            }
                        });
                    }
                }.start();
                //导入服务
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // close releases this handle. The UI reset runs on the main thread because it
                // touches views; it mirrors the Stop branch of the Start button.
                gatt.close();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isStart = false;
                        //设置状态
                        start.setText(MainActivity.this.getResources().getString(R.string.start));
                        if (task != null) {
                            task.cancel();
                            task = null;
                        }
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        animationDrawable.stop();
                        con = false;
                    }
                });
            }
        }

        // Rebuilds gattCharacteristicList, one list per service, and turns on notifications for
        // the characteristic with UUID 0000ff02-0000-1000-8000-00805f9b34fb, whose changes feed
        // onCharacteristicChanged. On a non-success status nothing changes, so the list keeps its
        // earlier contents.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            Log.d("MainActivity", "status:" + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                List<BluetoothGattService> gattServices = gatt.getServices();
                // Cleared first so a second discovery does not append duplicate service lists and
                // shift the positions SendInfo uses.
                gattCharacteristicList.clear();
                // loop: gattServices
                ArrayList<HashMap<String, String>> gattServiceData = new ArrayList<HashMap<String, String>>();
                ArrayList<ArrayList<HashMap<String, String>>> gattCharacteristicData = new ArrayList<ArrayList<HashMap<String, String>>>();
                for (BluetoothGattService gattService : gattServices) {
                    HashMap<String, String> currentServiceData = new HashMap<String, String>();
                    String uuid = gattService.getUuid().toString();
                    currentServiceData.put("name", SampleGattAttributes.lookup(uuid,"未知服务"));
                    currentServiceData.put("uuid", uuid);
                    gattServiceData.add(currentServiceData);

                    ArrayList<HashMap<String, String>> gattCharacteristicGroupData = new ArrayList<HashMap<String, String>>();
                    List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                    ArrayList<BluetoothGattCharacteristic> charas = new ArrayList<BluetoothGattCharacteristic>();
                    //loop: gattCharacteristics
                    for (final BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                        charas.add(gattCharacteristic);
                        HashMap<String, String> currentCharaData = new HashMap<String, String>();
                        uuid = gattCharacteristic.getUuid().toString();
                        currentCharaData.put("name", SampleGattAttributes.lookup(uuid, "未知特征"));
                        currentCharaData.put("uuid", uuid);
                        if(uuid.equals("0000ff02-0000-1000-8000-00805f9b34fb")){
                            setCharacteristicNotification(gattCharacteristic, true);
                        }
                        gattCharacteristicGroupData.add(currentCharaData);
                    }

                    // Added even when a service has no characteristics, so list positions stay
                    // aligned with service order.
                    gattCharacteristicList.add(charas);
                    gattCharacteristicData.add(gattCharacteristicGroupData);
                }


            }
        }

        // Returns the index of the first upper limit in pfs that Ws is below, or 12 when Ws is
        // 32.7 or more. Example: 4.0 passes 0.3, 1.6 and 3.4, stops at 5.5 and returns 3; exactly
        // 0.3 is not below pfs[0] and returns 1. Callers pass the m/s value whatever the display
        // unit.
        private int WindScale(double Ws) {
            int reWs = 12;
            for (int i = 0; i < pfs.length; i++) {
                if (Ws < pfs[i]) {
                    reWs = i ;
                    break;
                }
            }
            return reWs;
        }

        // Shows the level name for 0 through 12 from string resources; any other value leaves the
        // label unchanged.
        private void WindName(int wind) {
            switch (wind) {
                case 0:
                    tv_wind_j.setText(getResources().getString(R.string.calm));
                    break;
                case 1:
                    tv_wind_j.setText(getResources().getString(R.string.LightAir));
                    break;
                case 2:
                    tv_wind_j.setText(getResources().getString(R.string.LightBreeze));
                    break;
                case 3:
                    tv_wind_j.setText(getResources().getString(R.string.GentleBreeze));
                    break;
                case 4:
                    tv_wind_j.setText(getResources().getString(R.string.ModerateBreeze));
                    break;
                case 5:
                    tv_wind_j.setText(getResources().getString(R.string.FreshBreeze));
                    break;
                case 6:
                    tv_wind_j.setText(getResources().getString(R.string.StrongBreeze));
                    break;
                case 7:
                    tv_wind_j.setText(getResources().getString(R.string.ModerateGale));
                    break;
                case 8:
                    tv_wind_j.setText(getResources().getString(R.string.FreshGale));
                    break;
                case 9:
                    tv_wind_j.setText(getResources().getString(R.string.StrongGale));
                    break;
                case 10:
                    tv_wind_j.setText(getResources().getString(R.string.WholeGale));
                    break;
                case 11:
                    tv_wind_j.setText(getResources().getString(R.string.StormWind));
                    break;
                case 12:
                    tv_wind_j.setText(getResources().getString(R.string.Hurricane));
                    break;
            }
        }

        // Splits the first receiveCount bytes of receive into 4-byte records, each a big-endian
        // signed temperature and wind speed in tenths, and appends them to
        // SaveActivity.StorageDates with flow "0". Example: bytes 00 FA 00 32 give 25.0 and 5.0. A
        // trailing group shorter than four bytes is skipped by the integer division.
        private void SendSave() {
            if (receiveCount != 0) {
                for (int i = 0; i < receiveCount / 4; i++) {
                    Short tem = (short) (((receive[i * 4 + 0] & 0xFF) << 8) | (receive[i * 4 + 1] & 0xFF));
                    Short wind = (short) (((receive[i * 4 + 2] & 0xFF) << 8) | (receive[i * 4 + 3] & 0xFF));
                    double tem1 = tem * 0.1;
                    double wind1 = wind * 0.1;
                    // Locale.US keeps the decimal point a dot, so Double.valueOf can parse the
                    // formatted wind; grouping is off so large values get no separator.
                    NumberFormat n = NumberFormat.getNumberInstance(Locale.US);
                    n.setGroupingUsed(false);
                    n.setMaximumFractionDigits(1);
                    AnemoDate anemoDate = new AnemoDate(n.format(tem1), "0", Double.valueOf(n.format(wind1)));
                    SaveActivity.StorageDates.add(anemoDate);
                }
            }
        }

        // Called off the main thread for each notification. Non-empty data is handled on the UI
        // thread, where the value of type at that moment selects the parser.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            final byte[] data = characteristic.getValue();
            if (data != null && data.length > 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (type.equals("start")) {
                            // A live reading needs four bytes: big-endian signed tenths of
                            // temperature, then of wind speed. Shorter packets are ignored.
                            if (data.length < 4) {
                                return;
                            }
                            Short tem = (short) (((data[0] & 0xFF) << 8) | (data[1] & 0xFF));
                            Short wind = (short) (((data[2] & 0xFF) << 8) | (data[3] & 0xFF));
                            double tem1, wind1, fl;
                            //摄氏度或者华氏度
                            if (sp.getString("tem_unit", null).equals("℃")) {
                                tem1 = tem * 0.1;
                            } else {
                                tem1 = tem * 0.1 * 1.8 + 32;
                            }
                            //不同风速单位
                            if (sp.getString("wind_unit", null).equals("m/s")) {
                                wind1 = wind * 0.1;
                            } else if (sp.getString("wind_unit", null).equals("km/h")) {
                                wind1 = wind * 0.1 * 3.6;
                            } else if (sp.getString("wind_unit", null).equals("ft/min")) {
                                wind1 = wind * 0.1 * 196.87;
                            } else if (sp.getString("wind_unit", null).equals("knots")) {
                                wind1 = wind * 0.1 * 1.944;
                            } else {
                                wind1 = wind * 0.1 * 2.24;
                            }
                            //风速为零时，默认不运转
                            if (wind1 == 0) {
                                animationDrawable.stop();
                            } else {
                                //启动时运转
                                if (!isStart) {
                                    animationDrawable.stop();
                                } else {
                                    animationDrawable.start();
                                }
                                //风速过高提示
                                if (wind * 0.1 > Integer.valueOf(sp.getString("height_alarm", null))) {
                                    ToastUtils.showToast(MainActivity.this, "风速过高！");
                                }
                                //风速过低提示
                                if (wind * 0.1 < Integer.valueOf(sp.getString("low_alarm", null))) {
                                    ToastUtils.showToast(MainActivity.this, "风速过低！");
                                }
                            }
                            //不同流量单位
                            if (sp.getString("area_unit", null).equals("㎡")) {
                                fl = wind * 60 * 0.1 * Double.valueOf(sp.getString("area_num", null));
                            } else {
                                fl = wind * 0.1 * 196.87 * Double.valueOf(sp.getString("area_num", null));
                            }
                            // Locale.US matters here because wind_l is parsed back with
                            // Float.valueOf and Double.valueOf below.
                            String tem_l = String.format(Locale.US, "%.1f", tem1);
                            String wind_l = String.format(Locale.US, "%.1f", wind1);
                            String fl_l = String.format(Locale.US, "%.1f", fl);

                            temText.setText(tem_l + sp.getString("tem_unit", null));
                            windText.setText(wind_l + sp.getString("wind_unit", null));
                            if (sp.getString("area_unit", null).equals("㎡")) {
                                flText.setText(fl_l + "CMM");
                            } else {
                                flText.setText(fl_l + "CFM");
                            }
                            // The title and the label both use the level computed from the m/s
                            // value.
                            collapsingToolbarLayout.setTitle("" + WindScale(wind * 0.1));
                            WindName(WindScale(wind * 0.1));
                            // The reading also goes into SaveActivity.RelDates, the list
                            // ClearChartData empties.
                            addEntry(Float.valueOf(wind_l));
                            AnemoDate anemoDate = new AnemoDate(tem_l, fl_l, Double.valueOf(wind_l));
                            SaveActivity.RelDates.add(anemoDate);

                        } else if (type.equals("interval")) {
                            // Any 0xFF byte in the reply counts as an acknowledgement; a reply
                            // with several such bytes shows the toast several times.
                            for (int i = 0; i < data.length; i++) {
                                if (data[i] == (byte) 0xFF) {
                                    ToastUtils.showToast(MainActivity.this, getResources().getString(R.string.Successfully));
                                }
                            }
                        } else if (type.equals("unit")) {
                            // The reply must equal a seven-byte echo whose last two bytes are
                            // bytes 4 and 5 of UnitActivity.value. Any other reply resends that
                            // same frame after 100 ms on a separate thread, and each later
                            // mismatch resends again while type stays unit.
                            byte b1[] = new byte[7];
                            b1[0] = (byte) 0xFF;
                            b1[1] = 0x57;
                            b1[2] = 0x4C;
                            b1[3] = (byte) 0x82;
                            b1[4] = 0x02;
                            b1[5] = UnitActivity.value[4];
                            b1[6] = UnitActivity.value[5];
                            if (Arrays.equals(data, b1)) {
                                ToastUtils.showToast(MainActivity.this, getResources().getString(R.string.Successfully));
                            } else {
                                // 应答不符时重发
                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        try {
                                            sleep(100);
                                            SendInfo(UnitActivity.value);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }.start();
                            }
                        } else if (type.equals("read")) {
                            // Progress is bytes received divided by num × 4 expected bytes.
                            // Example: num 10 and receiveCount 20 show 50.0%. It is computed
                            // before this packet is copied, so it trails by one packet.
                            double count = num * 4;
                            double bai = (receiveCount / count) * 100;
                            String str = String.format("%.1f", bai);
                            SettingActivity.progressDialog.setMessage(str + "%");
                            for (int i = 0; i < data.length; i++) {
                                // Bytes are copied one at a time until receive is full; the rest
                                // are dropped.
                                if (receiveCount < receive.length) {
                                    receive[receiveCount] = data[i];
                                }

                                // The four-byte marker, when found inside a single packet, ends
                                // the download: the records are saved, the dialog is closed and
                                // SaveActivity opens with Storage. The marker's first byte has
                                // been written to receive but not counted, and the rest of the
                                // packet is skipped.
                                if (i + 3 < data.length && data[i] == (byte) 0xFF && data[i + 1] == 0x57 && data[i + 2] == 0x4C && data[i + 3] == 0x3) {
                                    SendSave();
                                    SettingActivity.progressDialog.dismiss();
                                    save_type = "Storage";
                                    startActivity(new Intent(MainActivity.this, SaveActivity.class));
                                    break;
                                }
                                if (receiveCount < receive.length) {
                                    receiveCount++;
                                }
                            }
                        } else if (type.equals("clear")) {
                            for (int i = 0; i < data.length; i++) {
                                if (data[i] == (byte) 0xFF) {
                                    ToastUtils.showToast(MainActivity.this, getResources().getString(R.string.ClearSuccessfully));
                                }
                            }
                        } else if (type.equals("length")) {
                            // Needs at least seven bytes; bytes 5 and 6 hold the big-endian record
                            // count.
                            if (data.length < 7) {
                                return;
                            }
                            // A fresh 4000-byte buffer for each download, room for 1000 four-byte
                            // records.
                            receive = new byte[4000];
                            num = (short) (((data[5] & 0xFF) << 8) | (data[6] & 0xFF));//记录的条数
                            // type switches to read before the request goes out, so the record
                            // bytes reach the read branch. Resetting receiveCount after the send
                            // is still in time, because replies are posted to this same UI thread
                            // and run after this runnable ends.
                            type = "read";
                            byte b[] = new byte[3];
                            b[0] = 0x57;
                            b[1] = 0x48;
                            b[2] = 0x03;
                            SendInfo(b);
                            receiveCount = 0;
                        } else if (type.equals("height")) {
                            //HeightAlarm
                            for (int i = 0; i < data.length; i++) {
                                // Same acknowledgement rule as the interval reply; the low branch
                                // below uses it too.
                                if (data[i] == (byte) 0xFF) {
                                    ToastUtils.showToast(MainActivity.this, getResources().getString(R.string.Successfully));
                                }
                            }
                        } else if (type.equals("low")) {
                            //LowAlarm
                            for (int i = 0; i < data.length; i++) {
                                if (data[i] == (byte) 0xFF) {
                                    ToastUtils.showToast(MainActivity.this, getResources().getString(R.string.Successfully));
                                }
                            }
                        }
                    }
                });
            }
        }
    };

    /**
     * 开启或关闭特征量通知
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                              boolean enabled) {
        // The local call only lets this app receive changes. The device starts sending once
        // ENABLE_NOTIFICATION_VALUE is written to the client configuration descriptor, which
        // happens only when the characteristic has that descriptor. onServicesDiscovered is the
        // only caller shown.
        bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID
                .fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
        if (descriptor != null) {
            System.out.println("write descriptor");
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            bluetoothGatt.writeDescriptor(descriptor);
        }
    }

    /**
     * 发送数据
     *
     * @param value <code>byte[] value</code>
     */
    public static void SendInfo(byte[] value) {
        // Writes value to the first characteristic of the fourth service list without waiting for
        // a response. It needs bluetoothGatt open and onServicesDiscovered to have filled at least
        // four service lists. It is called from the timer thread as well as the UI thread.
        characteristic = gattCharacteristicList.get(3).get(0);
        characteristic.setValue(value);
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        bluetoothGatt.writeCharacteristic(characteristic);
        characteristic = gattCharacteristicList.get(3).get(1);

    }

    /**
     * 初始化Chart样式
     */
    private void createChart() {
        // Styles the chart and installs an empty LineData, so getData is non-null for addEntry and
        // ClearChartData; the data set itself is created on the first reading.
        chart.setDrawBorders(false);
        chart.setDescription(" ");
        chart.setNoDataTextDescription(" ");
        chart.setDrawGridBackground(false);
        chart.setGridBackgroundColor(Color.BLACK);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setPinchZoom(false);
        chart.setBackgroundColor(Color.argb(10, 255, 255, 255));

        LineData lineData = new LineData();
        chart.setData(lineData);

        Legend mLegend = chart.getLegend();
        mLegend.setForm(Legend.LegendForm.CIRCLE);
        mLegend.setFormSize(6f);
        mLegend.setTextColor(Color.BLACK);
        chart.animateX(2500);
    }

    /**
     * 向chart中添加实时数据
     *
     * @param wind <code>float wind</code>
     */
    private void addEntry(float wind) {
        // Adds one x label per reading, numbered by the label count so far, and an entry at the
        // set's current entry count. With at most 8 x units visible, the view moves to entry count
        // minus 9: after the 20th reading it starts at 11.
        LineData data = chart.getData();
        LineDataSet set = data.getDataSetByIndex(0);
        if (set == null) {
            set = createLineDataSet();
            data.addDataSet(set);
        }
        data.addXValue("" + (data.getXValCount()));
        Entry entry = new Entry(wind, set.getEntryCount());
        data.addEntry(entry, 0);
        chart.notifyDataSetChanged();
        chart.setVisibleXRangeMaximum(8f);
        chart.moveViewToX(set.getEntryCount() - 9);
    }

    /**
     * 创建LineDataSet
     */
    private LineDataSet createLineDataSet() {
        // The legend reads the wind unit when the set is created, so a unit change shows only
        // after the set is recreated, for example after ClearChartData.
        LineDataSet set = new LineDataSet(null, getResources().getString(R.string.windspeed) + "（" + sp.getString("wind_unit", null) + "）");
        set.setLineWidth(1.75f);
        set.setValueTextColor(Color.BLACK);
        set.setCircleSize(2f);
        set.setColor(Color.parseColor("#2B8AC2"));
        set.setCircleColor(Color.parseColor("#2B8AC2"));
        set.setHighLightColor(Color.parseColor("#2B8AC2"));
        set.setDrawFilled(true);
        set.setFillColor(Color.parseColor("#2B8AC2"));
        return set;
    }

    /**
     * 重写系统返回键，第一次点击返回键提示再次点击，第二次退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back exits only when pressed again within 2000 ms of the press that showed the hint.
        // That exit closes the GATT handle when connected and stops polling before the default
        // back handling runs. Other keys go straight to the default handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - exitTime) <= 2000) {
                if (con) {
                    bluetoothGatt.close();
                }
                if (task != null) {
                    task.cancel();
                    task = null;
                }
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                return super.onKeyDown(keyCode, event);
            } else {
                ToastUtils.showToast(this, getResources().getString(R.string.Clickagaintoexit));
                // Since exitTime starts at 0, the first back press always lands here; returning
                // true consumes it.
                exitTime = System.currentTimeMillis();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
