/*
 * Composes a school notice and sends it to the classes the logged-in teacher picks. The
 * title-right button validates the text and shows a dialog, built once in sendDialog, holding a
 * time picker and one checkbox per teacher class. The dialog's OK button runs sendSam, which packs
 * the text, send time and checked class ids into a MessageSendR, serializes it with Gson and posts
 * it through sendHttp. A success response opens a confirmation screen and closes this one. The cbs
 * list and the time field are filled by the dialog builder and read by sendSam, so the dialog must
 * be built before sendSam runs.
 */
package com.melvenex.ischool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvenex.ischool.adapter.NoticeAdapter;
import com.melvenex.ischool.beans.ResponseCode;
import com.melvenex.ischool.beans.TeacherClass;
import com.melvenex.ischool.beans.User;
import com.melvenex.ischool.db.UserDB;
import com.melvenex.ischool.http.GsonRequest;
import com.melvenex.ischool.request.bean.ClassR;
import com.melvenex.ischool.request.bean.MessageSendR;
import com.melvenex.ischool.utils.Auth;
import com.melvenex.ischool.utils.Constants;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zp.lib.utils.TimeUtils;
import zp.lib.utils.ToastUtil;

public class NoticeActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.title_left)
	private ImageButton title_left;
	@ViewInject(R.id.title_right)
	private TextView title_right;
	/** 通知内容 **/
	@ViewInject(R.id.notice_message_edit)
	private EditText edit;
	private AlertDialog dialog;
	/**
	 * Checkboxes for every class, in dialog order; each tag holds the class id that sendSam reads
	 * back.
	 */
	private List<CheckBox> cbs = new ArrayList<CheckBox>();
	private ArrayList<String> selectedPhoto = new ArrayList<String>();

	@ViewInject(R.id.sam_list)
	private PullToRefreshListView list;
	private NoticeAdapter adapter;
	TimePicker time;

	private RequestQueue queue;

	/**
	 * Volley tag attached to the notice request.
	 */
	private String tag = "notice";
	/**
	 * Created during field initialisation on the main thread, so it handles messages on that
	 * thread; message 111 opens the soft keyboard for the notice text field.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 111:
				openSoftBroad(edit);
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		ViewUtils.inject(this);
		queue = Volley.newRequestQueue(this);
		ToastUtil.init(this);
		// Posting defers the keyboard request until the edit view has been attached, since
		// showSoftInput needs a view that sits in a window.
		edit.post(new Runnable() {
			public void run() {
				handler.obtainMessage(111).sendToTarget();
			}
		});
		adapter = new NoticeAdapter(this);

	}

	private void openSoftBroad(View view) {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline.
		inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Handles the injected title buttons and the dialog's cancel and OK buttons; sendDialog wires
	 * the dialog buttons to this listener by hand because they live in a view inflated after
	 * injection.
	 */
	@Override
	@OnClick({ R.id.title_left, R.id.title_right, R.id.message_send_cancel,
			R.id.message_send_ok })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			sendDialog();
			break;
		case R.id.message_send_cancel:
			ToastUtil.showMessage("取消");
			dialog.dismiss();
			break;
		case R.id.message_send_ok:
			sendSam();
			// sendSam only queues the request, so dismissing right afterwards does not wait for
			// the server.
			dialog.dismiss();
			break;
		}
	}

	/**
	 * 发布通知
	 */
	private void sendSam() {
		User user = UserDB.getInstance(this).getLoginUser();
		MessageSendR ms = new MessageSendR();
		ms.setUserid(user.getUserid());
		ms.setTelephone(user.getTelephone());
		ms.setInfotype(2);
		// The text is URL-encoded before it goes into the JSON, so the server receives
		// percent-escaped content. The single-argument encode uses the platform default charset.
		ms.setText(URLEncoder.encode(edit.getText().toString()));

		// 发送时间
		if (time.getVisibility() == View.VISIBLE) {
			String date = TimeUtils
					.getCurrentTimeInString(TimeUtils.DATE_FORMAT_DATE);
			date += String.format(" %02d:%02d:00", time.getCurrentHour(),
					time.getCurrentMinute());
			ms.setSendnow(false);
			ms.setSendtime(date);
		} else {
			ms.setSendnow(true);
		}
		// 班级
		List<TeacherClass> tcs = user.getTeacherclass();
		// Only checked boxes become ClassR entries. Each box's tag is the class id set by getCB,
		// parsed back to an int; with nothing checked, no class is added.
		if (tcs != null) {
			int size = cbs.size();
			for (int i = 0; i < size; i++) {
				if (cbs.get(i).isChecked()) {
					ms.getClasses().add(
							new ClassR(Integer.parseInt(cbs.get(i).getTag()
									.toString())));
				}
			}
		}
		Gson gson = new Gson();
		Map<String, String> map = new HashMap<String, String>();
		String json = gson.toJson(ms);
		LogUtils.e(json);
		// The whole JSON travels as the single "request" parameter, which passes through
		// Auth.encodeToPost to form the POST.
		map.put("request", json);
		sendHttp(map);
	}

	private void sendHttp(Map<String, String> map) {
		// Recreates the queue if it is missing, so this path does not depend on onCreate having
		// set it.
		if (queue == null) {
			queue = Volley.newRequestQueue(this);
		}
		// Logs a GET-style form of the URL and map; the request actually sent is the POST below.
		LogUtils.e(Auth.encodeToGet("http://api.campus.example/1/info/addbyteacher" + map.toString()));
		queue.add(new GsonRequest<ResponseCode>("http://api.campus.example/1/info/addbyteacher",
				Auth.encodeToPost(map), ResponseCode.class, null,
				new Response.Listener<ResponseCode>() {

					@Override
					public void onResponse(ResponseCode response) {
						if (response.getCode() == Constants.STATE_OK) {
							ToastUtil.showMessage("成功");
							startActivity(new Intent(NoticeActivity.this,
									NoticeSuccessActivity.class));
							// Finishing after starting the success screen removes the composer
							// from the back stack.
							NoticeActivity.this.finish();
						} else {
							ToastUtil.showMessage(response.getError());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showMessage("失败");
					}
				}).setTag(tag));
	}

	/**
	 * 发布窗口
	 */
	private void sendDialog() {
		// Rejects text that is empty or only whitespace before any dialog is built.
		if (edit.getText().toString() == null
				|| edit.getText().toString().trim().equals("")) {
			ToastUtil.showMessage("通知内容不能为空");
			return;
		}
		// The 500 limit counts characters of the untrimmed text, spaces included.
		if (edit.getText().toString().length() > 500) {
			ToastUtil.showMessage("通知内容最多只能发500字");
			return;
		}
		// The dialog and its checkboxes are built only on first use. Later opens reuse them, so
		// earlier checkbox states and the picked time are kept.
		if (dialog == null) {
			cbs.clear();
			View v = getLayoutInflater().inflate(
					R.layout.view_message_send, null);
			RadioGroup rg = (RadioGroup) v.findViewById(R.id.message_send_type);
			// The send-type selector is hidden; the picker's visibility alone decides between a
			// scheduled and an immediate send in sendSam.
			rg.setVisibility(View.GONE);
			// 设置发送时间
			time = (TimePicker) v.findViewById(R.id.message_send_time);
			time.setIs24HourView(true);
			// The default scheduled time is 18:00 in 24-hour view.
			time.setCurrentHour(18);
			time.setCurrentMinute(0);

			// 取消
			Button message_send_cancel = (Button) v
					.findViewById(R.id.message_send_cancel);
			message_send_cancel.setOnClickListener(this);
			// 确认
			Button message_send_ok = (Button) v
					.findViewById(R.id.message_send_ok);
			message_send_ok.setOnClickListener(this);

			// 头
			TextView message_send_text = (TextView) v
					.findViewById(R.id.message_send_text);
			message_send_text.setText("发送通知");

			// 添加班级
			TableLayout classTable = (TableLayout) v
					.findViewById(R.id.message_send_class);
			List<TeacherClass> cts = UserDB.getInstance(this).getLoginUser()
					.getTeacherclass();
			int size = cts.size();
			// Packs two classes per row: i advances once inside via ++i and again in the loop
			// header. For example, five classes give rows (0,1), (2,3) and (4).
			for (int i = 0; i < size; i++) {
				TableRow tr = new TableRow(this);
				TeacherClass ct = cts.get(i);
				CheckBox cb = getCB(ct);
				tr.addView(cb);
				cbs.add(cb);
				TableRow.LayoutParams lp = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
				// Only the first box of each row gets an 80 px right margin, which separates it
				// from the second.
				lp.setMargins(0, 0, 80, 0);
				cb.setLayoutParams(lp);
				if (++i < size) {
					CheckBox cbb = getCB(cts.get(i));
					tr.addView(cbb);
					cbs.add(cbb);
				}
				classTable.addView(tr);
			}

			rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// 即时发送
					switch (checkedId) {
					case R.id.message_send_type_lk:
						ToastUtil.showMessage("立即");
						time.setVisibility(View.GONE);
						break;
					// 定时发送
					case R.id.message_send_type_ds:
						ToastUtil.showMessage("定时");
						time.setVisibility(View.VISIBLE);
						break;
					}
				}

			});
			// Cached in the dialog field, which the cancel and OK branches of onClick dismiss.
			dialog = new AlertDialog.Builder(this).setView(v).create();
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.alpha = 0.6f;
		}
		dialog.show();
	}

	/**
	 * Builds a pre-checked checkbox labelled with the grade as a Chinese numeral and the class
	 * number in parentheses; grade 3, class 2 uses the third numeral followed by (2). Grades
	 * outside 1 to 10 index past the array and throw ArrayIndexOutOfBoundsException. The tag keeps
	 * the class id for sendSam.
	 */
	private CheckBox getCB(TeacherClass tc) {
		String[] cnTxt = new String[] { "一", "二", "三", "四", "五", "六", "七", "八",
				"九", "十" };
		String txt = cnTxt[tc.getClassgrade() - 1] + "(" + tc.getClassnumber()
				+ ")班";
		CheckBox cb = new CheckBox(this);
		cb.setText(txt);
		cb.setTextColor(getResources().getColor(R.color.white));
		cb.setTextSize(20);
		cb.setTag(tc.getClassid());
		cb.setChecked(true);
		return cb;
	}

	private String activity_name = "NoticeActivity";

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(activity_name);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(activity_name);
	}

	@Override
	protected void onDestroy() {
		// Stops the queue's dispatcher threads when the screen is destroyed.
		queue.stop();
		super.onDestroy();
	}
}
