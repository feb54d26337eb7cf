/*
 * Holds a response that lists inspection tasks. Each row carries the task id, name, address,
 * expected finish time, state and content, the route's name, and who created the task and when. It
 * mirrors the cleaning and greening lists, with lineName added for the route.
 */
package com.fenlarix.dongxingmanager.entry;

import java.util.List;

/**
 * 巡检任务列表; xjtaskState: 0 未分配, 1 已分配, 2 进行中, 3 已完成, 4 已评价
 */
public class EquipListEntry {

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
         * A primitive int, so a row with no id reads as 0.
         */
        private int id;
        private String xjtaskName;
        private String xjaddress;
        private String yjwcTime;
        /**
         * A string code from 0 to 4, per the class note. Compare it as text, for example "2" for
         * in progress.
         */
        private String xjtaskState;
        private String xjtaskContent;
        private String lineName;
        private String createTime;
        private String createBy;

        public int getId() {
            return id;
        }

        public String getXjtaskName() {
            return xjtaskName;
        }

        public String getXjaddress() {
            return xjaddress;
        }

        public String getYjwcTime() {
            return yjwcTime;
        }

        public String getXjtaskState() {
            return xjtaskState;
        }

        public String getXjtaskContent() {
            return xjtaskContent;
        }

        public String getLineName() {
            return lineName;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getCreateBy() {
            return createBy;
        }
    }
}
