/*
 * Holds one parsed server reply for an order list: a result code, a message and a list of order
 * rows. Each row keeps its id, names, title, picture, amount, acorder_status, zbname, user name
 * and time as strings, so status checks and numeric use are left to the caller. Values are stored
 * exactly as the setters receive them.
 */
package com.obtaria.gonghaotong.model;

import java.util.List;

public class MyOrderFlowListData {

    /**
     * Defaults to 0 if never set.
     */
    private int retcode;
    private String msg;

    /**
     * Null until setData runs; callers check before iterating.
     */
    private List<MyOrderFlowList> data;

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

    public List<MyOrderFlowList> getData() {
        return data;
    }

    public void setData(List<MyOrderFlowList> data) {
        this.data = data;
    }

    public static class MyOrderFlowList {
        private String order_id;
        private String real_name;
        private String title;
        private String order_pic;
        /**
         * Amount stays a string; parsing it can fail on empty or non-numeric text.
         */
        private String order_amount;
        /**
         * Status is text, so compare it with equals on the string; calling equals on a null status
         * throws.
         */
        private String acorder_status;
        private String zbname;
        private String user_name;
        /**
         * Kept as text; converting to a long for formatting needs parsing first.
         */
        private String add_time;

        public String getOrder_id() {
            return order_id;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        public String getReal_name() {
            return real_name;
        }

        public void setReal_name(String real_name) {
            this.real_name = real_name;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getOrder_pic() {
            return order_pic;
        }

        public void setOrder_pic(String order_pic) {
            this.order_pic = order_pic;
        }

        public String getOrder_amount() {
            return order_amount;
        }

        public void setOrder_amount(String order_amount) {
            this.order_amount = order_amount;
        }

        public String getAcorder_status() {
            return acorder_status;
        }

        public void setAcorder_status(String acorder_status) {
            this.acorder_status = acorder_status;
        }

        public String getZbname() {
            return zbname;
        }

        public void setZbname(String zbname) {
            this.zbname = zbname;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getAdd_time() {
            return add_time;
        }

        public void setAdd_time(String add_time) {
            this.add_time = add_time;
        }
    }
}
