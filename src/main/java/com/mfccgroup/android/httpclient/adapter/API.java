package com.mfccgroup.android.httpclient.adapter;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Envelope of every server answer: {"code": ..., "msg": ..., "data": ...}. Code 200 is success.
 * Failures that never reached the server carry a local code and the cause in originThrowable.
 */
public class API<T> {

    private int code;

    private String msg;

    private T data;

    @JSONField(serialize = false, deserialize = false)
    private transient Throwable originThrowable;

    public API() {
    }

    public API(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public API(int code, T data, String msg) {
        this(code, data);
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @JSONField(serialize = false, deserialize = false)
    public Throwable getOriginThrowable() {
        return originThrowable;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setOriginThrowable(Throwable originThrowable) {
        this.originThrowable = originThrowable;
    }

    @JSONField(serialize = false)
    public boolean isSuccess() {
        return code == 200;
    }

    /**
     * The data of a successful answer; null for every failure, whatever data it carries.
     */
    @JSONField(serialize = false)
    public T getDataOrNull() {
        return isSuccess() ? data : null;
    }

    @Override
    public String toString() {
        return "API{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
