package com.alnevan.midou.view.dialog;

/**
 * 加载中的对话框：与 MakeLoadingDialog 是同一个
 */
public class createLoadingDialog extends MakeLoadingDialog {
}
