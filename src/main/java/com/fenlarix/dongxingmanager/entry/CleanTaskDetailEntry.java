/*
 * Holds the detail response for one cleaning task: name, address, content, expected finish time,
 * state, remark and evaluation. It also holds nodeList, the finished task items, each with its
 * photo addresses. Unlike the list responses, data here is a single object rather than a list.
 */
package com.fenlarix.dongxingmanager.entry;

import java.util.List;

/**
 * 保洁任务详情, nodeList 为已完成的任务项
 */
public class CleanTaskDetailEntry {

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
        private String bjtaskName;
        private String bjtaskAddress;
        private String bjtaskContent;
        private String yjwcTime;
        /**
         * Kept as a string, not a number, so any check against the state codes listed for the
         * cleaning task list must compare text.
         */
        private String bjtaskState;
        private String remark;
        private String estimate;
        private List<NodeListBean> nodeList;

        public String getBjtaskName() {
            return bjtaskName;
        }

        public String getBjtaskAddress() {
            return bjtaskAddress;
        }

        public String getBjtaskContent() {
            return bjtaskContent;
        }

        public String getYjwcTime() {
            return yjwcTime;
        }

        public String getBjtaskState() {
            return bjtaskState;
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
             * One item can carry several photos. The list stays null when nothing sets it.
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
