/*
 * Holds a response that lists cleaning areas. Each entry gives the area name, its department, and
 * where it sits as building, floor and room.
 */
package com.fenlarix.dongxingmanager.entry;

import java.util.List;

/**
 * 保洁区域列表
 */
public class CleanAreaEntry {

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

    /**
     * Has no setters, so values do not change after construction except through reflection. tower,
     * storey and room are strings, so a floor is not checked or converted to a number here.
     */
    public static class DataBean {
        private String bjareaName;
        private String deptName;
        //楼宇
        private String tower;
        //楼层
        private String storey;
        private String room;

        public String getBjareaName() {
            return bjareaName;
        }

        public String getDeptName() {
            return deptName;
        }

        public String getTower() {
            return tower;
        }

        public String getStorey() {
            return storey;
        }

        public String getRoom() {
            return room;
        }
    }
}
