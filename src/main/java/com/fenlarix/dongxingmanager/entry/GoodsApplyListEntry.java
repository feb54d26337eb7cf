/*
 * Holds a response that lists material applications with id, title, time and review state.
 */
package com.fenlarix.dongxingmanager.entry;

import java.util.List;

/**
 * 物料申请列表; state: 0 未审核, 1 审核通过, 2 审核未通过
 */
public class GoodsApplyListEntry {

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
        private String applyTitle;
        private String applyTime;
        /**
         * A string code of 0, 1 or 2, per the class note. Compare it as text.
         */
        private String state;

        public int getId() {
            return id;
        }

        public String getApplyTitle() {
            return applyTitle;
        }

        public String getApplyTime() {
            return applyTime;
        }

        public String getState() {
            return state;
        }
    }
}
