/*
 * Maps a reply describing one patrol task: data is a single object, not a list, carrying the task
 * text, state, remark and rating plus the route's stops in nodeList. Each stop is Serializable, so
 * it can be handed whole to the stop record page, including its photo paths.
 */
package com.fenlarix.dongxingmanager.entry;

import java.io.Serializable;
import java.util.List;

/**
 * 巡更任务详情, nodeList 为线路上的站点; state 1 表示已巡更
 */
public class RoadTaskDetailEntry {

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
        private String xgtaskName;
        private String xgtaskContent;
        private String yjwcTime;
        private String lineName;
        private String xgtaskState;
        private String remark;
        /**
         * Rating of the finished task as the server sends it; this class has no setter, so it is
         * only read.
         */
        private String estimate;
        private List<NodeListBean> nodeList;

        public String getXgtaskName() {
            return xgtaskName;
        }

        public String getXgtaskContent() {
            return xgtaskContent;
        }

        public String getYjwcTime() {
            return yjwcTime;
        }

        public String getLineName() {
            return lineName;
        }

        public String getXgtaskState() {
            return xgtaskState;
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

        /**
         * 任务的一个站点, 作为 extra 传给站点记录页面
         */
        public static class NodeListBean implements Serializable {
            //任务站点记录的 id
            private int id;
            //站点 id, 与二维码里的 id 比较
            private Integer nodeId;
            private String nodeName;
            /**
             * Stop state as a string, where 1 marks a patrolled stop as in the class note, so
             * compare it as text.
             */
            private String state;
            private String remark;
            /**
             * Paths of images attached to this stop; nothing initialises the field, so it stays
             * null when the reply leaves it out.
             */
            private List<String> imgPaths;

            public int getId() {
                return id;
            }

            public Integer getNodeId() {
                return nodeId;
            }

            public String getNodeName() {
                return nodeName;
            }

            public String getState() {
                return state;
            }

            public String getRemark() {
                return remark;
            }

            public List<String> getImgPaths() {
                return imgPaths;
            }
        }
    }
}
