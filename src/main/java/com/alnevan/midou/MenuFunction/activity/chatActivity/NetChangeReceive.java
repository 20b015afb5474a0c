/*
 * Declares an empty class with no members in the chat package.
 */
package com.alnevan.midou.MenuFunction.activity.chatActivity;

public class NetChangeReceive {}
