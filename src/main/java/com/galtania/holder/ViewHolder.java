/*
 * Caches the name and address text views of one device list row.
 */
package com.galtania.holder;

import android.widget.TextView;

/**
 * 设备的ViewHolder
 *
 */
public class ViewHolder {
    public TextView tv_devName;
    public TextView tv_devAddress;
}
