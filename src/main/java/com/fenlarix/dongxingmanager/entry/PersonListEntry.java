/*
 * Holds a server reply listing people who can be assigned: code and msg carry the request status,
 * and data is a list of rows that each pair an int id with a wxUserName.
 */
package com.fenlarix.dongxingmanager.entry;

import java.util.List;

/**
 * 可指派的人员列表
 */
public class PersonListEntry {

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
        private String wxUserName;

        public int getId() {
            return id;
        }

        public String getWxUserName() {
            return wxUserName;
        }
    }
}
