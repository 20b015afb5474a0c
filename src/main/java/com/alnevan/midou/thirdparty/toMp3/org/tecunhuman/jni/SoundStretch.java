/*
 * Wraps a native sound stretcher held by its pointer, frees it in delete or at finalization, and
 * passes file processing with tempo, pitch and rate values to native code.
 */
package com.alnevan.midou.thirdparty.toMp3.org.tecunhuman.jni;

public class SoundStretch {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected SoundStretch(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(SoundStretch obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  @Override
  protected void finalize() {
    delete();
  }
  
  /**
   * Frees the native object only if this wrapper owns it, then zeroes the pointer so later calls
   * do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        wrapperJNI.delete_SoundStretch(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public SoundStretch() {
    this(wrapperJNI.new_SoundStretch(), true);
  }
  
  public void process(String inFilename, String outFilename, float tempoDelta, float pitchDelta, float rateDelta)
  {
    wrapperJNI.SoundStretch_process(swigCPtr, this, inFilename, outFilename, tempoDelta, pitchDelta, rateDelta);
  }
}
