/*
 * Holds one parsed server reply whose data is a single user record with real name, mobile number
 * and money, all strings.
 */
package com.obtaria.gonghaotong.model;

public class UserInfoData {

    private int retcode;
    private String msg;

    /**
     * Null until setData runs; check it before reading the user fields.
     */
    private UserInfo data;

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

    public UserInfo getData() {
        return data;
    }

    public void setData(UserInfo data) {
        this.data = data;
    }

    public static class UserInfo {
        private String real_name;
        private String mobile;
        /**
         * Money is text, kept as the reply sent it; arithmetic needs parsing, which fails on empty
         * or non-numeric values.
         */
        private String money;

        public String getReal_name() {
            return real_name;
        }

        public void setReal_name(String real_name) {
            this.real_name = real_name;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }
    }
}
