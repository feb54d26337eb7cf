/*
 * Maps a reply listing patrol routes: code and msg carry the request status and data holds one row
 * per route with its title, line name and valid period.
 */
package com.fenlarix.dongxingmanager.entry;

import java.util.List;

/**
 * 巡更线路列表, usefulLife 为有效天数
 */
public class RoadFormationEntry {

    private int code;
    private String msg;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String xgtitle;
        private String xgLineName;
        /**
         * Number of valid days, delivered as a string rather than an int.
         */
        private String usefulLife;

        public String getXgtitle() {
            return xgtitle;
        }

        public String getXgLineName() {
            return xgLineName;
        }

        public String getUsefulLife() {
            return usefulLife;
        }
    }
}
