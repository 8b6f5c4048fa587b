/*
 * Caches one file list row's title, time, image and checkbox views for reuse by a list adapter.
 */
package com.galtania.holder;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * File对象ViewHolder
 *
 */
public class FileHolder {
    public TextView title_txt;
    public TextView time_txt;
    public ImageView file_img;
    public CheckBox checkbox;
}
