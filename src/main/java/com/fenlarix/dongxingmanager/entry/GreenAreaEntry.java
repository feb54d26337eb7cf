/*
 * Holds a response that lists greening areas, each with its department, area name and a remark.
 */
package com.fenlarix.dongxingmanager.entry;

import java.util.List;

/**
 * 绿化区域列表
 */
public class GreenAreaEntry {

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
        private String deptName;
        private String lhareaName;
        /**
         * Free text; it stays null when nothing sets it.
         */
        private String remark;

        public String getDeptName() {
            return deptName;
        }

        public String getLhareaName() {
            return lhareaName;
        }

        public String getRemark() {
            return remark;
        }
    }
}
