package com.android.zcomponent.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.zcomponent.common.uiframe.BaseActivity;
import com.android.zcomponent.http.api.model.MessageData;
import com.android.zcomponent.json.JsonSerializerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * Posts a request to the app's server at base URL + the request's class name, off the main thread,
 * and hands the reply, parsed into the given class, to the screen's onRecvMsg on the main thread.
 * A failed request is handed on too, with no reply object.
 */
public class HttpDataLoader {

    /** The app's server; by default the stand-in in stubs/server on this machine. */
    public static String sBaseUrl = "http://localhost:8080/";

    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private final BaseActivity mActivity;

    public HttpDataLoader(BaseActivity activity) {
        mActivity = activity;
    }

    public Context getContext() {
        return mActivity;
    }

    /** Sends the request's public fields that are set as a form. */
    public void doPostProcess(Object req, Class<?> rspClass) {
        doPostFileProcess(req, null, rspClass);
    }

    /** Uploads the file as the multipart part "file"; a null path sends a form instead. */
    public void doPostFileProcess(final Object req, final String filePath, final Class<?> rspClass) {
        new Thread() {
            @Override
            public void run() {
                Object rsp = null;
                try {
                    rsp = post(req, filePath, rspClass);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final MessageData msg = new MessageData(req, rsp);
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.dismissWaitDialog();
                        try {
                            mActivity.onRecvMsg(msg);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        }.start();
    }

    private static Object post(Object req, String filePath, Class<?> rspClass) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(sBaseUrl + req.getClass().getSimpleName()).openConnection();
        conn.setDoOutput(true);
        String boundary = "----" + System.nanoTime();
        conn.setRequestProperty("Content-Type", filePath == null ? "application/x-www-form-urlencoded"
                : "multipart/form-data; boundary=" + boundary);
        OutputStream out = conn.getOutputStream();
        if (filePath == null) {
            StringBuilder form = new StringBuilder();
            for (Field field : req.getClass().getFields()) {
                Object value = field.get(req);
                if (value != null) {
                    form.append(form.length() > 0 ? "&" : "").append(field.getName()).append('=')
                            .append(URLEncoder.encode(value.toString(), "UTF-8"));
                }
            }
            out.write(form.toString().getBytes("UTF-8"));
        } else {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                    + new File(filePath).getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            FileInputStream in = new FileInputStream(filePath);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        }
        out.close();
        String text = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        return rspClass == String.class ? text : JsonSerializerFactory.Create().decode(text, rspClass);
    }
}
