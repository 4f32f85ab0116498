/*
 * Holds one parsed server reply: a result code, a message and a list of rows that each pair a
 * real_name with a hint string, stored as given with no checks.
 */
package com.obtaria.gonghaotong.model;

import java.util.List;

public class HornData {

    private int retcode;
    private String msg;

    /**
     * Null until setData runs, so callers check it before looping over rows.
     */
    private List<HornList> data;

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

    public List<HornList> getData() {
        return data;
    }

    public void setData(List<HornList> data) {
        this.data = data;
    }

    public static class HornList {
        private String real_name;
        private String hint;

        public String getReal_name() {
            return real_name;
        }

        public void setReal_name(String real_name) {
            this.real_name = real_name;
        }

        public String getHint() {
            return hint;
        }

        public void setHint(String hint) {
            this.hint = hint;
        }
    }
}
