/*
 * Holds a response of rooms grouped by floor. Each floor has a name and a list of rooms, and each
 * room has an id, a name, and a tick flag used while picking start and end points.
 */
package com.fenlarix.dongxingmanager.entry;

import java.util.List;

/**
 * 按楼层分组的房间; icCheck 为选择起点终点时的勾选状态
 */
public class OperatingLocationEntry {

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
        private String floorName;
        private List<RoomsBean> rooms;

        public String getFloorName() {
            return floorName;
        }

        public List<RoomsBean> getRooms() {
            return rooms;
        }

        public static class RoomsBean {
            private int id;
            private String roomName;
            /**
             * False unless the response or setIcCheck sets it. It holds only selection state, so
             * clearing the other rooms when one is picked is up to the caller.
             */
            private boolean icCheck;

            public int getId() {
                return id;
            }

            public String getRoomName() {
                return roomName;
            }

            public boolean isIcCheck() {
                return icCheck;
            }

            public void setIcCheck(boolean icCheck) {
                this.icCheck = icCheck;
            }
        }
    }
}
