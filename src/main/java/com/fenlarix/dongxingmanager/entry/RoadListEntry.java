/*
 * Maps a reply listing patrol tasks: code and msg give the request status and data holds one row
 * per task with its id, route name, expected finish time, state, content and creator.
 */
package com.fenlarix.dongxingmanager.entry;

import java.util.List;

/**
 * 巡更任务列表; xgtaskState: 0 未分配, 1 已分配, 2 进行中, 3 已完成, 4 已评价
 */
public class RoadListEntry {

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
        private int id;
        private String xgtaskName;
        private String lineName;
        /**
         * Expected finish time, kept exactly as the server's text; nothing parses it here.
         */
        private String yjwcTime;
        /**
         * State code held as a string, one of 0 to 4 as in the class note.
         */
        private String xgtaskState;
        private String xgtaskContent;
        private String createTime;
        private String createBy;

        public int getId() {
            return id;
        }

        public String getXgtaskName() {
            return xgtaskName;
        }

        public String getLineName() {
            return lineName;
        }

        public String getYjwcTime() {
            return yjwcTime;
        }

        public String getXgtaskState() {
            return xgtaskState;
        }

        public String getXgtaskContent() {
            return xgtaskContent;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getCreateBy() {
            return createBy;
        }
    }
}
