/*
 * Holds a response of retcode, msg and one PriceInfo record whose five price values, onemoney,
 * fivemoney, tenmoney, dxmoney and indexmoney, are all kept as strings. The accessors only store
 * and return values.
 */
package com.obtaria.gonghaotong.model;

public class OrderPriceBean {

    /**
     * Defaults to 0 when never set.
     */
    private int retcode;
    private String msg;

    /**
     * Null until setData is called, so a caller must check it before reading any price.
     */
    private PriceInfo data;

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

    public PriceInfo getData() {
        return data;
    }

    public void setData(PriceInfo data) {
        this.data = data;
    }

    public static class PriceInfo {
        /**
         * All five prices are text, so summing or comparing them needs parsing, and nothing here
         * catches a value that fails to parse.
         */
        private String onemoney;
        private String fivemoney;
        private String tenmoney;
        private String dxmoney;
        private String indexmoney;

        public String getOnemoney() {
            return onemoney;
        }

        public void setOnemoney(String onemoney) {
            this.onemoney = onemoney;
        }

        public String getFivemoney() {
            return fivemoney;
        }

        public void setFivemoney(String fivemoney) {
            this.fivemoney = fivemoney;
        }

        public String getTenmoney() {
            return tenmoney;
        }

        public void setTenmoney(String tenmoney) {
            this.tenmoney = tenmoney;
        }

        public String getDxmoney() {
            return dxmoney;
        }

        public void setDxmoney(String dxmoney) {
            this.dxmoney = dxmoney;
        }

        public String getIndexmoney() {
            return indexmoney;
        }

        public void setIndexmoney(String indexmoney) {
            this.indexmoney = indexmoney;
        }
    }
}
