/*
 * Holds an unsubmitted task item in memory: a name plus the list of uploaded image addresses, both
 * set through plain setters and read back unchanged.
 */
package com.fenlarix.dongxingmanager.entry;

import java.util.List;

/**
 * 尚未提交的任务项: 名称和已上传图片的地址
 */
public class TempProEntry {

    private String name;
    private List<String> photoList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<String> photoList) {
        this.photoList = photoList;
    }
}
