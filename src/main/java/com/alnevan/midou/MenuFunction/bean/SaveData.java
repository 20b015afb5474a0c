/*
 * Declares an empty class with no fields or methods.
 */
package com.alnevan.midou.MenuFunction.bean;

public class SaveData {
}
