/*
 * Main screen after login: a three-tab FragmentTabHost whose icons, labels and fragments depend on
 * the role ISchoolApplication holds, closing at once if that role is neither teacher nor parent.
 * After building the tabs it starts the push service and asks the server for a boot check. When
 * the reply names a newer version code with downloading enabled, a non-cancelable dialog drives a
 * three-state download flow in DOWNLOAD_STATE. The dialog button and the download callbacks share
 * that state. A downloaded APK is handed to the installer only after isSignedLikeThisApp matches
 * its package name and signatures.
 */
package com.melvenex.ischool.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.igexin.sdk.PushManager;
import com.melvenex.ischool.R;
import com.melvenex.ischool.application.ISchoolApplication;
import com.melvenex.ischool.beans.User;
import com.melvenex.ischool.beans.custom.BootCheck;
import com.melvenex.ischool.db.UserDB;
import com.melvenex.ischool.fragment.GrowthFragment;
import com.melvenex.ischool.fragment.InfoFragment;
import com.melvenex.ischool.fragment.MeFragment;
import com.melvenex.ischool.fragment.SchoolAmFragment;
import com.melvenex.ischool.fragment.StudentFragment;
import com.melvenex.ischool.utils.Auth;
import com.melvenex.ischool.utils.SystemUtils;
import com.melvenex.ischool.view.DownloadProgress;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

import zp.lib.utils.ToastUtil;

public class MainActivity extends FragmentActivity {
	/**
	 * These initial values are replaced in onCreate by role-specific arrays; index i of the three
	 * arrays describes tab i.
	 */
	private Class fragmentArray[] = { SchoolAmFragment.class,
			StudentFragment.class, MeFragment.class };
	private int mIconArray[] = { R.drawable.am_sam_selector,
			R.drawable.am_student_selector, R.drawable.am_me_selector };
	private int mTextArray[] = { R.string.menu_sam, R.string.menu_student,
			R.string.menu_me };
	/**
	 * Handle of the running download, used to pause it from the button or cancel it on Back; null
	 * until the first download starts.
	 */
	HttpHandler<File> handler;
	/**
	 * STOP, DOWNLOAD and SUCCESS are distinct markers compared by ==; DOWNLOAD_STATE holds one of
	 * them once the update dialog opens.
	 */
	private int STOP = 0x10001;

	private int DOWNLOAD = 0x1002;
	private int SUCCESS = 0x1003;
	private int DOWNLOAD_STATE;

	private Button button;
	@ViewInject(R.id.tabhost)
	private FragmentTabHost mTabHost;
	@ViewInject(R.id.main_bg)
	private LinearLayout main;
	private LayoutInflater layoutInflater;
	private DownloadProgress progress;
	private TextView description;
	private String s;
	private RequestQueue queue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mIconArray = new int[3];
		mTextArray = new int[3];
		fragmentArray = new Class[3];
		// Teachers get school, student and me tabs; parents get info, growth and me tabs.
		if (ISchoolApplication.getRole() == ISchoolApplication.ROLE_TEACHER) {
			mIconArray[0] = R.drawable.am_sam_selector;
			mIconArray[1] = R.drawable.am_student_selector;
			mIconArray[2] = R.drawable.am_me_selector;

			mTextArray[0] = R.string.menu_sam;
			mTextArray[1] = R.string.menu_student;
			mTextArray[2] = R.string.menu_me;

			fragmentArray[0] = SchoolAmFragment.class;
			fragmentArray[1] = StudentFragment.class;
			fragmentArray[2] = MeFragment.class;
		} else if (ISchoolApplication.getRole() == ISchoolApplication.ROLE_PARENT) {
			mIconArray[0] = R.drawable.am_info_selector;
			mIconArray[1] = R.drawable.am_growth_selector;
			mIconArray[2] = R.drawable.am_me_selector;

			mTextArray[0] = R.string.menu_info;
			mTextArray[1] = R.string.menu_growth;
			mTextArray[2] = R.string.menu_me;

			fragmentArray[0] = InfoFragment.class;
			fragmentArray[1] = GrowthFragment.class;
			fragmentArray[2] = MeFragment.class;
		} else {
			// Returns before inject and initView, so nothing else runs for an unknown role.
			finish();
			return;
		}
		ViewUtils.inject(this);
		ToastUtil.init(this);
		queue = Volley.newRequestQueue(this);
		initView();
		PushManager.getInstance().initialize(this.getApplicationContext());
		bootCheck();
	}

	/**
	 * Sends system 1 and the installed version code, plus user id and phone when someone is logged
	 * in; bootHandler handles the reply and network errors are only printed.
	 */
	private void bootCheck() {
		String url = "http://api.school.example/1/system/boot_check" + "?request=";
		JsonObject req = new JsonObject();
		req.addProperty("system", 1);
		req.addProperty("version", SystemUtils.getVersionCode(this));
		User user = UserDB.getInstance(this).getLoginUser();
		if (user != null) {
			req.addProperty("userid", user.getUserid());
			req.addProperty("telephone", user.getTelephone());
		}
		queue.add(new StringRequest(Request.Method.GET, Auth.encodeToGet(url
				+ req.toString()), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				bootHandler(response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		}));
	}

	private void bootHandler(String response) {
		LogUtils.e(response);
		Gson gson = new Gson();
		// A malformed reply leaves check null, so no update is offered.
		BootCheck check = null;
		try {
			check = gson.fromJson(response, BootCheck.class);
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
		// Offers an update only when the server's version code is strictly greater and downloading
		// is allowed, e.g. installed 12, server 13 and isDownload true.
		if (check != null && SystemUtils.getVersionCode(this) < check.getVersion()
				&& check.isDownload()) {
			downloadNewVersion(check);
		}
	}

	private void downloadNewVersion(final BootCheck check) {
		// Saves under ischool/download on the available SD card, named by the version name or, if
		// that is empty, the current time in milliseconds; "3.1.0" gives
		// .../ischool/download/3.1.0.apk.
		final String target = SystemUtils.getAvailableSDCard(this)
				+ "/ischool/download" + "/"
				+ (TextUtils.isEmpty(check.getVersionname()) ? new Date().getTime():check.getVersionname())
				+ ".apk";
		Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);
		// Shown before the layout is set, because AlertDialog installs its own content on first
		// show and would replace a layout set earlier.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.item_download);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					android.view.KeyEvent event) {
				// Back cancels any running download and closes this activity, since the dialog
				// itself cannot be dismissed.
				if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
					if (handler != null) {
						handler.cancel();
					}
					finish();
				}
				return false;
				// 剩下的KeyEvent表示不再处理它，返回false，让父窗体也有机会处理
			}
		});
		// Each dialog starts stopped; the first button press begins the download.
		DOWNLOAD_STATE = STOP;
		button = (Button) window.findViewById(R.id.btn);
		progress = (DownloadProgress) window.findViewById(R.id.progress);
		description = (TextView) window.findViewById(R.id.description);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button cycles the state: STOP starts downloading, DOWNLOAD pauses by
				// cancelling the handler, and SUCCESS opens the installer again.
				if (DOWNLOAD_STATE == STOP) {
					DOWNLOAD_STATE = DOWNLOAD;
					button.setText("暂停下载");
					progress.setVisibility(View.VISIBLE);
					description.setVisibility(View.GONE);
					startDownload(check, target);
				} else if (DOWNLOAD_STATE == DOWNLOAD) {
					DOWNLOAD_STATE = STOP;
					button.setText("开始下载");
					handler.cancel();
				} else if (DOWNLOAD_STATE == SUCCESS) {
					File apk = new File(target);
					// The file is verified again before each install, because it may have changed
					// since the download finished.
					if (!isSignedLikeThisApp(MainActivity.this, apk)) {
						apk.delete();
						DOWNLOAD_STATE = STOP;
						button.setText("开始下载");
						ToastUtil.showMessage("下载失败，请重新下载");
						return;
					}
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(apk),
							"application/vnd.android.package-archive");
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Downloads the path from check.getUrl() on the storage host into target; true lets xUtils
	 * resume a partial file, so pausing and starting again continues where it stopped.
	 */
	private void startDownload(final BootCheck check, final String target) {
		HttpUtils http = new HttpUtils();
		handler = http.download("http://oss.school.example/" + check.getUrl(), target,
				true, new RequestCallBack<File>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// Max and current come from the callback's byte counts.
						progress.setMax((int) total);
						progress.setProgress((int) current);
					}

					@Override
					public void onSuccess(
							ResponseInfo<File> responseInfo) {
						// A file that fails verification is deleted and the flow returns to STOP,
						// so it is never offered for install.
						if (!isSignedLikeThisApp(MainActivity.this, responseInfo.result)) {
							if (responseInfo.result != null) {
								responseInfo.result.delete();
							}
							DOWNLOAD_STATE = STOP;
							button.setText("开始下载");
							ToastUtil.showMessage("下载失败，请重新下载");
							return;
						}
						// After a verified download the installer opens at once, and the button
						// switches to install in case the user leaves the installer.
						DOWNLOAD_STATE = SUCCESS;
						button.setText("开始安装");
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(
								Uri.fromFile(responseInfo.result),
								"application/vnd.android.package-archive");
						startActivity(intent);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						DOWNLOAD_STATE = STOP;
						button.setText("开始下载");
						ToastUtil.showMessage("下载失败，请重新下载");
					}
				});
	}

	/**
	 * The argument goes to setBackgroundResource, so it must be a resource id.
	 */
	public void setBackgroud(int color) {
		mTabHost.setBackgroundResource(color);
	}

	/** Whether the downloaded package is this app, signed with this app's key. */
	public static boolean isSignedLikeThisApp(Context context, File apk) {
		// True only if the file exists, parses as a package with signatures and this app's package
		// name, and its signature array equals the installed app's element by element in order.
		if (apk == null || !apk.isFile()) {
			return false;
		}
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		layoutInflater = LayoutInflater.from(this);
		// 实例化TabHost对象，得到TabHost
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		int count = fragmentArray.length;
		for (int i = 0; i < count; i++) {
			// 为每一个Tab按钮设置图标、文字和内容
			TabHost.TabSpec tabSpec = mTabHost
					.newTabSpec(getResources().getString(mTextArray[i]))
					.setIndicator(getTabItemView(i));
			// 将Tab按钮添加进Tab选项卡中
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
			// 设置Tab按钮的背景
			mTabHost.getTabWidget().getChildAt(i)
					.setBackgroundResource(android.R.color.transparent);
		}
	}

	/**
	 * 给Tab按钮设置图标和文字
	 */
	private View getTabItemView(int index) {
		// Inflated without a parent; the label is drawn with its icon placed above it.
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);
		TextView v = ((TextView) view.findViewById(R.id.tab_image));
		v.setText(getString(mTextArray[index]));
		v.setCompoundDrawablesWithIntrinsicBounds(0, mIconArray[index], 0,
				0);
		return view;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}
}
