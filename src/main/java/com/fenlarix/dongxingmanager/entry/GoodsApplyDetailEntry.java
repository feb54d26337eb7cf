/*
 * Holds the detail response for one material application: its title, its time, and the list of
 * materials requested with their quantities.
 */
package com.fenlarix.dongxingmanager.entry;

import java.util.List;

/**
 * 物料申请详情, materialList 为申请的物料和数量
 */
public class GoodsApplyDetailEntry {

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
        private String applyTitle;
        private String applyTime;
        /**
         * Stays null when the response sets nothing.
         */
        private List<MaterialListBean> materialList;

        public String getApplyTitle() {
            return applyTitle;
        }

        public String getApplyTime() {
            return applyTime;
        }

        public List<MaterialListBean> getMaterialList() {
            return materialList;
        }

        public static class MaterialListBean {
            private String materialName;
            /**
             * The quantity arrives as text, so arithmetic or sorting needs parsing first. A
             * non-numeric value would make that parse throw.
             */
            private String applyNum;

            public String getMaterialName() {
                return materialName;
            }

            public String getApplyNum() {
                return applyNum;
            }
        }
    }
}
