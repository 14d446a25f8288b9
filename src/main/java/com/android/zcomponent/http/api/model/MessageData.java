package com.android.zcomponent.http.api.model;

/**
 * One reply handed to a screen: the request that was sent and the parsed reply, null when the
 * request failed.
 */
public class MessageData {

    private final Object mReq;
    private final Object mRspObject;

    public MessageData(Object req, Object rspObject) {
        mReq = req;
        mRspObject = rspObject;
    }

    /** True when this reply answers a request of exactly that class. */
    public boolean validateReq(Class<?> reqClass) {
        return mReq.getClass() == reqClass;
    }

    public Object getRspObject() {
        return mRspObject;
    }
}
