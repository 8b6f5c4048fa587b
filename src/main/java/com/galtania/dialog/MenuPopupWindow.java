/*
 * A popup showing the popup_menu layout at wrap-content size. One caller-given listener receives
 * clicks from all three items, so that listener must tell them apart by the clicked view.
 */
package com.galtania.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galtania.anemometer816a.R;

/**
 * 主界面菜单：设置、保存、清除
 */
public class MenuPopupWindow extends PopupWindow {

    public MenuPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        // The layout is inflated with a null parent, so its root's layout parameters are dropped.
        // The final true makes the popup focusable, so it receives key events such as Back.
        super(context.getLayoutInflater().inflate(R.layout.popup_menu, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        getContentView().findViewById(R.id.setting_menu).setOnClickListener(itemsOnClick);
        getContentView().findViewById(R.id.save_menu).setOnClickListener(itemsOnClick);
        getContentView().findViewById(R.id.clear_menu).setOnClickListener(itemsOnClick);
    }
}
