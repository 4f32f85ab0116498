/*
 * Holds one parsed server reply for course banners: a result code, a message and a list of banner
 * rows, each carrying a path, a url and a hint string. Fields are set and read only through
 * accessors, with no checks.
 */
package com.obtaria.gonghaotong.model;

import java.util.List;

public class CourseBannerData {

    private int retcode;
    private String msg;

    /**
     * Null until setData runs; an empty list and a null one are different cases for callers.
     */
    private List<BannerList> data;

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

    public List<BannerList> getData() {
        return data;
    }

    public void setData(List<BannerList> data) {
        this.data = data;
    }

    public static class BannerList {
        private String path;
        private String url;
        private String hint;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getHint() {
            return hint;
        }

        public void setHint(String hint) {
            this.hint = hint;
        }
    }
}
