/*
 * Holds the login reply: code and msg for the outcome, and data with the user's id, name, types,
 * post, and department with its location.
 */
package com.fenlarix.dongxingmanager.entry;

/**
 * 登录返回: code 0 成功, data 为用户信息
 */
public class LoginEntry {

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
        private int id;
        private String wxUserName;
        //用户类型, 逗号分隔, 如 "2,3"
        private String wxUserType;
        //岗位: 1 主管, 2 员工, 3 平板
        private String wxUserPost;
        private String wxUserDept;
        private String deptName;
        //经度,纬度
        private String deptLocation;

        public int getId() {
            return id;
        }

        public String getWxUserName() {
            return wxUserName;
        }

        public String getWxUserType() {
            return wxUserType;
        }

        public String getWxUserPost() {
            return wxUserPost;
        }

        public String getWxUserDept() {
            return wxUserDept;
        }

        public String getDeptName() {
            return deptName;
        }

        public String getDeptLocation() {
            return deptLocation;
        }
    }
}
