package com.android.juzbao.util;

import android.content.Context;

import com.android.zcomponent.util.ShowMsg;
import com.server.api.model.CommonReturn;

public class CommonValidate {

    /** True for a reply with code 1; otherwise shows why not and returns false. */
    public static boolean validateQueryState(Context context, CommonReturn response) {
        if (response == null) {
            ShowMsg.showToast(context, "网络连接失败");
            return false;
        }
        if (response.code != 1) {
            ShowMsg.showToast(context, response.message);
            return false;
        }
        return true;
    }
}
