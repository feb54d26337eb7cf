/*
 * Holds the detail response for one operating room or obstetrics task: category, content,
 * department, times, start and end points, remark, evaluation and state. It also holds
 * locationList, the positions along the route. Each position records who handles it, their phone,
 * its own state, and its receipt and finish times. A scanned location id is matched against these
 * positions' ids to find the position being handled.
 */
package com.fenlarix.dongxingmanager.entry;

import java.util.List;

/**
 * 手术室/产科任务详情; taskCategory 1 手术室, 2 产科; locationList 为路线上的位置
 */
public class OperatingTaskDetailEntry {

    private int code;
    private String msg;
    private DataDTO data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataDTO getData() {
        return data;
    }

    public static class DataDTO {
        /**
         * A text code, "1" or "2" per the class note. Compare it as a string.
         */
        private String taskCategory;
        private String taskContent;
        private String ksdeptName;
        private String createTime;
        private String finishTime;
        private String startPointName;
        private String endPointName;
        private String remark;
        private String estimate;
        /**
         * The task's overall state, separate from each position's own state in locationList.
         */
        private String taskState;
        private List<LocationListDTO> locationList;

        public String getTaskCategory() {
            return taskCategory;
        }

        public String getTaskContent() {
            return taskContent;
        }

        public String getKsdeptName() {
            return ksdeptName;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getFinishTime() {
            return finishTime;
        }

        public String getStartPointName() {
            return startPointName;
        }

        public String getEndPointName() {
            return endPointName;
        }

        public String getRemark() {
            return remark;
        }

        public String getEstimate() {
            return estimate;
        }

        public String getTaskState() {
            return taskState;
        }

        public List<LocationListDTO> getLocationList() {
            return locationList;
        }

        /**
         * 路线上的一个位置; state: 1 未接收, 2 已接收, 3 已完成
         */
        public static class LocationListDTO {
            //位置 id, 与扫码得到的 locationId 比较
            private Integer id;
            /**
             * The handler's name and phone for this position; both stay null until a response
             * fills them.
             */
            private String wxUserName;
            private String userPhone;
            /**
             * A per-position code from 1 to 3, per the note above. One task can therefore show
             * positions at different stages, for example the start finished while the end is not
             * yet received.
             */
            private String state;
            private String receiptTime;
            private String finishTime;

            public Integer getId() {
                return id;
            }

            public String getWxUserName() {
                return wxUserName;
            }

            public String getUserPhone() {
                return userPhone;
            }

            public String getState() {
                return state;
            }

            public String getReceiptTime() {
                return receiptTime;
            }

            public String getFinishTime() {
                return finishTime;
            }
        }
    }
}
