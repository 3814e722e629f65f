/*
 * Only reports page start and end to MobclickAgent on resume and pause, and adds no view of its
 * own.
 */
package com.melvenex.ischool.fragment;

import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

public class ParentFragment extends Fragment {
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("我-家长");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我-家长");
	}
}
