/*
 * Pairs a category name with its number, both as text, for one cell of the statistics page. It is
 * set only through the constructor and has no setters.
 */
package com.fenlarix.dongxingmanager.entry;

/**
 * 统计页面的一格: 名称和数值
 */
public class OperatingCountEntry {

    private String cateName;
    private String number;

    public OperatingCountEntry(String cateName, String number) {
        this.cateName = cateName;
        this.number = number;
    }

    public String getCateName() {
        return cateName;
    }

    public String getNumber() {
        return number;
    }
}
