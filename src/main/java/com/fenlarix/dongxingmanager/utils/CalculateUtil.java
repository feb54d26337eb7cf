/*
 * Rounds a double half up to a given scale and returns plain text; for example, 2.345 at scale 2
 * gives "2.35".
 */
package com.fenlarix.dongxingmanager.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数值计算
 */
public class CalculateUtil {

    //四舍五入保留 scale 位小数
    public static String round(double value, int scale) {
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }
}
