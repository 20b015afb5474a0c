/*
 * A static tap throttle: isDoubleClick returns true when called within 500 ms of its previous
 * call.
 */
package com.alnevan.midou.MenuFunction.activity.storyActivity;

public class NoDoubleClickUtils {

	 private static final int SPACE_TIME = 500;
	    private static long lastClickTime;
	    public static void initLastClickTime() {
	        lastClickTime = 0l;
	    }
	    /**
	     * 是否快速点击
	     * 
	     * @return 快速点击返回true，否则返回false
	     */
	    public synchronized static boolean isDoubleClick() {
	        boolean isClick2;
	        long currentTime = System.currentTimeMillis();// 当前系统时间
	        if ((currentTime - lastClickTime) > SPACE_TIME) {
	            isClick2 = false;
	        } else {
	            isClick2 = true;
	        }
	        // The timestamp updates even on rejected taps, so taps 300 ms apart keep being
	        // rejected.
	        lastClickTime = currentTime;
	        return isClick2;
	    }
	
}
