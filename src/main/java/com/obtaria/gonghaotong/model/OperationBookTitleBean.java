/*
 * Holds one parsed server reply: a result code, a message and a list of title rows, each an id and
 * title string.
 */
package com.obtaria.gonghaotong.model;

import java.util.List;

public class OperationBookTitleBean {

    private int retcode;
    private String msg;

    /**
     * Null until setData runs; callers check before building anything from the titles.
     */
    private List<Titles> data;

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

    public List<Titles> getData() {
        return data;
    }

    public void setData(List<Titles> data) {
        this.data = data;
    }

    public static class Titles {
        /**
         * Ids are strings; compare them with equals.
         */
        private String id;
        private String title;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
