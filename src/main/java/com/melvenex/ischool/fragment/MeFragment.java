/*
 * Shows the logged-in user's profile page: name, school, head picture, rank, and a parent label
 * with the student's name for the parent role. Each onResume fills the views from UserDB and
 * UserDetailDB, then asks the server for fresh details, stores them and updates the rank. onPause
 * cancels and stops that request queue. The tappable rows open personal data, settings, feedback,
 * help or about. Logout clears the local databases and cache folders before returning to the login
 * screen.
 */
package com.melvenex.ischool.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonObject;
import com.melvenex.ischool.AboutActivity;
import com.melvenex.ischool.ConfigActivity;
import com.melvenex.ischool.FeedbackAcitvity;
import com.melvenex.ischool.HelpActivity;
import com.melvenex.ischool.PersonalDataAcitvity;
import com.melvenex.ischool.R;
import com.melvenex.ischool.activity.LoginActivity;
import com.melvenex.ischool.activity.MainActivity;
import com.melvenex.ischool.application.ISchoolApplication;
import com.melvenex.ischool.beans.DetailInfo;
import com.melvenex.ischool.beans.Student;
import com.melvenex.ischool.beans.User;
import com.melvenex.ischool.cache.ImageCache;
import com.melvenex.ischool.db.HeadPicDB;
import com.melvenex.ischool.db.MessageDB;
import com.melvenex.ischool.db.UserDB;
import com.melvenex.ischool.db.UserDetailDB;
import com.melvenex.ischool.http.GsonRequest;
import com.melvenex.ischool.utils.Auth;
import com.melvenex.ischool.utils.Constants;
import com.melvenex.ischool.utils.SystemUtils;
import com.melvenex.ischool.view.RankView;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class MeFragment extends Fragment implements View.OnClickListener {

	private String url_aboutus = "http://api.campus.example/aboutus.html";
	private String url_help = "http://api.campus.example/tmp/help.html";
	private Button logout;
	private TextView studentname, name, school;
	private FrameLayout config, me_layot_help, me_layot_aboutus,me_layot_feedback;
	private ImageButton me_head_bg;
	private ImageView me_img;
	private RankView rank;
	/**
	 * The last stored detail, read in initData. It is null until a server response has been
	 * stored, and then the rank is left unchanged.
	 */
	private DetailInfo detail;
	private User user;
	private String tag = "mefragment";
	/**
	 * Created by getinfo on every onResume and stopped in onPause.
	 */
	RequestQueue queue;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_me, null);
		((MainActivity) getActivity()).setBackgroud(R.color.bg);
		logout = (Button) v.findViewById(R.id.logout);
		me_img = (ImageView) v.findViewById(R.id.me_img);
		me_head_bg = (ImageButton) v.findViewById(R.id.me_head_bg);
		me_layot_help = (FrameLayout) v.findViewById(R.id.me_layot_help);
		me_layot_aboutus = (FrameLayout) v.findViewById(R.id.me_layot_aboutus);
		config = (FrameLayout) v.findViewById(R.id.config);
		me_layot_feedback = (FrameLayout) v.findViewById(R.id.me_layot_feedback);
		name = (TextView) v.findViewById(R.id.name);
		studentname = (TextView) v.findViewById(R.id.studentname);
		school = (TextView) v.findViewById(R.id.school);
		rank = (RankView) v.findViewById(R.id.rank);

		logout.setOnClickListener(this);
		me_head_bg.setOnClickListener(this);
		me_layot_help.setOnClickListener(this);
		me_layot_aboutus.setOnClickListener(this);
		me_layot_feedback.setOnClickListener(this);
		config.setOnClickListener(this);
		return v;
	}

	/**
	 * Fills the views from local storage only. It reads the stored login user and student, so it
	 * expects both to exist.
	 */
	private void initData() {
		detail = UserDetailDB.getInstance(getActivity()).getDetail();
		User user = UserDB.getInstance(getActivity()).getLoginUser();
		Student student = UserDB.getInstance(getActivity()).getLoginStudent();
		ImageCache.displaySmallHeadPic(me_img,getActivity());
		// Only the parent role gets the student's name with a parent suffix. Other roles get an
		// empty line.
		if (ISchoolApplication.getRole() == ISchoolApplication.ROLE_PARENT) {
			studentname.setText(student.getStudentname() + " 家长 ");
		} else {
			studentname.setText(null);
		}

		name.setText(user.getUsername());
		school.setText(user.getSchoolname());

		if (detail != null)
			rank.setRank(SystemUtils.toRank(detail.getRank()));
	}

	/**
	 * Strips trailing zeros and then a trailing dot from the float's text. For example 4.0f gives
	 * "4.0", then "4.", then "4", while 2.5f stays "2.5".
	 */
	private String replace(float score) {
		return String.valueOf(score).replaceAll("0+?$", "").replaceAll("[.]$",
				"");
	}

	/**
	 * Sends telephone and userid as an encoded GET query. On STATE_OK the whole response is saved
	 * through UserDetailDB and its rank is shown. Other codes and network errors are ignored, so
	 * the rank loaded from local storage stays.
	 */
	private void getinfo() {
		queue = Volley.newRequestQueue(getActivity());
		user = UserDB.getInstance(getActivity()).getLoginUser();
		JsonObject json = new JsonObject();
		json.addProperty("telephone", user.getTelephone());
		json.addProperty("userid", user.getUserid());
		queue.add(new GsonRequest<DetailInfo>(Auth.encodeToGet("http://api.campus.example/1/user/getinfo"
				+ "?request=" + json.toString()), DetailInfo.class, null, new Response.Listener<DetailInfo>() {

			@Override
			public void onResponse(DetailInfo response) {
				if (response.getCode() == Constants.STATE_OK) {
					UserDetailDB.getInstance(getActivity()).insert(response);
					rank.setRank(SystemUtils.toRank(response.getRank()));
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		})).setTag(tag);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_head_bg:
			startActivity(new Intent(getActivity(), PersonalDataAcitvity.class));
			break;
		case R.id.config:
			startActivity(new Intent(getActivity(), ConfigActivity.class));
			break;
		
		case R.id.me_layot_feedback:
			startActivity(new Intent(getActivity(), FeedbackAcitvity.class));
			break;
		// 帮助中心
		case R.id.me_layot_help:
			// HelpActivity gets the URL, a title and key "2" through its extras.
			String url = "http://www.campus.example/resource/help";
			Intent intent = new Intent(getActivity(), HelpActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			bundle.putString("title_nema", "帮助中心");
			bundle.putString("key", "2");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		// 关于我们
		case R.id.me_layot_aboutus:
			Intent aboutIntent = new Intent(getActivity(), AboutActivity.class);
			startActivity(aboutIntent);
			break;
		// Clears the stored user, messages, details, head picture, DAO session and cached files.
		// It then starts the login screen and finishes the host, so going back does not return to
		// this page.
		case R.id.logout:
			UserDB.getInstance(getActivity()).cleanUser();
			//清除信息
			MessageDB.getInstance(getActivity()).clean();
			UserDetailDB.getInstance(getActivity()).clean();
			HeadPicDB.getInstance(getActivity()).clean();
			ISchoolApplication app = ((ISchoolApplication) getActivity()
					.getApplication());
			ISchoolApplication.cleanDao();
			deletePersonData();
			startActivity(new Intent(getActivity() , LoginActivity.class));
			getActivity().finish();
			break;
		}
	}

	// 注销之后删除相关缓存数据
	private void deletePersonData() {
		// Uses the available SD card path if there is one, otherwise the image loader's cache
		// directory. All the folders below sit under that root.
		String sd = SystemUtils.getAvailableSDCard(getActivity());
		File dir = sd != null ? new File(sd) : StorageUtils.getCacheDirectory(getActivity());
		deleteDir(new File(dir, "/ischool/image/cache"));
		deleteDir(new File(dir, "/ischool/audio/tmp"));
		deleteDir(new File(dir, "/ischool/audio/cache"));
		deleteDir(new File(dir, "/ischool/image/tmp"));
		// Only entries directly inside the database folder are deleted. The folder itself is kept.
		File db = new File(dir, "/ischool/database/");
		if (db.exists()) {
			if (db.isDirectory()) {
				File[] dbs = db.listFiles();
				for (int i = 0; i < dbs.length; i++) {
					dbs[i].delete();
				}
			}
		}

	}

	/**
	 * Deletes depth-first: files go first, each subfolder is emptied recursively before its own
	 * delete, and the folder itself goes last, because File.delete removes only empty directories.
	 * A missing path or a plain file is left alone.
	 */
	private void deleteDir(File dir) {
		if (!dir.exists() || !dir.isDirectory())
			return;
		for (File file : dir.listFiles()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				deleteDir(file); // 递归的方式删除文件夹
				file.delete();
			}
		}
		dir.delete();// 删除目录本身
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("我");
		// Runs on every resume so that edits made in the opened activities appear on return. Local
		// values appear first, and getinfo may update the rank later.
		initData();
		getinfo();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我");
		// Pairs with the queue that getinfo created in onResume.
		queue.cancelAll(tag);
		queue.stop();
	}
}
