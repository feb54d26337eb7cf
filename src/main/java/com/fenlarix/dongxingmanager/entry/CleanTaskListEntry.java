/*
 * Holds a response that lists cleaning tasks as summary rows. Each row's id identifies the task.
 * The other fields carry the name, address, expected finish time, state and content, plus who
 * created the task and when.
 */
package com.fenlarix.dongxingmanager.entry;

import java.util.List;

/**
 * 保洁任务列表; bjtaskState: 0 未分配, 1 已分配, 2 进行中, 3 已完成, 4 已评价
 */
public class CleanTaskListEntry {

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
         * A primitive int, so a row with no id reads as 0 rather than null.
         */
        private int id;
        private String bjtaskName;
        private String bjtaskAddress;
        private String yjwcTime;
        /**
         * A string code from 0 to 4, as given in the class note. Compare it as text, for example
         * "3" for finished, not as a number.
         */
        private String bjtaskState;
        private String bjtaskContent;
        private String createTime;
        private String createBy;

        public int getId() {
            return id;
        }

        public String getBjtaskName() {
            return bjtaskName;
        }

        public String getBjtaskAddress() {
            return bjtaskAddress;
        }

        public String getYjwcTime() {
            return yjwcTime;
        }

        public String getBjtaskState() {
            return bjtaskState;
        }

        public String getBjtaskContent() {
            return bjtaskContent;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getCreateBy() {
            return createBy;
        }
    }
}
