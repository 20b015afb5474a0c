/*
 * Holds one shared SoundStretch, natively created when this class loads.
 */
package com.alnevan.midou.thirdparty.toMp3.org.tecunhuman;

import com.alnevan.midou.thirdparty.toMp3.org.tecunhuman.jni.SoundStretch;

public class AndroidJNI {

	 public static final SoundStretch soundStretch = new SoundStretch();
}
