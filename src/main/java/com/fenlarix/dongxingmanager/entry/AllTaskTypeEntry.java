/*
 * Holds a response that lists task types, each with its content items. code and msg carry the
 * reply status, and data nests the items two levels deep: type, then contents.
 */
package com.fenlarix.dongxingmanager.entry;

import java.util.List;

/**
 * 任务类型及其任务内容; check 为创建任务时的勾选状态
 */
public class AllTaskTypeEntry {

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
        private List<ContentsBean> contents;

        /**
         * A primitive int, so a missing id reads as 0.
         */
        public int getId() {
            return id;
        }

        public String getTypeName() {
            return typeName;
        }

        public List<ContentsBean> getContents() {
            return contents;
        }

        public static class ContentsBean {
            private int id;
            private String content;
            /**
             * The only field with a setter. It records whether the item is ticked while a task is
             * being created, and it stays false unless the response or setCheck sets it.
             */
            private boolean check;

            public int getId() {
                return id;
            }

            public String getContent() {
                return content;
            }

            public boolean isCheck() {
                return check;
            }

            public void setCheck(boolean check) {
                this.check = check;
            }
        }
    }
}
