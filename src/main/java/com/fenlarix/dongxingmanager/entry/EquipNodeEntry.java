/*
 * Holds the reply to scanning an equipment QR code. Only DataBean is Serializable, so the inner
 * bean, not the whole response, is what can be passed to the node page as an extra.
 */
package com.fenlarix.dongxingmanager.entry;

import java.io.Serializable;

/**
 * 扫描设备二维码得到的设备信息; DataBean 作为 extra 传给节点页面
 */
public class EquipNodeEntry {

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

    public static class DataBean implements Serializable {
        //与任务节点的 facilityId 用 equals 比较
        private Integer id;
        private String facilityName;
        private String specification;
        private String location;

        public Integer getId() {
            return id;
        }

        public String getFacilityName() {
            return facilityName;
        }

        public String getSpecification() {
            return specification;
        }

        public String getLocation() {
            return location;
        }
    }
}
