/*
 * Holds one parsed server reply: a result code, a message and a list of rows, each an hyeid string
 * paired with a name, stored as received without validation.
 */
package com.obtaria.gonghaotong.model;

import java.util.List;

public class IndustryOneData {

    private int retcode;
    private String msg;

    /**
     * Null until setData runs; the list may also be empty, and callers handle both.
     */
    private List<IndustryOneList> data;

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

    public List<IndustryOneList> getData() {
        return data;
    }

    public void setData(List<IndustryOneList> data) {
        this.data = data;
    }

    public static class IndustryOneList {
        private String hyeid;
        private String name;

        public String getHyeid() {
            return hyeid;
        }

        public void setHyeid(String hyeid) {
            this.hyeid = hyeid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
