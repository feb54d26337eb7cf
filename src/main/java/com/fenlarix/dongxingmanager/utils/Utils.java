package com.fenlarix.dongxingmanager.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 通用工具: JSON 校验, 时间格式化, 电话号码处理
 */
public class Utils {

    /**
     * True when the text is a JSON object or array; an empty text is not good JSON.
     */
    public static boolean isGoodJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            Object value = new JSONTokener(json).nextValue();
            return value instanceof JSONObject || value instanceof JSONArray;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when the text is a whole number of digits, such as a task state; an empty text is not.
     */
    public static boolean isNumber(String text) {
        return !TextUtils.isEmpty(text) && TextUtils.isDigitsOnly(text);
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    //时:分:秒
    public static String getTime(Date date) {
        return format("HH:mm:ss", date);
    }

    //年-月-日 时:分:秒
    public static String getSecondTime(Date date) {
        return format("yyyy-MM-dd HH:mm:ss", date);
    }

    //年-月-日
    public static String getDayDate(Date date) {
        return format("yyyy-MM-dd", date);
    }

    //年-月-日 时:分
    public static String getRealMintuteDate(Date date) {
        return format("yyyy-MM-dd HH:mm", date);
    }

    //隐藏手机号中间四位
    public static String hidePhone4Number(String phone) {
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    //拨打电话
    public static void dialPhoneNumber(Context context, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        context.startActivity(intent);
    }
}
