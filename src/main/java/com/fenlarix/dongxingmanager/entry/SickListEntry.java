/*
 * Maps a reply listing patient escort tasks: code and msg carry the request status and data holds
 * one row per task with the patient, phone, ward and state. Rows are Serializable, so one can be
 * passed as an Intent extra.
 */
package com.fenlarix.dongxingmanager.entry;

import java.io.Serializable;
import java.util.List;

/**
 * 病人陪护任务列表; state: 0 未分配, 1 已分配, 2 进行中, 3 已完成, 4 已评价
 */
public class SickListEntry {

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
        //被陪护人
        private String patient;
        /**
         * Full phone number; Utils.hidePhone4Number can mask its middle four digits for display.
         */
        private String patientPhone;
        //病房
        private String inpatientWard;
        private String state;

        public int getId() {
            return id;
        }

        public String getPatient() {
            return patient;
        }

        public String getPatientPhone() {
            return patientPhone;
        }

        public String getInpatientWard() {
            return inpatientWard;
        }

        public String getState() {
            return state;
        }
    }
}
