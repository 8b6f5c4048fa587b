/*
 * Lets the user pick a Bluetooth LE device and hands its address to MainActivity through that
 * class's static fields. On creation it turns Bluetooth on if it is off and wires up a list backed
 * by DeviceListAdapter. Tapping the search button starts a scan that stops itself after
 * SCAN_PERIOD, and each result is added to the list on the UI thread. Tapping a listed device
 * first stops any measurement MainActivity is running, then stores the device address, stops the
 * scan and closes this screen.
 */
package com.galtania.anemometer816a;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.galtania.adapter.DeviceListAdapter;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothActivity extends AppCompatActivity {

    private BluetoothAdapter mBluetoothAdapter;
    private ListView blueList;
    private ImageButton search;
    private ImageView search_b;
    private DeviceListAdapter mDevListAdapter;
    /**
     * True only from startLeScan in scanLeDevice(true) until the delayed stop, a device tap or
     * onPause clears it.
     */
    private boolean mScanning;
    private Handler mHandler;
    /**
     * Scan length in milliseconds for postDelayed, so each tap scans for five seconds.
     */
    private static final long SCAN_PERIOD = 5000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);
        mHandler = new Handler();
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // A null adapter skips enabling, and an adapter that is already on is left alone.
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }
        search = (ImageButton) findViewById(R.id.search);
        search_b = (ImageView) findViewById(R.id.search_b);
        // Started once here. It is seen only while search_b is visible, which is while a scan
        // runs.
        AnimationDrawable animationDrawable = (AnimationDrawable) search_b.getBackground();
        animationDrawable.start();
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays hidden until the delayed runnable in scanLeDevice brings it
                // back, so a second scan cannot be started while one is running.
                search.setVisibility(View.GONE);
                search_b.setVisibility(View.VISIBLE);
                scanLeDevice(true);
            }
        });

        blueList = (ListView) findViewById(R.id.blueList);
        View emptyView = findViewById(R.id.empty);
        mDevListAdapter = new DeviceListAdapter(this);
        blueList.setAdapter(mDevListAdapter);
        blueList.setEmptyView(emptyView);
        blueList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View v, int i, long l) {
                // Ignores taps while the list holds no devices.
                if (mDevListAdapter.getCount() > 0) {
                    // When already connected, the running measurement is stopped first: the start
                    // label is reset, task and timer are cancelled and nulled, the GATT connection
                    // is closed and the animation is stopped.
                    if (MainActivity.con) {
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
                        MainActivity.bluetoothGatt.close();
                        MainActivity.animationDrawable.stop();
                    }
                    BluetoothDevice dev = mDevListAdapter.getItem(i);
                    // Passes the chosen address to MainActivity through its static field and sets
                    // isCon.
                    MainActivity.bLEDevAddress = dev.getAddress();
                    MainActivity.isCon = true;
                    if (mScanning) {
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                        mScanning = false;
                    }
                    finish();
                }
            }
        });
    }

    /**
     * Scan results arrive off the main thread, so each device is posted to the UI thread before
     * the adapter is changed and redrawn.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDevListAdapter.addDevice(device);
                    mDevListAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    /**
     * Public and taking a View, as an XML onClick handler must be. It closes the screen without
     * choosing a device.
     */
    public void B_back(View view){
        finish();
    }

    /**
     * With true, the stop is scheduled for SCAN_PERIOD later and the scan starts at once. With
     * false, the scan stops immediately.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    search.setVisibility(View.VISIBLE);
                    search_b.setVisibility(View.GONE);
                }
            }, SCAN_PERIOD);
            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops scan callbacks while the screen is not in front. A stop that was already posted
        // stays queued.
        scanLeDevice(false);
    }
}
