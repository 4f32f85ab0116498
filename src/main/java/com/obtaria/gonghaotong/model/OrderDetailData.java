/*
 * Holds a response whose data part is a single OrderDetail record rather than a list, alongside
 * the int retcode and the msg string. OrderDetail stores nineteen fields, all String except
 * acname, which is an Object. Every accessor simply reads or writes its field, with no validation,
 * defaults or conversion.
 */
package com.obtaria.gonghaotong.model;

public class OrderDetailData {

    /**
     * A primitive, so it reads 0 on an instance that never had setRetcode called.
     */
    private int retcode;
    private String msg;

    /**
     * One object, not a list, and null until setData is called, so callers must check it before
     * reading any OrderDetail getter.
     */
    private OrderDetail data;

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

    public OrderDetail getData() {
        return data;
    }

    public void setData(OrderDetail data) {
        this.data = data;
    }

    /**
     * Shares real_name, title, order_pic, order_amount, tgdate, fansnum and zbname with the record
     * types in the sibling classes, but here every one of those is a String.
     */
    public static class OrderDetail {
        private String fid;
        private String fdid;
        private String order_sn;
        private String title;
        private String real_name;
        /**
         * Kept as a String, so any leading zeros or separators stay exactly as they were set.
         */
        private String mobile;
        private String acid;
        private String tgdate;
        private String order_pic;
        /**
         * A String here, although AcceptOrderPersonList.fansnum is an Object; any numeric use
         * needs the caller to parse it.
         */
        private String fansnum;
        private String hynamestr;
        private String zbname;
        /**
         * Kept as text, like pay_article, pay_tguang, pay_index and num; any arithmetic on these
         * must parse them first and handle text that fails to parse.
         */
        private String order_amount;
        private String pay_article;
        private String pay_tguang;
        private String pay_index;
        /**
         * The only Object field in OrderDetail; its runtime type is whatever was assigned, so
         * check it before casting.
         */
        private Object acname;
        private String num;
        /**
         * Declared last, but its accessor pair comes first in the class; the order of fields and
         * accessors carries no meaning.
         */
        private String typeid;

        public String getTypeid() {
            return typeid;
        }

        public void setTypeid(String typeid) {
            this.typeid = typeid;
        }

        public String getFid() {
            return fid;
        }

        public void setFid(String fid) {
            this.fid = fid;
        }

        public String getFdid() {
            return fdid;
        }

        public void setFdid(String fdid) {
            this.fdid = fdid;
        }

        public String getOrder_sn() {
            return order_sn;
        }

        public void setOrder_sn(String order_sn) {
            this.order_sn = order_sn;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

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

        public String getAcid() {
            return acid;
        }

        public void setAcid(String acid) {
            this.acid = acid;
        }

        public String getTgdate() {
            return tgdate;
        }

        public void setTgdate(String tgdate) {
            this.tgdate = tgdate;
        }

        public String getOrder_pic() {
            return order_pic;
        }

        public void setOrder_pic(String order_pic) {
            this.order_pic = order_pic;
        }

        public String getFansnum() {
            return fansnum;
        }

        public void setFansnum(String fansnum) {
            this.fansnum = fansnum;
        }

        public String getHynamestr() {
            return hynamestr;
        }

        public void setHynamestr(String hynamestr) {
            this.hynamestr = hynamestr;
        }

        public String getZbname() {
            return zbname;
        }

        public void setZbname(String zbname) {
            this.zbname = zbname;
        }

        public String getOrder_amount() {
            return order_amount;
        }

        public void setOrder_amount(String order_amount) {
            this.order_amount = order_amount;
        }

        public String getPay_article() {
            return pay_article;
        }

        public void setPay_article(String pay_article) {
            this.pay_article = pay_article;
        }

        public String getPay_tguang() {
            return pay_tguang;
        }

        public void setPay_tguang(String pay_tguang) {
            this.pay_tguang = pay_tguang;
        }

        public String getPay_index() {
            return pay_index;
        }

        public void setPay_index(String pay_index) {
            this.pay_index = pay_index;
        }

        public Object getAcname() {
            return acname;
        }

        public void setAcname(Object acname) {
            this.acname = acname;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }
    }
}
