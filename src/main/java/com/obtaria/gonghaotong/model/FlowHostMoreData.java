/*
 * Holds one parsed server reply for flow orders: a result code, a message and a list of order
 * rows. Rows carry order id, names, title, picture, amount, count, time and user name as strings,
 * plus an integer page number. Nothing is validated or converted; values are kept as the setters
 * receive them.
 */
package com.obtaria.gonghaotong.model;

import java.util.List;

public class FlowHostMoreData {

    /**
     * Defaults to 0 when never set.
     */
    private int retcode;
    private String msg;

    /**
     * Null until setData runs; callers check before iterating.
     */
    private List<FlowMoreList> data;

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

    public List<FlowMoreList> getData() {
        return data;
    }

    public void setData(List<FlowMoreList> data) {
        this.data = data;
    }

    public static class FlowMoreList {
        private String fdid;
        private String order_id;
        private String real_name;
        private String title;
        private String order_pic;
        /**
         * Amount, count and time stay strings; parsing them to numbers can fail on empty or
         * non-numeric text.
         */
        private String order_amount;
        private String num;
        private String add_time;
        /**
         * The only numeric row field; it defaults to 0 when never set, so 0 cannot be told apart
         * from a missing page.
         */
        private int page;
        private String user_name;

        public String getFdid() {
            return fdid;
        }

        public void setFdid(String fdid) {
            this.fdid = fdid;
        }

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

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getAdd_time() {
            return add_time;
        }

        public void setAdd_time(String add_time) {
            this.add_time = add_time;
        }

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }
    }
}
