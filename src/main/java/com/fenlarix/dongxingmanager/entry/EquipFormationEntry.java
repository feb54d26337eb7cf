/*
 * Holds a response that lists equipment with its name, specification, location and the address of
 * its QR code image.
 */
package com.fenlarix.dongxingmanager.entry;

import java.util.List;

/**
 * 设备列表, qrCode 为设备二维码图片的地址
 */
public class EquipFormationEntry {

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
        private String facilityName;
        //规格
        private String specification;
        private String location;
        /**
         * Holds an image address, not the code's content, so it must be loaded as a picture to
         * show the code.
         */
        private String qrCode;

        public String getFacilityName() {
            return facilityName;
        }

        public String getSpecification() {
            return specification;
        }

        public String getLocation() {
            return location;
        }

        public String getQrCode() {
            return qrCode;
        }
    }
}
