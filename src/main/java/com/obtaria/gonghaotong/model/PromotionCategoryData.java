/*
 * Holds one parsed server reply: a result code, a message and a list of category rows, each a clid
 * paired with a class_name, both strings stored unchecked.
 */
package com.obtaria.gonghaotong.model;

import java.util.List;

public class PromotionCategoryData {

    private int retcode;
    private String msg;

    /**
     * Null until setData runs; callers check it before filling any list.
     */
    private List<PromotionCategoryList> data;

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

    public List<PromotionCategoryList> getData() {
        return data;
    }

    public void setData(List<PromotionCategoryList> data) {
        this.data = data;
    }

    public static class PromotionCategoryList {
        /**
         * clid is a string; match it with equals, not numeric comparison.
         */
        private String clid;
        private String class_name;

        public String getClid() {
            return clid;
        }

        public void setClid(String clid) {
            this.clid = clid;
        }

        public String getClass_name() {
            return class_name;
        }

        public void setClass_name(String class_name) {
            this.class_name = class_name;
        }
    }
}
