/*
 * Holds a response that lists task types as id and name, with a checkState flag that the
 * statistics page toggles.
 */
package com.fenlarix.dongxingmanager.entry;

import java.util.List;

/**
 * 任务类型列表; checkState 为统计页面的勾选状态
 */
public class OperatingTaskTypeEntry {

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
        private String typeName;
        /**
         * The only field with a setter. It is false unless the response or setCheckState sets it,
         * so a fresh list starts with nothing ticked.
         */
        private boolean checkState;

        public int getId() {
            return id;
        }

        public String getTypeName() {
            return typeName;
        }

        public boolean isCheckState() {
            return checkState;
        }

        public void setCheckState(boolean checkState) {
            this.checkState = checkState;
        }
    }
}
