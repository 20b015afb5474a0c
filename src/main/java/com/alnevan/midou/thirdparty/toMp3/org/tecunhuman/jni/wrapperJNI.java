/*
 * Declares the native entry points that create, free and run a native SoundStretch by its pointer.
 */
package com.alnevan.midou.thirdparty.toMp3.org.tecunhuman.jni;

class wrapperJNI {
  
  public final static native long new_SoundStretch();
  public final static native void delete_SoundStretch(long jarg1);
  public final static native void SoundStretch_process(long jarg1, SoundStretch jarg1_, String jarg2, String jarg3, float jarg4, float jarg5, float jarg6);
}
