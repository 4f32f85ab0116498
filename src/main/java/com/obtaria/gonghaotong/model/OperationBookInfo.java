/*
 * Holds one parsed server reply listing articles: a result code, a message and rows with an id,
 * title, picture, hint and add time, all strings and stored unchecked.
 */
package com.obtaria.gonghaotong.model;

import java.util.List;

public class OperationBookInfo {

    private int retcode;
    private String msg;

    /**
     * Null until setData runs; callers check before binding rows.
     */
    private List<ArticleList> data;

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

    public List<ArticleList> getData() {
        return data;
    }

    public void setData(List<ArticleList> data) {
        this.data = data;
    }

    public static class ArticleList {
        /**
         * The id is a string, so lookups compare with equals.
         */
        private String id;
        private String title;
        private String pic;
        private String hint;
        /**
         * Time is kept as text; converting it to a long for display needs parsing, which fails on
         * empty or non-numeric strings.
         */
        private String add_time;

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

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getHint() {
            return hint;
        }

        public void setHint(String hint) {
            this.hint = hint;
        }

        public String getAdd_time() {
            return add_time;
        }

        public void setAdd_time(String add_time) {
            this.add_time = add_time;
        }
    }
}
