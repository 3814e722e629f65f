/*
 * Shows a menu of five tappable views inside MainActivity and opens a matching activity for the
 * one tapped. The fragment is the click listener for all five. onClick maps the view id to an
 * activity class and launches it. Page visits are reported to MobclickAgent between onResume and
 * onPause.
 */
package com.melvenex.ischool.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvenex.ischool.GetPraiseActivity;
import com.melvenex.ischool.R;
import com.melvenex.ischool.SAMTodayActivity;
import com.melvenex.ischool.StudentGetSchoolActivity;
import com.melvenex.ischool.StudentScoreActivity;
import com.melvenex.ischool.activity.ClassTalkActivity;
import com.melvenex.ischool.activity.MainActivity;
import com.umeng.analytics.MobclickAgent;

public class GrowthFragment extends Fragment implements View.OnClickListener{
	
	private TextView sam,getschool,award,score;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_growth, null);
		sam = (TextView) v.findViewById(R.id.growth_sam);
		getschool = (TextView) v.findViewById(R.id.growth_getschool);
		award = (TextView) v.findViewById(R.id.growth_award);
		score = (TextView) v.findViewById(R.id.growth_score);
		
		sam.setOnClickListener(this);
		getschool.setOnClickListener(this);
		award.setOnClickListener(this);
		score.setOnClickListener(this);
		// The talk entry needs no field because only its listener is set.
		v.findViewById(R.id.growth_talk).setOnClickListener(this);
		
		((MainActivity) getActivity()).setBackgroud(R.color.bg);
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("成长-家长");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("成长-家长");
	}

	@Override
	public void onClick(View v) {
		// Stays null for any id not listed below, so a tap on any other view does nothing.
		Class clzz = null;
		switch (v.getId()) {
		case R.id.growth_sam:
			clzz = SAMTodayActivity.class;
			break;
		case R.id.growth_getschool:
			clzz = StudentGetSchoolActivity.class;
			break;
		case R.id.growth_award:
			clzz = GetPraiseActivity.class;
			break;
		case R.id.growth_score:
			clzz = StudentScoreActivity.class;
			break;
		case R.id.growth_talk:
			clzz = ClassTalkActivity.class;
			break;
		}
		if(clzz != null){
			// Started through the host activity, so no result comes back to this fragment.
			getActivity().startActivity(new Intent(getActivity() , clzz));
		}
	}
}
