package com.obtaria.gonghaotong.model;

public class VerCodeData {

    private int retcode;
    private String msg;

    private VerCode data;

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

    public VerCode getData() {
        return data;
    }

    public void setData(VerCode data) {
        this.data = data;
    }

    public static class VerCode {
        private int code;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }
    }
}
