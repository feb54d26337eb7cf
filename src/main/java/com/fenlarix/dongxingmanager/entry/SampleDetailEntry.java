/*
 * Maps a reply describing one specimen delivery task: data is a single object with the specimen,
 * department, destination, deadline, state, delay request, remark and rating, plus two photo
 * lists.
 */
package com.fenlarix.dongxingmanager.entry;

import java.util.List;

/**
 * 标本配送任务详情; isdelay 1 表示已申请延期, 延期到 ycsqTime
 */
public class SampleDetailEntry {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String specimen;
        //科室名称
        private String ksname;
        private String destination;
        /**
         * Expected finish time as the server's text.
         */
        private String yjwcTime;
        private String state;
        /**
         * Delay flag as a string; 1 means a delay was requested, and ycsqTime then holds the new
         * deadline.
         */
        private String isdelay;
        private String ycsqTime;
        private String remark;
        private String estimate;
        /**
         * Image paths taken at pickup and at delivery; each list is null when the reply leaves it
         * out.
         */
        private List<String> beginImgs;
        private List<String> endImgs;

        public String getSpecimen() {
            return specimen;
        }

        public String getKsname() {
            return ksname;
        }

        public String getDestination() {
            return destination;
        }

        public String getYjwcTime() {
            return yjwcTime;
        }

        public String getState() {
            return state;
        }

        public String getIsdelay() {
            return isdelay;
        }

        public String getYcsqTime() {
            return ycsqTime;
        }

        public String getRemark() {
            return remark;
        }

        public String getEstimate() {
            return estimate;
        }

        public List<String> getBeginImgs() {
            return beginImgs;
        }

        public List<String> getEndImgs() {
            return endImgs;
        }
    }
}
