package com.alnevan.midou.view.iosdialog;

/**
 * 对话框的进出动画，与 chatActivity.BaseAnimatorSet 相同，可以交给对话框的 showAnim
 */
public abstract class BaseAnimatorSet extends com.alnevan.midou.MenuFunction.activity.chatActivity.BaseAnimatorSet {
}
