/*
 * Holds a response of retcode, msg and a list of AcceptOrderPersonList records. Each record mixes
 * String fields with three Object fields, hyname, fansnum and icon_pic, which accept any value.
 * All accessors pass values through unchanged.
 */
package com.obtaria.gonghaotong.model;

import java.util.List;

public class AcceptOrderListData {

    private int retcode;
    private String msg;

    /**
     * Null until setData runs; getData returns the same list object that was set, not a copy.
     */
    private List<AcceptOrderPersonList> data;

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

    public List<AcceptOrderPersonList> getData() {
        return data;
    }

    public void setData(List<AcceptOrderPersonList> data) {
        this.data = data;
    }

    /**
     * A single list entry; none of its setters validate, so null or empty strings are stored as
     * given.
     */
    public static class AcceptOrderPersonList {
        private String bntid;
        private String qid;
        private String sposition;
        private String tgdate;
        private Object hyname;
        /**
         * Typed Object here but String in OrderDetailData.OrderDetail, so code that moves the
         * value between the two must convert it explicitly.
         */
        private Object fansnum;
        private String real_name;
        /**
         * Typed Object like hyname and fansnum, so callers need a type check before treating it as
         * text.
         */
        private Object icon_pic;
        private String zbname;

        public String getBntid() {
            return bntid;
        }

        public void setBntid(String bntid) {
            this.bntid = bntid;
        }

        public String getQid() {
            return qid;
        }

        public void setQid(String qid) {
            this.qid = qid;
        }

        public String getSposition() {
            return sposition;
        }

        public void setSposition(String sposition) {
            this.sposition = sposition;
        }

        public String getTgdate() {
            return tgdate;
        }

        public void setTgdate(String tgdate) {
            this.tgdate = tgdate;
        }

        public Object getHyname() {
            return hyname;
        }

        public void setHyname(Object hyname) {
            this.hyname = hyname;
        }

        public Object getFansnum() {
            return fansnum;
        }

        public void setFansnum(Object fansnum) {
            this.fansnum = fansnum;
        }

        public String getReal_name() {
            return real_name;
        }

        public void setReal_name(String real_name) {
            this.real_name = real_name;
        }

        public Object getIcon_pic() {
            return icon_pic;
        }

        public void setIcon_pic(Object icon_pic) {
            this.icon_pic = icon_pic;
        }

        public String getZbname() {
            return zbname;
        }

        public void setZbname(String zbname) {
            this.zbname = zbname;
        }
    }

}
