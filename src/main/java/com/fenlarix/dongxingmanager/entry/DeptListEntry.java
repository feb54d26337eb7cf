/*
 * Holds a response that lists departments as id and name pairs. The same shape serves both the
 * city list and a city's hospitals.
 */
package com.fenlarix.dongxingmanager.entry;

import java.util.List;

/**
 * 部门列表: 城市(status 1)或城市下的医院(status 2)
 */
public class DeptListEntry {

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
         * A primitive int, so a missing id reads as 0.
         */
        private int deptId;
        private String deptName;

        public int getDeptId() {
            return deptId;
        }

        public String getDeptName() {
            return deptName;
        }
    }
}
