/*
 * Maps a reply with task statistics: data holds one row per worker with total, finished and
 * unfinished counts, the unfinished rate, the minutes spent and the average. The counts are ints,
 * while the two minute figures are doubles.
 */
package com.fenlarix.dongxingmanager.entry;

import java.util.List;

/**
 * 任务统计, 每个执行人一行: 总数, 完成数, 未完成数, 未完成率, 用时分钟, 平均用时
 */
public class ServerOperatingCountEntry {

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
        private String wxUserName;
        private int countNum;
        private int yesNum;
        private int notNum;
        /**
         * The rate arrives as text and is not computed here from notNum and countNum.
         */
        private String notRate;
        /**
         * Total minutes as a double, so fractional minutes survive parsing.
         */
        private double minNum;
        private double averageMin;

        public String getWxUserName() {
            return wxUserName;
        }

        public int getCountNum() {
            return countNum;
        }

        public int getYesNum() {
            return yesNum;
        }

        public int getNotNum() {
            return notNum;
        }

        public String getNotRate() {
            return notRate;
        }

        public double getMinNum() {
            return minNum;
        }

        public double getAverageMin() {
            return averageMin;
        }
    }
}
