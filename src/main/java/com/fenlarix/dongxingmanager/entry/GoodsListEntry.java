/*
 * Holds a response that lists a department's materials with id, name, specification and stock.
 */
package com.fenlarix.dongxingmanager.entry;

import java.util.List;

/**
 * 部门物料列表: 名称, 规格, 库存
 */
public class GoodsListEntry {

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
        private String materialName;
        private String spec;
        /**
         * Boxed, so an absent stock is null rather than 0. Unboxing it straight into an int would
         * throw NullPointerException.
         */
        private Integer inventory;

        public int getId() {
            return id;
        }

        public String getMaterialName() {
            return materialName;
        }

        public String getSpec() {
            return spec;
        }

        public Integer getInventory() {
            return inventory;
        }
    }
}
