/*
 * Runs a class group chat screen for a logged-in teacher or parent: it joins the class chat room
 * through XmppUtils, draws messages from MessageDB as inflated rows in a pull-to-refresh scroll
 * view, and sends text, picked photos and recorded voice clips. All traffic meets in one Handler:
 * XmppUtils and AudioManager post status codes to it, the recording worker thread posts volume
 * ticks, and send paths post codes that append a pending "my" row. Each pending row is kept in
 * sentView under its send time in milliseconds until addNewMessage finds the stored copy with the
 * same time and clears its progress spinner. The in-memory list keeps the newest message at index
 * 0 and the oldest at the end, which is the order that addMessage, addNewMessage, addOldMessage
 * and getLastMessageTime rely on. onResume calls switchClass to log in when no room is joined, and
 * onStop closes the connection unless the photo picker is in front.
 */
package com.melvenex.ischool.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.melvenex.ischool.R;
import com.melvenex.ischool.application.ISchoolApplication;
import com.melvenex.ischool.beans.HeadPics;
import com.melvenex.ischool.beans.Student;
import com.melvenex.ischool.beans.TalkMessage;
import com.melvenex.ischool.beans.TeacherClass;
import com.melvenex.ischool.beans.User;
import com.melvenex.ischool.db.HeadPicDB;
import com.melvenex.ischool.db.MessageDB;
import com.melvenex.ischool.db.UserDB;
import com.melvenex.ischool.http.GsonRequest;
import com.melvenex.ischool.utils.AudioManager;
import com.melvenex.ischool.utils.Auth;
import com.melvenex.ischool.utils.Constants;
import com.melvenex.ischool.utils.SystemUtils;
import com.melvenex.ischool.view.FullImageView;
import com.melvenex.ischool.view.ShowLoading;
import com.melvenex.ischool.xmpp.XmppUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zp.lib.utils.ToastUtil;

public class ClassTalkActivity extends Activity {

	/**
	 * Class id of the joined room, -1 until handler code 101 sets it; MessageDB queries and every
	 * send pass it.
	 */
	private long currentClass = -1;
	/**
	 * Index into the teacher's class list and into classes; getTalkName and switchClass read it,
	 * and it starts at 0, the first class.
	 */
	private int currentPosition =0;
	@ViewInject(R.id.talk_scroll)
	private PullToRefreshScrollView scroll;
	@ViewInject(R.id.title_center)
	private TextView title_center;
	/**
	 * Titles for the teacher's classes, in the same order as getTeacherclass(); built only in the
	 * teacher branch of init, so it stays null for parents.
	 */
	private String[] classes;
	// 父类底层
	@ViewInject(R.id.talk_parent)
	private LinearLayout parent;
	@ViewInject(R.id.talk_content)
	private LinearLayout content;

	/**
	 * Time of the last row that showed a time header among rows added at the bottom; getView
	 * compares against it to space the headers.
	 */
	private Date newDate;
	/**
	 * Same role as newDate but for rows loaded by pull-to-refresh; addOldMessage resets it to null
	 * after each batch, so each batch starts with a header.
	 */
	private Date oldDate;

	/**
	 * Newest message at index 0 and oldest at the end; views are drawn in the reverse order,
	 * oldest at the top.
	 */
	private List<TalkMessage> message = new ArrayList<TalkMessage>();
	private MessageDB msgDB;
	/** 每个未读消息的发送时间 ，以及发送视图 **/
	private Map<Long, View> sentView = new HashMap<Long, View>();

	// 功能区...........................................................
	@ViewInject(R.id.talk_more_panel)
	private GridView morepanel;
	@ViewInject(R.id.talk_more)
	private ImageButton more;
	@ViewInject(R.id.talk_voice)
	private TextView voice;
	@ViewInject(R.id.talk_input_switch)
	private ImageButton switchInput;
	@ViewInject(R.id.talk_edit)
	private EditText edit;
	@ViewInject(R.id.talk_send_txt)
	private TextView sendtxt;
	// 语音消息
	private int RECORD_PRE = 0;
	/**
	 * RECORD_STATE moves between these values: ACTION_DOWN sets RECORD_ING, ACTION_UP or code 201
	 * sets RECORD_END, and sliding above the button switches between the two.
	 */
	private int RECORD_ING = 1;
	private int RECORD_END = 2;
	/**
	 * Volatile because the touch handler on the UI thread writes it and volumeThread reads it in
	 * its loop condition.
	 */
	private volatile int RECORD_STATE;
	private AudioManager audioTools;
	private PopupWindow popupTips;

	/**
	 * onStop closes the chat connection only while this is true; takePhoto clears it so leaving
	 * for the picker keeps the room joined.
	 */
	private boolean XMPP_CLOSE = true;

	/**
	 * Seconds recorded so far, advanced by volumeThread in 0.2 steps and read on the UI thread at
	 * ACTION_UP.
	 */
	private volatile float recordTime;
	/**
	 * Zero disables the maximum-length check in volumeThread, so code 201 is never posted with
	 * this value.
	 */
	private static int MAX_TIME = 0;// 0秒
	private static int MIN_TIME = 1;// 1秒

	// 自定义控件(框框弹出窗口 ，如何弹出)
	private PopupWindow popupWindow;
	ImageView talk_image;
	TextView talk_tips;

	/**
	 * Receives codes from XmppUtils and AudioManager, which both get this handler in their
	 * constructors, as well as from this class; codes 101, 102, 103, 111, 113 and 200 are not sent
	 * from this class itself.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// msg.obj carries the class id as a String and the data bundle carries the class
			// position; teachers take the id from that position in their class list, parents from
			// the logged-in student.
			case 101:// 登陆成功后确定当前班级
				Long.parseLong((String) msg.obj);
				if (ISchoolApplication.getRole() == ISchoolApplication.ROLE_TEACHER) {// 老师端登录(走这个)
					int position = msg.getData().getInt("position");
					TeacherClass tc = UserDB.getInstance(ClassTalkActivity.this).getLoginUser().getTeacherclass()
							.get(position);
					title_center.setText(classes[position]);
					currentPosition = position;
					currentClass = tc.getClassid();
				} else {//家长端登录
					currentClass = UserDB.getInstance(ClassTalkActivity.this).getLoginStudent().getClassid();
				} // 老师端结束
				break;
			case 102:// 登录聊天服务器失败
				ShowLoading.dismiss();
				ToastUtil.showMessage("聊天室连接失败");
				break;
			// Rebuilds the whole chat from the database. Teachers and parents load the current
			// class only.
			case 103:// 在之后(走这个)根据新的聊天室清空聊天记录，重新布局
				// msgDB.getListMessage returns a new list that replaces the field, so the clear
				// above only matters for the old list.
				content.removeAllViews();
				message.clear();
				if (ISchoolApplication.getRole() == ISchoolApplication.ROLE_TEACHER) {// 老师端
					message = msgDB.getListMessage(currentClass);
				} else {// 家长端
					message = msgDB.getListMessage(currentClass);
				}
				addMessage();
				scrollToDown();
				ShowLoading.dismiss();
				break;
			// Draws the picked photo as the sender's own row straight away using the local path;
			// the row keeps its progress view until addNewMessage finds the stored copy with the
			// same time.
			case 112:// 图片
				Date sendDate = (Date) msg.obj;
				String picUri = msg.getData().getString("uri");
				View v = getView(R.layout.item_talk_my, user.getUserid(), getTalkName(), picUri, sendDate, true,
						"picture");
				content.addView(v);
				sentView.put(sendDate.getTime(), v);
				break;
			case 113:
				((Integer) msg.obj).intValue();
				break;
			// Pulls everything newer than the newest message in memory from the database and draws
			// it.
			case 111:// 收到消息,走这个
				addNewMessage();
				break;
			case 114:// 语音
				long sendTime = (Long) msg.obj;
				String uri = msg.getData().getString("uri");
				View view = getView(R.layout.item_talk_my, user.getUserid(), getTalkName(),uri, new Date(sendTime), true,"audio");
				content.addView(view);
				// sendTime is the same value passed to xmpp.sendAudio, so the echo finds this
				// view.
				sentView.put(sendTime, view);
				break;
			case 200:// 解除语音图层
				dismissPopTips();
				break;
			// voiceValue comes from audioTools.getAmplitude in volumeThread; levels 0 and 1 both
			// use volume_1, 2 to 6 pick the matching drawable, and any other value keeps the
			// volume_1 default.
			case 202:// 长按，弹出可接收切换的弹框
				int rId = R.drawable.voice_volume_1;
				switch (voiceValue) {
				case 0:
					rId = R.drawable.voice_volume_1;
					break;
				case 1:
					rId = R.drawable.voice_volume_1;
					break;
				case 2:
					rId = R.drawable.voice_volume_2;
					break;
				case 3:
					rId = R.drawable.voice_volume_3;
					break;
				case 4:
					rId = R.drawable.voice_volume_4;
					break;
				case 5:
					rId = R.drawable.voice_volume_5;
					break;
				case 6:
					rId = R.drawable.voice_volume_6;
					break;
				}
				showPopTips(rId, false);
				break;
			// Sets RECORD_END before stopping the recorder, so volumeThread exits its loop and a
			// later ACTION_UP goes to the branch that ends the recorder again and deletes the
			// file.
			case 201:// 录音达到最长时间
				if (RECORD_STATE == RECORD_ING) {// 发送语音
					RECORD_STATE = RECORD_END;
					if (popupTips.isShowing()) {
						popupTips.dismiss();
					}
					audioTools.end();
					voiceValue = 0;
				}
				break;
			default:
				break;
			}
		}
	};


	/**
	 * Runs on the UI thread from code 111 and adds only messages newer than the one at index 0, so
	 * calling it again with nothing new in the database adds no rows.
	 */
	private void addNewMessage() {
		synchronized (message) {
			// The local oldDate is the newest stored time; null means the list is empty and
			// getNewMessage is asked without a lower bound.
			Date oldDate = message.size() == 0 ? null : message.get(0).getDate();
			List<TalkMessage> newMessage = msgDB.getNewMessage(oldDate,currentClass);
			int size = newMessage.size();
			// Each item is inserted at index 0 of message, so newMessage.get(0), handled last,
			// ends up at the front. That is the entry getLastMessageTime and the next call read as
			// the latest. Views are appended to the bottom in the same pass.
			for (int i = size; i > 0; i--) {
				TalkMessage msg = newMessage.get(i - 1);
				// A match needs both this user's id and a pending entry under the same millisecond
				// time; a message without a pending entry, including one from this user, is drawn
				// with the item_talk_other layout.
				if (msg.getUserid().longValue() == user.getUserid().longValue() && sentView.get(msg.getTime()) != null) {
					View v = sentView.get(msg.getTime());
					if (v != null)
						v.findViewById(R.id.talk_my_progress).setVisibility(View.INVISIBLE);
					v.setTag(msg.getContent());
					sentView.remove(msg.getTime());
					message.add(0, msg);
				} else {
					// Rows go to the bottom, with isNew true so time headers are spaced against
					// newDate.
					content.addView(getView(R.layout.item_talk_other, msg.getUserid(), msg.getUsername(),
							msg.getContent(), msg.getDate(), true, msg.getType()));
					message.add(0, msg);
				}
			}
			scrollToDown();
		}
	}

	private void showLoading2() {
	}

	/**
	 * Null-checked because popupTips is created lazily by the first showPopTips call.
	 */
	private void dismissPopTips() {
		if (popupTips != null) {
			if (popupTips.isShowing()) {
				popupTips.dismiss();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_talk);
		ToastUtil.init(this);
		queue = Volley.newRequestQueue(this);
		ViewUtils.inject(this);
		// The recorder shares the same handler, so its callbacks reach handleMessage.
		audioTools = new AudioManager(this, handler);
		msgDB = MessageDB.getInstance(this);
		init();
	}

	private RequestQueue queue;
	private User user;
	private List<TeacherClass> tc;

	private DisplayImageOptions options;

	/**
	 * Sets up the list, the input box and the title; it does not join a room, which onResume does
	 * through switchClass.
	 */
	private void init() {
		options = new DisplayImageOptions.Builder()
		.cacheOnDisk(true)
		.build();
		// The logged-in user is read once; getTalkName reads it again from UserDB on each call.
		user = UserDB.getInstance(this).getLoginUser();
		scroll.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		scroll.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.ic_pull_refresh));
		// Pull-down loads older messages above the existing rows, then scrolls so the view stays
		// near the rows that were on screen.
		scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The bottom edge of the last row is measured before the insert; rows added above
				// push it down by their total height.
				View v = content.getChildAt(content.getChildCount() - 1);
				if (v != null) {
					// Example: if the last row ends at 1200 px and three older rows of 150 px are
					// inserted, after is 1650 and the view scrolls to y 450.
					final int before = v.getHeight() + (int) v.getY();
					addOldMessage();
					// Posted so the second measurement runs after this callback has returned
					// rather than right after the insert.
					handler.post(new Runnable() {

						@Override
						public void run() {
							View v = content.getChildAt(content.getChildCount() - 1);
							int after = v.getHeight() + (int) v.getY();
							LogUtils.d("能快乐的法律---" + (after - before));
							scroll.getRefreshableView().smoothScrollTo(0, after - before);
						}
					});
				}
				// Called even when content is empty, so the refresh indicator always closes.
				refreshView.onRefreshComplete();
			}
		});
		
		initPanel();

		// Switches between the more-panel button and the send button based on whether the box is
		// empty.
		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				System.out.println("onTextChanged:" + s + " " + start + " " + before + " " + count);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				System.out.println("beforeTextChanged:" + s + " " + start + " " + count);

			}

			@Override
			public void afterTextChanged(Editable s) {
				System.out.println("afterTextChanged:" + s);
				// Clearing the box after a send also lands here, bringing back the more-panel
				// button.
				if (s == null || s.toString().equals("")) {
					more.setVisibility(View.VISIBLE);
					sendtxt.setVisibility(View.GONE);
				} else {
					more.setVisibility(View.GONE);
					sendtxt.setVisibility(View.VISIBLE);
				}
			}
		});

		// Touching the input box closes the function panel and scrolls to the newest message.
		edit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				morepanel.setVisibility(View.GONE);
				scrollToDown();
				// Returning false lets the EditText still handle the touch, so it gets focus and
				// the cursor.
				return false;
			}
		});
		
		// Parents have exactly one class, so the title is fixed and the drop-down arrow removed;
		// teachers get the class titles and start on the first one.
		if (ISchoolApplication.getRole() == ISchoolApplication.ROLE_PARENT) {
			Student stu = UserDB.getInstance(this).getLoginStudent();
			title_center.setText(SystemUtils.toComplex(stu.getClassgrade(), stu.getClassnumber()));
			title_center.setClickable(false);
			title_center.setCompoundDrawables(null, null, null, null);
		} else {
			// A teacher with no classes would make classes empty, and classes[0] below would
			// throw.
			List<TeacherClass> tcs = UserDB.getInstance(this).getLoginUser().getTeacherclass();
			int size = tcs.size();
			classes = new String[size];
			for (int i = 0; i < size; i++) {
				classes[i] = SystemUtils.toComplex(tcs.get(i).getClassgrade(), tcs.get(i).getClassnumber());
			}
			title_center.setText(classes[0]);
		}
	}
	
	/**
	 * Builds the function grid, which has a single photo entry, and attaches the press-to-talk
	 * touch handling.
	 */
	private void initPanel() {
		int[] items = { R.drawable.talk_photo_selector,
		};
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < items.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", items[i]);// 添加图像资源的ID
			lstImageItem.add(map);
		}
		SimpleAdapter saImageItems = new SimpleAdapter(this,
				lstImageItem,// 数据来源
				R.layout.item_talk_panel,

				new String[] { "ItemImage" },
				// 动态数组与ImageItem对应的子项

				new int[] { R.id.talk_more_item }
		// 显示图像的ImageView ID

				);
		// 添加并且显示
		morepanel.setAdapter(saImageItems);
		// Position 0 is the only item, the photo entry, which opens the picker.
		morepanel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					takePhoto();
					break;

				}
			}

		});

		// :::::::::::::::::::::::语音输入
		voice.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The guard on RECORD_ING ignores a second ACTION_DOWN while a take is running.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					if (RECORD_STATE != RECORD_ING) {
						RECORD_STATE = RECORD_ING;
						voice.setText("松开结束");
						showPopTips(R.drawable.voice_volume_1, false);
						if (audioTools == null) {
							audioTools = new AudioManager(ClassTalkActivity.this, handler);
						}
						// If the recorder fails to start, the tip is closed and the handler
						// returns without starting volumeThread.
						try {
							audioTools.start();
						} catch (IOException e) {
							e.printStackTrace();
							popupTips.dismiss();
							return false;
						}

						// recordTime is reset before the worker starts, so each take counts from
						// zero.
						recordTime = 0.0f;
						startVolumeThread();
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Only a take still in RECORD_ING is sent; a take already marked RECORD_END,
					// by sliding up or by code 201, is ended and its file deleted in the next
					// branch.
					if (RECORD_STATE == RECORD_ING) {

						RECORD_STATE = RECORD_END;
						dismissPopTips();
						File f = audioTools.end();
						voiceValue = 0;
						// recordTime grows by 0.2 per 200 ms tick, so a press shorter than about
						// five ticks (MIN_TIME, 1 s) is dropped and its file deleted.
						if (recordTime < MIN_TIME) {
							ToastUtil.showMessage("时间太短了");
							if (f != null && f.isFile()) {
								f.delete();
							}
						} else {
							// The same millisecond value goes to code 114 and to xmpp.sendAudio,
							// so the row drawn now and the stored copy read later share one
							// sentView key.
							long time = System.currentTimeMillis();
							Message m = handler.obtainMessage(114, time);
							m.getData().putString("uri", f.getAbsolutePath());
							m.sendToTarget();
							xmpp.sendAudio(f.getAbsolutePath(), getTalkName(), time,currentClass);
						}
						voice.setText("按住说话");
					} else if (RECORD_STATE == RECORD_END) {

						// Ending again here covers a take cancelled by sliding above the button
						// and one stopped by code 201.
						File f = audioTools.end();
						if (f != null && f.isFile()) {
							f.delete();
						}
						dismissPopTips();
					}
					voice.setText("按住说话");

				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// Y is relative to the button, so a negative value means the finger slid above
					// its top edge. RECORD_END marks the take as cancelled, and volumeThread stops
					// looping once it sees that state. Sliding back down sets RECORD_ING again and
					// starts volumeThread again if it has stopped; recordTime keeps counting.
					if (event.getY() < 0) {
						RECORD_STATE = RECORD_END;
						showPopTips(R.drawable.voice_cancel, true);
					} else {
						RECORD_STATE = RECORD_ING;
						showPopTips(R.drawable.voice_volume_1, false);
						startVolumeThread();

					}
				}
				return false;
			}
		});

	}

	/**
	 * Handles the result of takePhoto, which uses request code 0; result code 3 with a "photo"
	 * extra of path Strings means photos were chosen.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选了拍照
		if (requestCode == 0 && resultCode == 3) {
			// Restores normal behaviour so the next onStop closes the connection.
			XMPP_CLOSE = true;
			// Each path gets its own Date, and that time is used both for the pending row and for
			// xmpp.sendImage.
			Object[] objs = (Object[]) data.getSerializableExtra("photo");
			for (int i = 0; i < objs.length; i++) {
				Date time = new Date();
				Message m = handler.obtainMessage(112, time);
				m.getData().putString("uri", (String)objs[i]);
				m.sendToTarget();
				// 把选中的图片发送出去
				xmpp.sendImage((String) objs[i], getTalkName(), time.getTime(),currentClass);
			}
		}
	}
	
	/**
	 * Sends one image in the same way as onActivityResult, but from a separate thread; the row is
	 * still drawn on the UI thread through code 112.
	 */
	class SendPicThread extends Thread{
		private String uri;
		public void run() {
			Date time = new Date();
			Message m = handler.obtainMessage(112, time);
			m.getData().putString("uri", uri);
			m.sendToTarget();
			xmpp.sendImage(uri, getTalkName(), time.getTime(),currentClass);
		}
		
		public SendPicThread(String uri){
			this.uri = uri;
		}
	}

	/**
	 * XMPP_CLOSE is cleared before the picker starts, so this activity's onStop leaves the
	 * connection open while the picker is shown.
	 */
	private void takePhoto() {
		XMPP_CLOSE = false;
		Intent intent = new Intent(this, PicSelectActivity.class);
		intent.putStringArrayListExtra("selectedPhoto", new ArrayList<String>());
		startActivityForResult(intent, 0);
	}

	
	/**
	 * Logs in again whenever there is no connection or it has not joined a room, for example after
	 * onStop closed it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// switchClass also checks isJoin, so this test decides only whether the analytics calls
		// run.
		if (xmpp == null||!xmpp.isJoin()) {
			switchClass(currentPosition);
			MobclickAgent.onResume(this);
			MobclickAgent.onPageStart("ClassTalkActivity");
		}
	}

	/**
	 * Appends a row for every message in the list, used after the list is reloaded from the
	 * database.
	 */
	private void addMessage() {
		int size = message.size();
		// Iterating from the end draws the oldest message first, so the newest, at index 0, ends
		// up at the bottom.
		for (int i = size; i > 0; i--) {

			TalkMessage msg = message.get(i - 1);

			long userid = msg.getUserid();
			// :::::::::::::::::::::::老师消息登陆方式同时是家长同时是老师::::::::::::::::::::::::::::::::::
			if (userid == user.getUserid() && ISchoolApplication.isTeacher() && msg.getRole() == ISchoolApplication.ROLE_TEACHER) {

				// Drawn as the sender's own row only when the account is a teacher and the message
				// was sent in the teacher role; the same user id used as a parent does not match
				// here.
				View v = getView(R.layout.item_talk_my, userid, msg.getUsername(), msg.getContent(), msg.getDate(), true,
						msg.getType());
				v.findViewById(R.id.talk_my_progress).setVisibility(View.INVISIBLE);
				content.addView(v);
			} else if (userid == user.getUserid() && ISchoolApplication.isParent() && UserDB.getInstance(this).getLoginStudent().getStudentid().equals(msg.getStudentid()) ) {
				View v = getView(R.layout.item_talk_my, userid, msg.getUsername(), msg.getContent(), msg.getDate(), true,
						msg.getType());
				v.findViewById(R.id.talk_my_progress).setVisibility(View.INVISIBLE);
				content.addView(v);
			} else {
				// ::::::::::::::::::::::::否则是其他消息::::::::::::::::::::::::::::::::::::::::::
				View v = getView(R.layout.item_talk_other, userid, msg.getUsername(), msg.getContent(), msg.getDate(),
						true, msg.getType());
				// Restored rows have no pending send, so only their own rows hide the spinner;
				// other rows have no spinner.
				content.addView(v);
			}
		}
	}

	/** 读取以前数据库的message */
	private boolean readStat = false;

	/**
	 * Loads the batch before the oldest message in memory and inserts it above the current rows.
	 */
	private void addOldMessage() {
		// readStat blocks a call that arrives while a batch is still being added.
		if (!readStat) {
			readStat = true;

			// The last element is the oldest loaded message, so its time is the upper bound for
			// the query; null when nothing is loaded yet.
			Date date = message.size() != 0 ? message.get(message.size() - 1).getDate() : null;
			List<TalkMessage> oldMessage = msgDB.getOldMessage(date,currentClass);

			int size = oldMessage.size();
			List<View> viewTemp = new ArrayList<View>();

			// Each old message goes in at position message.size() - i, which is the old end of the
			// list, so the batch lands in reverse order at the tail.
			for (int i = 0; i < size; i++) {
				TalkMessage msg = oldMessage.get(i);
				// Example with two loaded messages a, b and a batch o0, o1, o2: the list becomes
				// a, b, o2, o1, o0, so o0 is now the last element.
				message.add(message.size() - i, msg);
				long userid = msg.getUserid();
				if (userid == user.getUserid()) {
					View v = getView(R.layout.item_talk_my, userid, msg.getUsername(), msg.getContent(), msg.getDate(),
							false, msg.getType());
					v.findViewById(R.id.talk_my_progress).setVisibility(View.INVISIBLE);

					viewTemp.add(0, v);
				} else {

					View v = getView(R.layout.item_talk_other, userid, msg.getUsername(), msg.getContent(),
							msg.getDate(), false, msg.getType());
					viewTemp.add(0, v);
				}

			}
			// viewTemp holds the batch views in reverse, and each is inserted at index 0, so o0's
			// row ends at the very top and matches the last list element.
			for (int i = 0; i < size; i++) {
				content.addView(viewTemp.get(i), 0);
			}
			// Reset so the next batch starts with a fresh time header.
			oldDate = null;
			readStat = false;
		}
	}

	/**
	 * Created on the first switchClass or login call and kept for later rooms; it is null until
	 * then.
	 */
	private XmppUtils xmpp;

	/**
	 * Formats the time of day as HH:mm; the date part is not shown.
	 */
	private String toTopTime(Date date) {
		// 下面是自己对时间的解析..............................
		Calendar top = Calendar.getInstance();
		top.setTime(date);
		Calendar now = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(date);

	}

	/**
	 * Creates the connection on first use with the user id and a "t" suffix, then joins the room
	 * for classid.
	 */
	private void login(String classid, int position) {// 根据classid聊天
		if (xmpp == null) {
			xmpp = new XmppUtils(user.getUserid() + "t", "XMPP_PASSWORD", getTalkName(), handler, this);
		}
		System.out.println("老师名字:" + user.getUsername());
		xmpp.login(classid, position);
	}

	@OnClick({ R.id.title_left, R.id.title_center, R.id.talk_input_switch, R.id.talk_more, R.id.talk_send_txt,
			R.id.talk_chat_add })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_center:
			showPopWindow();
			break;
		case R.id.title_left:
			finish();
			break;
		case R.id.talk_input_switch:
			switchInput();
			break;
		// 功能区
		case R.id.talk_more:
			// Toggles the function panel; opening it hides the keyboard so the two do not overlap.
			int visi = morepanel.getVisibility();
			if (visi == View.GONE) {
				morepanel.setVisibility(View.VISIBLE);
				// 隐藏键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				boolean isOpen = imm.isActive();
				if (isOpen) {
					imm.hideSoftInputFromWindow(edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				}
			} else {
				morepanel.setVisibility(View.GONE);
			}
			scrollToDown();
			break;
		// Draws the text as a pending row and sends it; both use time.getTime(), which keys
		// sentView.
		case R.id.talk_send_txt:
			Date time = new Date();
			View view = getView(R.layout.item_talk_my, user.getUserid(), getTalkName(), edit.getText().toString(),
					time, true, "text");
			content.addView(view);
			sentView.put(time.getTime(), view);
			xmpp.sendMessage(edit.getText().toString(), getTalkName(), time.getTime(),currentClass);// 发送文字
			// Clearing the box triggers afterTextChanged, which swaps the send button back to the
			// more-panel button.
			edit.setText("");
			break;
		}

	}

	/**
	 * The 200 ms delay gives new rows time to lay out before jumping to the bottom.
	 */
	private void scrollToDown() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				scroll.getRefreshableView().fullScroll(ScrollView.FOCUS_DOWN);
			}
		}, 200);
	}
	
	/** 本地聊天记录中最后一条的时间 */
	public long getLastMessageTime() {
		// Index 0 holds the newest message, so this is the time of the latest local message, or 0
		// when the list is empty.
		return message.size() == 0 ? 0 : message.get(0).getDate().getTime();
	}

	/**
	 * Keeps the connection open while the photo picker is shown; otherwise leaving the screen
	 * closes it and onResume logs in again.
	 */
	@Override
	protected void onStop() {
		if (XMPP_CLOSE&&xmpp!=null) {
			xmpp.close();
		}
		super.onStop();
	}

	/**
	 * Stops any voice clip so playback does not continue off screen.
	 */
	@Override
	protected void onPause() {
		audioTools.stopPlaying();
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("ClassTalkActivity");
	}

	/** 用于判断是否是新 True表是 否则是旧的时间 */
	private View getView(final int viewid, long userid, String name, String content, Date toptime, boolean isNew,
			final String type) {
		// Fills the name, one of text, picture or audio, a time header and the head image; isNew
		// chooses whether headers are spaced against newDate or oldDate.
		View v = getLayoutInflater().inflate(viewid, null);
		((TextView) v.findViewById(R.id.talk_name)).setText(name);
		TextView text = (TextView) v.findViewById(R.id.talk_content_text);
		final ImageView pic = (ImageView) v.findViewById(R.id.talk_content_pic);
		TextView time = (TextView) v.findViewById(R.id.talk_toptime);
		if (isNew) {// 接受消息
			// A header is shown for the first row and for any row more than 10 minutes (600000 ms)
			// after the last header; with a header at 10:00, rows at 10:05 and 10:09 show none and
			// a row at 10:11 shows one and moves newDate to 10:11.
			if (newDate == null) {
				newDate = toptime;
				time.setVisibility(View.VISIBLE);
				time.setText(toTopTime(toptime));
			} else if (toptime.getTime() - newDate.getTime() > 10 * 60 * 1000) {
				newDate = toptime;
				time.setVisibility(View.VISIBLE);
				time.setText(toTopTime(toptime));
			} else {
				time.setVisibility(View.GONE);
			}
		} else {// 加载旧的数据库数据
			// Old rows are compared against oldDate in the order the batch is processed.
			if (oldDate == null) {
				oldDate = toptime;
				time.setVisibility(View.VISIBLE);
				time.setText(toTopTime(toptime));
			} else if (toptime.getTime() - oldDate.getTime() > 10 * 60 * 1000) {
				oldDate = toptime;
				time.setVisibility(View.VISIBLE);
				time.setText(toTopTime(toptime));
			} else {
				time.setVisibility(View.GONE);
			}
		}

		// type must be one of the three known values; any other value leaves both text and picture
		// views as the layout defines them.
		if (type.equals("text")) {
			text.setVisibility(View.VISIBLE);
			pic.setVisibility(View.GONE);
			text.setText(content);
		} else if (type.equals("picture")) {
			text.setVisibility(View.GONE);
			pic.setVisibility(View.VISIBLE);
			// Passing true scrolls the chat to the bottom once the image loads, since its height
			// then changes.
			displayHead(content, pic, true);
			pic.setTag(content);
			pic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					FullImageView fiv = new FullImageView(ClassTalkActivity.this);
					fiv.setUri((String) v.getTag());
				}
			});
		} else if (type.equals("audio")) {
			text.setVisibility(View.GONE);
			pic.setVisibility(View.VISIBLE);
			// The icon depends on the layout, the sender's own row or someone else's; it is also
			// restored when playback ends.
			if (viewid == R.layout.item_talk_my) {
				pic.setImageResource(R.drawable.talk_to_voice);
			} else {
				pic.setImageResource(R.drawable.talk_from_voice);
			}

			pic.setTag(content);
			pic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String path = (String) v.getTag();
					final ImageView pic = (ImageView) v;
					try {
						if (viewid == R.layout.item_talk_my) {
							playAudio(path, R.drawable.talk_to_voice, R.anim.chat_to, pic);

						} else {
							playAudio(path, R.drawable.talk_from_voice, R.anim.chat_from, pic);
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
		}
		// The head image comes from HeadPicDB when stored there; otherwise it is fetched from the
		// server, stored, then shown.
		final ImageView head = (ImageView) v.findViewById(R.id.talk_head);
		// The lookup runs for every row, and each row without a stored head sends its own request.
		HeadPics head_pic = HeadPicDB.getInstance(this).getHeadPic(userid);// 头像数据来源
		if (head_pic == null) {// 服务器的
			JsonObject rq = new JsonObject();
			rq.addProperty("userid", userid);

			// The request JSON holds only the userid and is passed through Auth.encodeToGet;
			// network errors are ignored and the head stays empty.
			GsonRequest<HeadPics> request = new GsonRequest<HeadPics>(
					Auth.encodeToGet("http://api.school-app.example/1/user/gethead?request=" + rq.toString()), HeadPics.class,

					null, new Response.Listener<HeadPics>() {

						@Override
						public void onResponse(HeadPics response) {
							if (response.getCode() == Constants.STATE_OK) {// 插入数据库

								try {
									HeadPicDB.getInstance(ClassTalkActivity.this).insert(response);
								} catch (Exception e) {
									LogUtils.e(e.getMessage());
								}
								// getMiddle is read back only to check that the insert took
								// effect; the picture path itself comes from the response.
								String headpic = HeadPicDB.getInstance(ClassTalkActivity.this).getMiddle(response.getUserid());
								if (headpic != null) {
									displayHead("http://oss.school-app.example/" + picPath(response), head, false);
									
								}
							} else {
								ToastUtil.showMessage("头像获取错误:" + response.getCode());
							}

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
			queue.add(request);
		} else {// 数据库中已有头像
			displayHead("http://oss.school-app.example/" + picPath(head_pic), head, false);
		}
		return v;
	}

	/**
	 * Picks the first non-empty size in the order middle, large, huge, headpic, or an empty string
	 * when none is set or the object is null.
	 */
	private String picPath(HeadPics headpic) {
		if (headpic == null) {
			return "";
		} else {
			return !TextUtils.isEmpty(headpic.getMiddle()) ? headpic.getMiddle()
					: !TextUtils.isEmpty(headpic.getLarge()) ? headpic.getLarge()
							: !TextUtils.isEmpty(headpic.getHuge()) ? headpic.getHuge()
									: !TextUtils.isEmpty(headpic.getHeadpic()) ? headpic.getHeadpic() : "";
		}
	}

	/**
	 * Toggles playback: a tap on the clip that is playing stops it, and a tap on another clip
	 * stops the current one and starts the new one.
	 */
	private void playAudio(String path, final int resourceId, int animId, final ImageView pic)
			throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
		LogUtils.e(isPlaying + "");
		// When playback stops here, the playing row's animation is not reset by this method; only
		// the completion, error or seek callbacks restore an icon.
		if (isPlaying) {
			audioTools.stopPlaying();
			isPlaying = false;
			if (path.equals(audioTools.getUri()))
				return;
		}
		// animId must be an animation-list drawable, since it is cast to AnimationDrawable and
		// started on the tapped icon.
		pic.setImageResource(animId);
		AnimationDrawable anim = (AnimationDrawable) pic.getDrawable();
		anim.start();
		isPlaying = true;

		// Every listener clears isPlaying, releases the player and puts the static icon back, so
		// the next tap starts a new clip.
		audioTools.play(path, new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				isPlaying = false;
				mp.release();
				pic.setImageResource(resourceId);
			}
		}, new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				isPlaying = false;
				mp.release();
				pic.setImageResource(resourceId);
				return false;
			}
		}, new MediaPlayer.OnSeekCompleteListener() {

			@Override
			public void onSeekComplete(MediaPlayer mp) {
				isPlaying = false;
				mp.release();
				pic.setImageResource(resourceId);
			}
		}, pic, resourceId);

	}

	/**
	 * True from the start of a clip until a MediaPlayer callback runs or playAudio stops it.
	 */
	private boolean isPlaying = false;

	/**
	 * Loads an image with disk caching; scroll true adds a listener that scrolls to the bottom on
	 * success.
	 */
	private void displayHead(String url, ImageView view, final boolean scroll) {
		if (scroll) {
			ImageLoader.getInstance().displayImage(url, view, options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						scrollToDown();
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		} else {
			ImageLoader.getInstance().displayImage(url, view, options);
		}
	}

	/**
	 * Shows the class list under the title, built once and reused; clicking a class closes it and
	 * switches room.
	 */
	private void showPopWindow() {
		// The adapter wraps classes, which is set only for teachers; for parents init makes the
		// title not clickable.
		if (popupWindow == null) {
			View v = getLayoutInflater().inflate(R.layout.view_dialog, null);
			ListView lv = (ListView) v.findViewById(R.id.dialog_lv);
			lv.setAdapter(new ArrayAdapter<String>(this, R.layout.item_comm_classes, classes));
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					popupWindow.dismiss();
					switchClass(position);
				}
			});
			popupWindow = new PopupWindow(v, getResources().getDimensionPixelSize(R.dimen.class_width),
					LayoutParams.WRAP_CONTENT);
			popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_bg));
		}
		// Focusable and outside-touchable let a tap elsewhere close the list.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(title_center, 0, 0);

	}

	/**
	 * Shows or updates the recording tip in the middle of the screen; isCancel switches the text
	 * and background to the slide-to-cancel state.
	 */
	private void showPopTips(final int imageID, final boolean isCancel) {
		if (popupTips == null) {
			View v = getLayoutInflater().inflate(R.layout.talk_voice_tips, null);
			talk_image = (ImageView) v.findViewById(R.id.talk_voice_volume);
			talk_tips = (TextView) v.findViewById(R.id.talk_voice_tips);
			popupTips = new PopupWindow(v, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			popupTips.setFocusable(false);
			popupTips.setOutsideTouchable(false);
		}
		talk_image.setImageResource(imageID);
		if (isCancel) {
			talk_tips.setText("松开手指，取消发送");
			talk_tips.setBackgroundResource(R.drawable.sharp_cancel_bg);
		} else {
			talk_tips.setText("手指上滑，取消发送");
			talk_tips.setBackgroundDrawable(new BitmapDrawable());
		}
		// The window is created once and only updated afterwards, so repeated calls during a press
		// show a single tip.
		if (popupTips.isShowing() == false) {
			popupTips.showAtLocation(parent, Gravity.CENTER, 0, 0);
		}
	}

	// 录音部分
	private Thread volumeWorker;

	/** Starts volumeThread unless one is still running, so one press never has two of them. */
	private void startVolumeThread() {
		// isAlive covers a worker that left its loop after sliding up, so sliding back down starts
		// a new one.
		if (volumeWorker == null || !volumeWorker.isAlive()) {
			volumeWorker = new Thread(volumeThread);
			volumeWorker.start();
		}
	}

	/**
	 * Exits as soon as RECORD_STATE is no longer RECORD_ING.
	 */
	private Runnable volumeThread = new Runnable() {
		@SuppressWarnings("static-access")
		@Override
		public void run() {
			// Runs off the UI thread. Every 200 ms it samples the amplitude into voiceValue and
			// posts 202, so the UI thread picks the volume drawable. ACTION_DOWN resets recordTime.
			while (RECORD_STATE == RECORD_ING) {
				// MAX_TIME 0 means no upper limit. With a non-zero value, message 201 ends the
				// recording once recordTime reaches it.
				if (recordTime >= MAX_TIME && MAX_TIME != 0) {
					// finish
					handler.sendEmptyMessage(201);
				} else {
					// Sleeping first means recordTime is 0.2 after the first tick, 1.0 after five,
					// which is the MIN_TIME check at ACTION_UP.
					try {
						Thread.sleep(200);
						recordTime += 0.2;
						if (RECORD_STATE == RECORD_ING) {
							// State is checked again after the sleep so no volume update is posted
							// after the user has let go.
							voiceValue = audioTools.getAmplitude();

							handler.sendEmptyMessage(202);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	/**
	 * Latest amplitude written by volumeThread and read by handler code 202; it is reset to 0 when
	 * a take ends.
	 */
	private int voiceValue;

	/**
	 * 切换到指定位置的班级聊天室
	 */
	private void switchClass(int position) {
		// Reconnects only when the position changes or there is no joined room, so reopening the
		// screen does not drop a working room.
		if (position != currentPosition || xmpp == null || !xmpp.isJoin()) {
			
			ShowLoading.show(this);
			// Parents use a resource name made of user id, student id and "_p"; teachers use the
			// user id and "_t".
			if (ISchoolApplication.getRole() == ISchoolApplication.ROLE_PARENT) {
				if (xmpp == null) {
					xmpp = new XmppUtils(user.getUserid() + "_"
							+ UserDB.getInstance(this).getLoginStudent().getStudentid() + "_p", "XMPP_PASSWORD",
							getTalkName(), handler, this);
				} else {
					// An existing connection is closed before logging in to the new room; the room
					// id is set later by code 101.
					xmpp.close();
				}
				xmpp.login(String.valueOf(UserDB.getInstance(this).getLoginStudent().getClassid()),position);
			} else {
				if (xmpp == null) {
					xmpp = new XmppUtils(user.getUserid() + "_t", "XMPP_PASSWORD", getTalkName(), handler, this);
				} else {
					xmpp.close();
				}
					xmpp.login(String.valueOf(UserDB.getInstance(this).getLoginUser().getTeacherclass().get(position)
						.getClassid()),position);
			}
		}

	}

	/**
	 * Switches between the text box with its keyboard and the press-to-talk button; both
	 * directions close the function panel.
	 */
	private void switchInput() {
		// 隐藏键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (edit.getVisibility() == View.GONE) {
			switchInput.setImageResource(R.drawable.talk_voice_selector);
			edit.setVisibility(View.VISIBLE);
			voice.setVisibility(View.GONE);
			morepanel.setVisibility(View.GONE);
			edit.requestFocus();
			imm.showSoftInput(edit, 0);
		} else {
			switchInput.setImageResource(R.drawable.talk_keyborad_selector);
			edit.setVisibility(View.GONE);
			voice.setVisibility(View.VISIBLE);
			morepanel.setVisibility(View.GONE);
			imm.hideSoftInputFromWindow(edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		scrollToDown();
	}

	/**
	 * Builds the sender name shown on rows and sent with messages: for a teacher the username with
	 * the current class's course name, for a parent the username with the student name.
	 */
	private String getTalkName() {
		User user = UserDB.getInstance(this).getLoginUser();
		return ISchoolApplication.getRole() == ISchoolApplication.ROLE_TEACHER ? user.getUsername() + "("
				+ user.getTeacherclass().get(currentPosition).getCoursename() + ")" : user.getUsername() + "("
				+ UserDB.getInstance(this).getLoginStudent().getStudentname() + ")";// 教师名字或则者是学生名字
	}
}
