/*
 * Holds the detail response for one greening task, shaped like the cleaning detail but with
 * lh-prefixed names. It carries name, address, content, expected finish time, state, remark and
 * evaluation. nodeList holds the finished task items, each with its photo addresses, and data is
 * one object rather than a list.
 */
package com.fenlarix.dongxingmanager.entry;

import java.util.List;

/**
 * 绿化任务详情, nodeList 为已完成的任务项
 */
public class GreenTaskDetailEntry {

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
        private String lhtaskName;
        private String lhtaskAddress;
        private String lhtaskContent;
        private String yjwcTime;
        /**
         * A text code from the greening list's 0 to 4 states. Compare it as a string.
         */
        private String lhtaskState;
        private String remark;
        private String estimate;
        private List<NodeListBean> nodeList;

        public String getLhtaskName() {
            return lhtaskName;
        }

        public String getLhtaskAddress() {
            return lhtaskAddress;
        }

        public String getLhtaskContent() {
            return lhtaskContent;
        }

        public String getYjwcTime() {
            return yjwcTime;
        }

        public String getLhtaskState() {
            return lhtaskState;
        }

        public String getRemark() {
            return remark;
        }

        public String getEstimate() {
            return estimate;
        }

        public List<NodeListBean> getNodeList() {
            return nodeList;
        }

        public static class NodeListBean {
            private String nodeName;
            /**
             * One item can have several photos. The list stays null when nothing sets it.
             */
            private List<String> imgPaths;

            public String getNodeName() {
                return nodeName;
            }

            public List<String> getImgPaths() {
                return imgPaths;
            }
        }
    }
}
