/*
 * Holds a parsed server reply of result code, message and an untyped data value, so callers cast
 * or ignore data themselves.
 */
package com.obtaria.gonghaotong.model;

public class RegisterData {

    private int retcode;
    private String msg;

    private Object data;

    public int getRetcode() {
        return retcode;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
