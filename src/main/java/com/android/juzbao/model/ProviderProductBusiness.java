package com.android.juzbao.model;

import android.content.Context;

import com.android.juzbao.util.CommonValidate;
import com.android.zcomponent.http.api.model.MessageData;
import com.android.zcomponent.json.JsonSerializerFactory;
import com.server.api.model.NewFileInfo;

public class ProviderProductBusiness {

    /** Parses an upload's reply, which arrives as a String; null when the upload failed. */
    public static NewFileInfo parseNewUploadFile(Context context, MessageData msg) {
        String text = (String) msg.getRspObject();
        NewFileInfo info = text == null ? null : JsonSerializerFactory.Create().decode(text, NewFileInfo.class);
        return CommonValidate.validateQueryState(context, info) ? info : null;
    }
}
