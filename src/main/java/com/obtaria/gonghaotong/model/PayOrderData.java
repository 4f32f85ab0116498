/*
 * Holds one parsed server reply whose data is a single object, not a list, carrying a title and an
 * end time as strings.
 */
package com.obtaria.gonghaotong.model;

public class PayOrderData {

    private int retcode;
    private String msg;

    /**
     * Null until setData runs, so reading its title or end time needs a null check first.
     */
    private PayOrder data;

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

    public PayOrder getData() {
        return data;
    }

    public void setData(PayOrder data) {
        this.data = data;
    }

    public static class PayOrder {
        private String title;
        /**
         * End time is text; numeric use needs parsing.
         */
        private String end_time;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getEnd_time() {
            return end_time;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }
    }
}
