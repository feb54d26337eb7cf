/*
 * Holds a response that lists greening tasks as summary rows. Each row has an id plus name,
 * address, expected finish time, state, content, and who created the task and when. The layout
 * matches the cleaning list with lh-prefixed names.
 */
package com.fenlarix.dongxingmanager.entry;

import java.util.List;

/**
 * 绿化任务列表; lhtaskState: 0 未分配, 1 已分配, 2 进行中, 3 已完成, 4 已评价
 */
public class GreenTaskListEntry {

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
        private String lhtaskName;
        private String lhtaskAddress;
        private String yjwcTime;
        /**
         * A string code from 0 to 4, per the class note. Compare it as text, for example "4" for
         * evaluated.
         */
        private String lhtaskState;
        private String lhtaskContent;
        private String createTime;
        private String createBy;

        public int getId() {
            return id;
        }

        public String getLhtaskName() {
            return lhtaskName;
        }

        public String getLhtaskAddress() {
            return lhtaskAddress;
        }

        public String getYjwcTime() {
            return yjwcTime;
        }

        public String getLhtaskState() {
            return lhtaskState;
        }

        public String getLhtaskContent() {
            return lhtaskContent;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getCreateBy() {
            return createBy;
        }
    }
}
