/*
 * Holds a response that lists cleaning tools and is shared by the tool list and the borrow
 * records. Each entry has an id, the tool name, and its borrow and return times.
 */
package com.fenlarix.dongxingmanager.entry;

import java.util.List;

/**
 * 保洁工具列表与借用记录共用; bjToolState: 0 在库, 1 借出; returnTime 为空表示未归还
 */
public class CleanToolEntry {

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
        private String bjToolName;
        private String borrowTime;
        /**
         * Stays null when nothing sets it. Per the class note, that marks a tool that has not yet
         * been returned.
         */
        private String returnTime;

        public int getId() {
            return id;
        }

        public String getBjToolName() {
            return bjToolName;
        }

        public String getBorrowTime() {
            return borrowTime;
        }

        public String getReturnTime() {
            return returnTime;
        }
    }
}
