/*
 * Holds a response that lists routes, for inspection or patrol, as id and name pairs.
 */
package com.fenlarix.dongxingmanager.entry;

import java.util.List;

/**
 * 巡检或巡更线路列表
 */
public class LineListEntry {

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
        /**
         * A primitive int, so an absent id reads as 0.
         */
        private int id;
        private String lineName;

        public int getId() {
            return id;
        }

        public String getLineName() {
            return lineName;
        }
    }
}
