/*
 * Same shape as AreaData but with CityList entries: retcode, a message, and a list of region id
 * and name pairs held as strings behind plain accessors.
 */
package com.obtaria.gonghaotong.model;

import java.util.List;

public class AreaDetailData {

    private int retcode;
    private String msg;

    /**
     * Null until setData runs, so callers must check it before iterating.
     */
    private List<CityList> data;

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

    public List<CityList> getData() {
        return data;
    }

    public void setData(List<CityList> data) {
        this.data = data;
    }

    /**
     * A separate type from ProviceList even though the fields match, so entries of one cannot be
     * passed where the other is expected.
     */
    public static class CityList {
        private String region_id;
        private String region_name;

        public String getRegion_id() {
            return region_id;
        }

        public void setRegion_id(String region_id) {
            this.region_id = region_id;
        }

        public String getRegion_name() {
            return region_name;
        }

        public void setRegion_name(String region_name) {
            this.region_name = region_name;
        }
    }
}
