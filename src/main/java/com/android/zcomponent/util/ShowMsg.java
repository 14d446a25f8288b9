/*
 * Shows text as a short toast; the app's validators and screens use it.
 */
package com.android.zcomponent.util;

import android.content.Context;
import android.widget.Toast;

public class ShowMsg {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
