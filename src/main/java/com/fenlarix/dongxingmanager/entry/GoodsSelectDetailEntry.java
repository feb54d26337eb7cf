/*
 * Holds the detail response for a material repair request, which carries only the list of
 * materials with the count of each.
 */
package com.fenlarix.dongxingmanager.entry;

import java.util.List;

/**
 * 物料报修详情, materialList 为报修的物料和数量
 */
public class GoodsSelectDetailEntry {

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
        private List<MaterialListBean> materialList;

        public List<MaterialListBean> getMaterialList() {
            return materialList;
        }

        public static class MaterialListBean {
            private String materialName;
            /**
             * Named receiveNum here, where the application detail uses applyNum. It is kept as
             * text, so parse it before any arithmetic.
             */
            private String receiveNum;

            public String getMaterialName() {
                return materialName;
            }

            public String getReceiveNum() {
                return receiveNum;
            }
        }
    }
}
