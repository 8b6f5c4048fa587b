/*
 * Backs a list view with the Bluetooth devices found by a scan, one row per device showing its
 * name and address. Callers append devices through addDevice, and getView builds each row or
 * reuses a recycled one through the ViewHolder kept as the row's tag.
 */
package com.galtania.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtania.anemometer816a.R;
import com.galtania.holder.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描到的蓝牙设备列表
 */
public class DeviceListAdapter extends BaseAdapter {

    private List<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();
    private LayoutInflater mInflater;

    public DeviceListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Skips a device that is already listed. BluetoothDevice.equals compares addresses, so
     * repeated scan results for one device give one row. No notifyDataSetChanged is called here,
     * so the caller must call it for a new row to show.
     */
    public void addDevice(BluetoothDevice device) {
        if (!mDevices.contains(device)) {
            mDevices.add(device);
        }
    }

    @Override
    public int getCount() {
        return mDevices.size();
    }

    @Override
    public BluetoothDevice getItem(int position) {
        return mDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id; since devices are only appended, a device keeps its
        // position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder, so the view lookups by id run only when a
        // row is first inflated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_device, parent, false);
            holder = new ViewHolder();
            holder.tv_devName = (TextView) convertView.findViewById(R.id.tv_devName);
            holder.tv_devAddress = (TextView) convertView.findViewById(R.id.tv_devAddress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BluetoothDevice device = mDevices.get(position);
        // getName can return null for a device that has reported no name; the TextView then shows
        // empty text.
        holder.tv_devName.setText(device.getName());
        holder.tv_devAddress.setText(device.getAddress());
        return convertView;
    }
}
