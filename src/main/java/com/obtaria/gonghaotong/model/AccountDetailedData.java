/*
 * Holds an account detail response: an integer retcode, a message, and a list of entries that each
 * carry weekday, money, state, date, cause and page fields. Every field is private and reached
 * only through plain getters and setters, with no checks or conversion.
 */
package com.obtaria.gonghaotong.model;

import java.util.List;

public class AccountDetailedData {

    private int retcode;
    private String msg;

    /**
     * Null until setData runs, so callers must check it before iterating.
     */
    private List<AccountDetailedList> data;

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

    public List<AccountDetailedList> getData() {
        return data;
    }

    public void setData(List<AccountDetailedList> data) {
        this.data = data;
    }

    /**
     * Static nested class, so entries can be created without an outer instance.
     */
    public static class AccountDetailedList {
        private String weekday;
        /**
         * The amount is kept as text, not a number, so any arithmetic needs parsing first.
         */
        private String money;
        private String state;
        private String date;
        private String cause;
        /**
         * The only numeric entry field; it stays 0 when never set.
         */
        private int page;

        public String getWeekday() {
            return weekday;
        }

        public void setWeekday(String weekday) {
            this.weekday = weekday;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getCause() {
            return cause;
        }

        public void setCause(String cause) {
            this.cause = cause;
        }

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }
    }
}
