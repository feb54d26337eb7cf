/*
 * Maps a reply listing material repair reports: code and msg give the request status and data
 * holds one row per report with its title, content, time, address and state. Rows are
 * Serializable, so a single row can be put into an Intent extra for the repair page.
 */
package com.fenlarix.dongxingmanager.entry;

import java.io.Serializable;
import java.util.List;

/**
 * 物料报修列表; state: 0 未审核, 1 审核通过, 2 审核未通过; 一行作为 extra 传给报修页面
 */
public class ReportHistoryEntry {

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

    public static class DataBean implements Serializable {
        private int id;
        private String repairsTitle;
        private String repairsContent;
        private String repairsTime;
        private String address;
        /**
         * Held as text rather than a number, with 0, 1 or 2 as in the class note, so it is
         * compared or parsed as a string.
         */
        private String state;

        public int getId() {
            return id;
        }

        public String getRepairsTitle() {
            return repairsTitle;
        }

        public String getRepairsContent() {
            return repairsContent;
        }

        public String getRepairsTime() {
            return repairsTime;
        }

        public String getAddress() {
            return address;
        }

        public String getState() {
            return state;
        }
    }
}
