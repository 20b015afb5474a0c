/*
 * Declares an empty class with no members or behavior.
 */
package com.alnevan.midou.thirdparty.toMp3.org.tecunhuman.jni;

public class wrapper {

}
