/*
 * Holds one parsed server reply: a result code, a message and a list of rows that pair a typeid
 * with a typename, both strings.
 */
package com.obtaria.gonghaotong.model;

import java.util.List;

public class PlatFormData {

    private int retcode;
    private String msg;

    /**
     * Null until setData runs; callers check it before filling any list.
     */
    private List<PlatformList> data;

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

    public List<PlatformList> getData() {
        return data;
    }

    public void setData(List<PlatformList> data) {
        this.data = data;
    }

    public static class PlatformList {
        /**
         * typeid is a string; match it with equals, not numeric comparison.
         */
        private String typeid;
        private String typename;

        public String getTypeid() {
            return typeid;
        }

        public void setTypeid(String typeid) {
            this.typeid = typeid;
        }

        public String getTypename() {
            return typename;
        }

        public void setTypename(String typename) {
            this.typename = typename;
        }
    }
}
