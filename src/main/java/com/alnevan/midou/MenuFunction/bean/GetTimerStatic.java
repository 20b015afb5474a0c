/*
 * Turns a past time, given as a string of epoch seconds, into a relative label counted in seconds,
 * minutes, hours or days with 前 appended. It returns 刚刚 when under two whole seconds have passed
 * or the time lies in the future.
 */
package com.alnevan.midou.MenuFunction.bean;

public class GetTimerStatic {


    /**
     * 计算时间差
     *
     * @return str: 换算后的标准时间
     */
    public static String getStandardDate(String time) {

        StringBuffer sb = new StringBuffer();

        long t = Long.parseLong(time);
        long time2 = System.currentTimeMillis() - t * 1000;
        // Integer division makes mill a floor of whole seconds, while the other units round up.
        // For 90 s ago: mill is 90, minute is ceil(1500/1000.0)=2, hour and day are 1, so the
        // result is 2分钟前.
        long mill = (long) Math.ceil(time2 / 1000);//秒前
        long minute = (long) Math.ceil(time2 / 60 / 1000.0f);// 分钟前
        long hour = (long) Math.ceil(time2 / 60 / 60 / 1000.0f);// 小时

        long day = (long) Math.ceil(time2 / 24 / 60 / 60 / 1000.0f);// 天前

        if (day - 1 > 0) {
            sb.append(day + "天");
        } else if (hour - 1 > 0) {
            if (hour >= 24) {
                sb.append("1天");
            } else {
                sb.append(hour + "小时");
            }
        }

        else if (minute - 1 > 0) {
            if (minute == 60) {
                sb.append("1小时");
            } else {
                sb.append(minute + "分钟");
            }
        }
        else if (mill - 1 > 0) {
            if (mill == 60) {
                sb.append("1分钟");
            } else {
                sb.append(mill + "秒");
            }
        }
        else {
            sb.append("刚刚");
        }
        if (!sb.toString().equals("刚刚")) {
            sb.append("前");
        }

        return sb.toString();
    }
}
