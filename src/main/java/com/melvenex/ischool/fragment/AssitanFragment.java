/*
 * Shows a fixed layout inside MainActivity and sets the host's background colour when the view is
 * built. Each visible period is reported to MobclickAgent between onResume and onPause under one
 * page name.
 */
package com.melvenex.ischool.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvenex.ischool.R;
import com.melvenex.ischool.activity.MainActivity;
import com.umeng.analytics.MobclickAgent;

public class AssitanFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_assitan, null);
		((MainActivity) getActivity()).setBackgroud(R.color.bg);
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Must use the same string as onPageEnd in onPause so that the two calls pair up.
		MobclickAgent.onPageStart("助手-教师");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("助手-教师");
	}
}
