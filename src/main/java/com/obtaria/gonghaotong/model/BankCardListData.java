/*
 * Holds one parsed server reply for a bank card list: an integer result code, a message and a list
 * of card rows with card number, bank name and name. Everything is plain fields behind getters and
 * setters, with no validation.
 */
package com.obtaria.gonghaotong.model;

import java.util.List;

public class BankCardListData {

    private int retcode;
    private String msg;

    /**
     * Null until setData runs, so callers must check it before iterating.
     */
    private List<CardList> data;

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

    public List<CardList> getData() {
        return data;
    }

    public void setData(List<CardList> data) {
        this.data = data;
    }

    public static class CardList {
        private String card_num;
        private String bank_name;
        private String name;

        public String getCard_num() {
            return card_num;
        }

        public void setCard_num(String card_num) {
            this.card_num = card_num;
        }

        public String getBank_name() {
            return bank_name;
        }

        public void setBank_name(String bank_name) {
            this.bank_name = bank_name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
