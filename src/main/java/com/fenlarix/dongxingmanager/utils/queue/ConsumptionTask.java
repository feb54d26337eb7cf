/*
 * Holds an image file path together with a service order number and a work order number. All three
 * fields are public, but only the path has a getter and setter.
 */
package com.fenlarix.dongxingmanager.utils.queue;

/**
 * 消费任务类
 *
 */
public class ConsumptionTask {

    //图片地址
    public String filePath;
    //服务订单号
    public String planNo;
    //工单号
    public String taskNo;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
