/*
 * Maps a reply listing specimen delivery tasks: code and msg carry the request status and data
 * holds one row per task. Rows are Serializable, so one can travel in an Intent extra.
 */
package com.fenlarix.dongxingmanager.entry;

import java.io.Serializable;
import java.util.List;

/**
 * 标本配送任务列表; state: 0 未分配, 1 已分配, 2 进行中, 3 已完成, 4 已评价; urgency 0 普通, 1 紧急
 */
public class SampleListEntry {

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

    public static class DataBean implements Serializable {
        private int id;
        //标本名称
        private String specimen;
        private String ksdeptName;
        private String yjwcTime;
        /**
         * Urgency as a string, 0 for normal and 1 for urgent as in the class note.
         */
        private String urgency;
        /**
         * State code 0 to 4 as text, the same scheme as the patrol and escort task lists.
         */
        private String state;
        private String ksname;

        public int getId() {
            return id;
        }

        public String getSpecimen() {
            return specimen;
        }

        public String getKsdeptName() {
            return ksdeptName;
        }

        public String getYjwcTime() {
            return yjwcTime;
        }

        public String getUrgency() {
            return urgency;
        }

        public String getState() {
            return state;
        }

        public String getKsname() {
            return ksname;
        }
    }
}
