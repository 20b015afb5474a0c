package com.alnevan.midou.view.wheelView;

/**
 * 日期滚轮。MidouBabyInfoActivity 只留了这个类型的字段，生日由 DatePickerDialog 选，
 * 代码里没有调用它的成员
 */
public class WheelMain {
}
