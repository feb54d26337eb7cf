/*
 * Gives the supervisor's review list a single row shape. Cleaning, greening, inspection and patrol
 * tasks are copied into it field by field through the setters, so one list and one detail page can
 * show all four. It is Serializable so a row can travel as an intent extra, and every field is an
 * int or a String.
 */
package com.fenlarix.dongxingmanager.entry;

import java.io.Serializable;

/**
 * 主管审核列表的一行, 由保洁, 绿化, 巡检, 巡更任务统一而来, 作为 extra 传给审核详情
 */
public class CommonCheckEntry implements Serializable {

    private int id;
    private String name;
    private String time;
    private String address;
    /**
     * Copied as text from whichever task type the row came from, so its codes follow that type's
     * own state list.
     */
    private String state;
    private String createBy;
    private String content;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
