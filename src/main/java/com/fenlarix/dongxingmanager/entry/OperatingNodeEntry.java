/*
 * Holds the reply to scanning a location QR code: the location's id, the room name, and whether
 * this task has already scanned that location.
 */
package com.fenlarix.dongxingmanager.entry;

/**
 * 扫描位置二维码得到的位置; state 1 表示此任务已扫过该位置
 */
public class OperatingNodeEntry {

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
        /**
         * Boxed, and compared with the ids in the task detail's locationList. Use equals, because
         * == tests identity.
         */
        private Integer locationId;
        private String roomName;
        private String state;

        public Integer getLocationId() {
            return locationId;
        }

        public String getRoomName() {
            return roomName;
        }

        public String getState() {
            return state;
        }
    }
}
