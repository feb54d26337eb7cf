/*
 * Holds the detail response for one inspection task: name, address, content, expected finish time,
 * route name, state, remark and evaluation. It also holds nodeList, the equipment along the route.
 * Each node links to a device by facilityId and carries an inspected flag, a record text and photo
 * addresses. A scanned device's id is matched against facilityId to find its node.
 */
package com.fenlarix.dongxingmanager.entry;

import java.util.List;

/**
 * 巡检任务详情, nodeList 为路线上的设备; xjstate 1 表示已巡检
 */
public class EquipTaskDetailEntry {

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
        private String xjtaskName;
        private String xjaddress;
        private String xjtaskContent;
        private String yjwcTime;
        private String lineName;
        /**
         * The task's overall state as text, separate from each node's xjstate.
         */
        private String xjtaskState;
        private String remark;
        private String estimate;
        private List<NodeListBean> nodeList;

        public String getXjtaskName() {
            return xjtaskName;
        }

        public String getXjaddress() {
            return xjaddress;
        }

        public String getXjtaskContent() {
            return xjtaskContent;
        }

        public String getYjwcTime() {
            return yjwcTime;
        }

        public String getLineName() {
            return lineName;
        }

        public String getXjtaskState() {
            return xjtaskState;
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
            /**
             * The node's own id, distinct from facilityId, which identifies the device.
             */
            private int id;
            /**
             * Boxed like the scanned device id, so matching needs equals. A node without a device
             * leaves this null.
             */
            private Integer facilityId;
            private String facilityName;
            /**
             * Only "1" is defined as inspected. Since the value is text, checks must compare
             * strings.
             */
            private String xjstate;
            //巡检记录
            private String sbxjrecord;
            /**
             * Named imgpaths in lower case, unlike imgPaths in the cleaning and greening nodes, so
             * code reading both kinds of node must use the matching getter.
             */
            private List<String> imgpaths;

            public int getId() {
                return id;
            }

            public Integer getFacilityId() {
                return facilityId;
            }

            public String getFacilityName() {
                return facilityName;
            }

            public String getXjstate() {
                return xjstate;
            }

            public String getSbxjrecord() {
                return sbxjrecord;
            }

            public List<String> getImgpaths() {
                return imgpaths;
            }
        }
    }
}
