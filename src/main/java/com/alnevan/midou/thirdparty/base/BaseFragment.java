/*
 * A template for fragments. onCreateView runs the three subclass steps in a fixed order, and every
 * click is routed through onClickEvent.
 */
package com.alnevan.midou.thirdparty.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment 基类：子类给出布局、查找控件、设置监听，点击交给 onClickEvent
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = loadViewLayout(inflater, container);
		// Views are found before setListener runs, so listeners can be attached to fields that are
		// already set.
		findViewsById(view);
		setListener();
		return view;
	}

	@Override
	public void onClick(View v) {
		onClickEvent(v);
	}

	protected abstract View loadViewLayout(LayoutInflater inflater, ViewGroup container);

	protected abstract void findViewsById(View view);

	protected abstract void setListener();

	protected abstract void onClickEvent(View v);
}
