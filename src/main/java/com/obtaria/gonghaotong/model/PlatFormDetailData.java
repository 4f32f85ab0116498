/*
 * Holds one parsed server reply: a result code, a message and a list of rows that pair an id with
 * a zbname, both strings.
 */
package com.obtaria.gonghaotong.model;

import java.util.List;

public class PlatFormDetailData {

    private int retcode;
    private String msg;

    /**
     * Null until setData runs; callers check it before filling any list.
     */
    private List<PlatformDetailList> data;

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

    public List<PlatformDetailList> getData() {
        return data;
    }

    public void setData(List<PlatformDetailList> data) {
        this.data = data;
    }

    public static class PlatformDetailList {
        /**
         * The id is a string; match it with equals, not numeric comparison.
         */
        private String id;
        private String zbname;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getZbname() {
            return zbname;
        }

        public void setZbname(String zbname) {
            this.zbname = zbname;
        }
    }
}
