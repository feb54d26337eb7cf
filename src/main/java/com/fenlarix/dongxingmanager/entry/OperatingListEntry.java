/*
 * Holds a response that lists operating room and obstetrics tasks. Each row gives the task id,
 * content and department, the creation, receipt and finish times, the start and end points, a
 * remark, and two state fields.
 */
package com.fenlarix.dongxingmanager.entry;

import java.util.List;

/**
 * 手术室/产科任务列表; state: 0 未派发, 1 未接收, 2 已接收, 3 已完成, 4 已评价
 */
public class OperatingListEntry {

    private int code;
    private String msg;
    private List<DataDTO> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataDTO> getData() {
        return data;
    }

    /**
     * Named DataDTO here, unlike DataBean in most other responses.
     */
    public static class DataDTO {
        private int id;
        private String taskContent;
        private String ksdeptName;
        private String createTime;
        /**
         * Both receipt and finish times are text and stay null until a response fills them.
         */
        private String receiptTime;
        private String finishTime;
        private String startPointName;
        private String endPointName;
        private String remark;
        /**
         * Carries the 0 to 4 codes in the class note. taskState below is a separate string with no
         * meaning given here.
         */
        private String state;
        private String taskState;

        public int getId() {
            return id;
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

        public String getReceiptTime() {
            return receiptTime;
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

        public String getState() {
            return state;
        }

        public String getTaskState() {
            return taskState;
        }
    }
}
