/*
 * Shows the given text as a short toast in the given context.
 */
package com.galtania.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示工具类
 */
public class ToastUtils {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
