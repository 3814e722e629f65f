/*
 * Sets the host's background colour and returns the base Fragment view, which has no layout of its
 * own. MobclickAgent records the page between onResume and onPause.
 */
package com.melvenex.ischool.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvenex.ischool.R;
import com.melvenex.ischool.activity.MainActivity;
import com.umeng.analytics.MobclickAgent;

public class OtherFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((MainActivity) getActivity()).setBackgroud(R.color.bg);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("助手-家长");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("助手-家长");
	}
}
