/*
 * Holds one user type option for a selection list: its name and id are fixed at construction,
 * while the checked flag is the only mutable field and changes through setCheck.
 */
package com.fenlarix.dongxingmanager.entry;

/**
 * 用户类型选项: 名称, 是否勾选, 类型 id
 */
public class UserAllTypeEntry {

    private String typeName;
    private boolean isCheck;
    private int typeId;

    public UserAllTypeEntry(String typeName, boolean isCheck, int typeId) {
        this.typeName = typeName;
        this.isCheck = isCheck;
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public int getTypeId() {
        return typeId;
    }
}
