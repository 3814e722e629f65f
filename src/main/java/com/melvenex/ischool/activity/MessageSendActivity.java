/*
 * Composes a teacher's message (text, spoken input and up to four photo attachments) and posts it
 * to the school server, either as a new message or as an edit of a SchoolAM passed in the intent.
 * Tapping send opens a dialog for choosing classes and an immediate or scheduled time. Confirming
 * starts a worker thread that first uploads each locally picked photo with sendImage, then builds
 * the JSON payload in sendSam and queues it with Volley in sendHttp. annexList holds local photos
 * and urlAnnexList holds photos already on the server, and both feed the payload. The handler's
 * message 1 closes the progress dialog on every exit path.
 */
package com.melvenex.ischool.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TimePicker;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.melvenex.ischool.MessageSendSuccessActivity;
import com.melvenex.ischool.R;
import com.melvenex.ischool.beans.AMClass;
import com.melvenex.ischool.beans.Annex;
import com.melvenex.ischool.beans.ResponseCode;
import com.melvenex.ischool.beans.SchoolAM;
import com.melvenex.ischool.beans.TeacherClass;
import com.melvenex.ischool.beans.User;
import com.melvenex.ischool.db.UserDB;
import com.melvenex.ischool.http.GsonRequest;
import com.melvenex.ischool.request.bean.AnnexR;
import com.melvenex.ischool.request.bean.ClassR;
import com.melvenex.ischool.request.bean.MessageSendR;
import com.melvenex.ischool.utils.Auth;
import com.melvenex.ischool.utils.Constants;
import com.melvenex.ischool.utils.ImageFactory;
import com.melvenex.ischool.utils.JsonParser;
import com.melvenex.ischool.utils.SystemUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import zp.lib.utils.TimeUtils;
import zp.lib.utils.ToastUtil;

public class MessageSendActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

	@ViewInject(R.id.title_left)
	private ImageButton title_left;// 返回键
	@ViewInject(R.id.title_right)
	private ImageButton title_right;// 发送键
	@ViewInject(R.id.message_send_edit)
	private EditText edit;// 作业内容
	@ViewInject(R.id.message_send_add_pic2)
	private ImageButton addpic2;// 加入图片
	@ViewInject(R.id.message_send_add_voice)
	private ImageButton addvoice;// 加入声音
	@ViewInject(R.id.message_send_annexs)
	private LinearLayout annexs;

	int annexWidth;

	private AlertDialog dialog;

	private RequestQueue queue;

	private RecognizerDialog iatDialog;

	/**
	 * Message being edited, read from the "schoolam" extra; null means a new message. It selects
	 * the modify endpoint, presets checkboxes and time, and supplies infoid.
	 */
	private SchoolAM am;

	private SpeechRecognizer mIat;

	/**
	 * Fills the screen from an edited message, sets up the recognizer and hooks press-and-hold on
	 * the voice button.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_send);
		ViewUtils.inject(this);
		queue = Volley.newRequestQueue(this);
		ToastUtil.init(this);
		am = (SchoolAM) getIntent().getSerializableExtra("schoolam");

		// Existing attachments are already uploaded, so they are added with a server path and id
		// and isUpload true, and go to urlAnnexList.
		if (am != null) {
			edit.setText(am.getText());
			List<Annex> ans = am.getAnnexs();
			int size = ans.size();
			for (int i = 0; i < size; i++) {
				Annex annex = ans.get(i);
				annex.setAnnexid(annex.getAnnexid());
				AnnexHolder annexHolder = addAnnex(null, annex.getPath(),
						annex.getAnnexid(), true);
				urlAnnexList.add(annexHolder);
			}
			// The add tile appears only when 1 to 3 images are shown; at 4 the limit is reached,
			// and at 0 the toolbar picture button is used instead.
			if (urlAnnexList.size() != 0 && urlAnnexList.size() != 4) {
				annexs.addView(getAddView());
			}
		}

		// 初始化语音识别
		iatDialog = new RecognizerDialog(this, mInitListener);
		// Recognition results are appended to the text box by recognizerListener while the voice
		// button is held.
		mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
		mIat.setParameter("language", "zh_cn");
		mIat.setParameter("accent", "mandarin");
		// Each activity instance records audio to its own .pcm file, named by the current
		// milliseconds, in the app's audio cache folder.
		mIat.setParameter("asr_audio_path", SystemUtils
				.getAudioCacheTmp(this)
				+ "/"
				+ System.currentTimeMillis()
				+ ".pcm");
		mIat.setParameter("domain", "iat");

		edit.requestFocus();
		annexWidth = getResources().getDimensionPixelSize(
				R.dimen.message_send_annex_hw);
		addvoice.setOnTouchListener(this);
	}

	/**
	 * Time picker from the send dialog; its visibility is what sendSam reads to choose scheduled
	 * versus immediate sending.
	 */
	TimePicker time;

	/**
	 * Builds one class checkbox whose tag is the class id, which sendSam reads back when building
	 * the class list.
	 */
	private CheckBox getCB(TeacherClass tc) {
		CheckBox cb = new CheckBox(this);
		cb.setButtonDrawable(R.drawable.ic_cb_de_selector);
		cb.setText(SystemUtils.toComplex(tc.getClassgrade(), tc.getClassnumber()));
		cb.setTextColor(getResources().getColor(R.color.white));
		cb.setTextSize(20);
		cb.setTag(tc.getClassid());
		// When editing, a box is checked only if its class id equals one of the message's classes;
		// when not editing, every box starts checked.
		if (am != null) {
			List<AMClass> classes = am.getClasses();
			int size = classes.size();
			for (int i = 0; i < size; i++) {
				if (classes.get(i).getClassid().longValue() == tc.getClassid().longValue()) {
					cb.setChecked(true);
					break;
				} else {
					cb.setChecked(false);
				}
			}
		} else {
			cb.setChecked(true);
		}
		return cb;
	}

	/**
	 * Checkboxes in the order they were added to the dialog, read by sendSam to collect the chosen
	 * classes.
	 */
	private List<CheckBox> cbs = new ArrayList<CheckBox>();

	/**
	 * Validates the text, then shows the send options dialog, building it on first use.
	 */
	private void sendDialog() {
		if (edit.getText().toString() == null
				|| edit.getText().toString().trim().equals("")) {
			ToastUtil.showMessage("作业内容不能为空");
			return;
		}
		if (edit.getText().toString().length() > 1000) {
			ToastUtil.showMessage("作业内容最多只能发1000字");
			return;
		}
		// The dialog is built once and reused, so checkbox states and the time picker keep the
		// user's choices between openings.
		if (dialog == null) {

			cbs.clear();

			View v = getLayoutInflater()
					.inflate(R.layout.view_message_send, null);
			RadioGroup rg = (RadioGroup) v.findViewById(R.id.message_send_type);
			time = (TimePicker) v.findViewById(R.id.message_send_time);
			time.setIs24HourView(true);
			time.setCurrentHour(18);
			time.setCurrentMinute(0);
			v.findViewById(R.id.message_send_cancel).setOnClickListener(this);
			v.findViewById(R.id.message_send_ok).setOnClickListener(this);
			// 添加选中的班级

			TableLayout classTable = (TableLayout) v
					.findViewById(R.id.message_send_class);
			List<TeacherClass> cts = UserDB.getInstance(this).getLoginUser()
					.getTeacherclass();
			// Writes the shared size field rather than a local variable.
			size = cts.size();
			// Lays out two checkboxes per row by consuming a second class and bumping i; with 5
			// classes the rows are (0,1), (2,3), (4). Only the first box in a row gets the 80 px
			// right margin.
			for (int i = 0; i < size; i++) {
				TableRow tr = new TableRow(this);
				TeacherClass ct = cts.get(i);
				CheckBox cb = getCB(ct);
				tr.addView(cb);
				cbs.add(cb);
				TableRow.LayoutParams lp = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT,
						TableRow.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 0, 80, 0);
				cb.setLayoutParams(lp);
				if (i + 1 < size) {
					CheckBox cbb = getCB(cts.get(i + 1));
					tr.addView(cbb);
					cbs.add(cbb);
					i++;
				}
				classTable.addView(tr);
			}

			// The immediate option hides the picker and the scheduled option shows it.
			rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
					case R.id.message_send_type_lk:
						time.setVisibility(View.GONE);
						break;
					case R.id.message_send_type_ds:
						time.setVisibility(View.VISIBLE);
						break;

					default:
						break;
					}
				}
			});

			// Edit mode starts as scheduled with the picker set from the stored send time; if
			// parsing fails the picker keeps its 18:00 default.
			if (am != null) {
				rg.check(R.id.message_send_type_ds);
				String date = am.getSendtime();
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				try {
					Date d = format.parse(date);
					time.setCurrentHour(d.getHours());
					time.setCurrentMinute(d.getMinutes());
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			dialog = new AlertDialog.Builder(this).create();
			dialog.show();
			Window window = dialog.getWindow();
			window.setContentView(v);
		} else {
			dialog.show();
		}
	}

	/**
	 * Runs on the upload worker thread after sendImage succeeds, turning the dialog choices and
	 * attachments into a MessageSendR.
	 */
	private void sendSam() {
		if (time.getVisibility() == View.VISIBLE) {
			int hour = time.getCurrentHour();
			int min = time.getCurrentMinute();
			Date now = new Date();
			// Only hour and minute are compared, because the scheduled date is always today: with
			// the picker at 17:30 and the clock at 18:05, 17 < 18 rejects it.
			if (hour < now.getHours()
					|| (hour == now.getHours() && min < now.getMinutes())) {
				showTip("不能设置现在之前的时间");
				// Closes the progress dialog, because this early return skips sendHttp, whose
				// callbacks would otherwise do it.
				handler.sendEmptyMessage(1);
				return;
			}
		}
		User user = UserDB.getInstance(this).getLoginUser();
		MessageSendR ms = new MessageSendR();
		ms.setUserid(user.getUserid());
		ms.setTelephone(user.getTelephone());
		ms.setInfotype(1);
		ms.setText(edit.getText().toString());
		if (time.getVisibility() == View.VISIBLE) {
			// 定时模式
			String date = TimeUtils
					.getCurrentTimeInString(TimeUtils.DATE_FORMAT_DATE);
			date += String.format(" %02d:%02d:00", time.getCurrentHour(),
					time.getCurrentMinute());
			ms.setSendnow(false);
			ms.setSendtime(date);
		} else {
			ms.setSendnow(true);
		}

		// Checked boxes become ClassR entries; the tag's text is parsed with Integer.parseInt, so
		// an id beyond int range throws NumberFormatException.
		List<TeacherClass> tc = user.getTeacherclass();
		if (tc != null) {
			int size = cbs.size();
			for (int i = 0; i < size; i++) {
				if (cbs.get(i).isChecked()) {
					ms.getClasses().add(
							new ClassR(Integer.parseInt(cbs.get(i).getTag()
									.toString())));
				}
			}
		}
		// Newly uploaded photos come first, then the ones already on the server, each as id plus
		// server path.
		int annexSize = annexList.size();
		int i;
		for (i = 0; i < annexSize; i++) {
			ms.getAnnexs().add(
					new AnnexR(annexList.get(i).annexid, annexList.get(i).path));
		}
		int urlAnnexSize = urlAnnexList.size();
		for (i = 0; i < urlAnnexSize; i++) {
			ms.getAnnexs().add(
					new AnnexR(urlAnnexList.get(i).annexid,
							urlAnnexList.get(i).path));
		}
		// An infoid tells the modify endpoint which message to replace.
		if (am != null) {
			ms.setInfoid(am.getInfoid());
		}

		Gson gson = new Gson();
		Map<String, String> map = new HashMap<String, String>();
		String json = gson.toJson(ms);
		// The server takes the whole payload as JSON in one "request" parameter.
		map.put("request", json);
		sendHttp(map);
	}

	private String tag = "messagesend";

	private void recycle(Bitmap bitmap) {
		if (null != bitmap && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		System.gc();
	}

	/**
	 * Encodes a bitmap as JPEG at quality 100 and returns the bytes; closing a
	 * ByteArrayOutputStream does not discard its buffer.
	 */
	public byte[] getBitmapByte(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		try {
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	/**
	 * Created on the main thread, so worker threads and Volley callbacks can post message 1 here
	 * to dismiss the progress dialog.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Posts the payload, using the add endpoint for a new message and the modify endpoint when
	 * editing.
	 */
	private void sendHttp(Map<String, String> map) {
		String url;
		if (am == null) {
			url = "http://api.school-app.example/1/info/addbyteacher";
		} else {
			url = "http://api.school-app.example/1/info/modifybyteacher";
		}
		LogUtils.e(Auth.encodeToGet(url + "?request="
				+ map.get("request")));
		// The map is signed by Auth.encodeToPost before sending; the response is parsed into a
		// ResponseCode.
		GsonRequest<ResponseCode> request = new GsonRequest<ResponseCode>(url,
				Auth.encodeToPost(map), ResponseCode.class, null,
				new Response.Listener<ResponseCode>() {

					@Override
					public void onResponse(ResponseCode response) {
						handler.sendEmptyMessage(1);
						// On success the success screen opens and this activity finishes; any
						// other code shows the server's error text and keeps the user here.
						if (response.getCode() == Constants.STATE_OK) {
							ToastUtil.showMessage("成功");
							startActivity(new Intent(MessageSendActivity.this,
									MessageSendSuccessActivity.class));
							finish();
						} else {
							ToastUtil.showMessage(response.getError());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("error", "error = " + error);
						handler.sendEmptyMessage(1);
						ToastUtil.showMessage("失败");
					}
				});
		// A 10 second timeout with Volley's default retries and backoff; the tag groups this
		// request in the queue.
		request.setRetryPolicy(new DefaultRetryPolicy(10000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request.setTag(tag));
	}

	/**
	 * Dispatches clicks for the title bar, attachment tiles and the send dialog's buttons.
	 */
	@Override
	@OnClick({ 2131493142, 2131493143, 2131492899, 2131492900 })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			sendDialog();
			break;
		case R.id.annex:
			// 显示大图
			displayFullImage((String) v.getTag());
			break;
		case R.id.message_send_add_pic2:
		case R.id.annex_add:
			// 选择图片
			takePhoto();
			break;
		// The delete button's tag is its holder; a holder with a server path is removed from
		// urlAnnexList, otherwise one with a local uri from annexList.
		case R.id.annex_delete:

			AnnexHolder holder = (AnnexHolder) v.getTag();
			if (holder.path != null) {
				urlAnnexList.remove(holder);
			} else if (holder.uri != null) {
				annexList.remove(holder);
			}
			annexs.removeView(holder.v);
			int annexSize = annexList.size();
			int urlAnnexSize = urlAnnexList.size();
			// Keeps the add tile rule: at 0 images all views are cleared, including the add tile;
			// going from 4 to 3 shows the add tile again.
			if (annexSize + urlAnnexSize == 0) {
				annexs.removeAllViews();
			} else if (annexSize + urlAnnexSize == 3) {
				annexs.addView(getAddView());
			}

			break;
		case R.id.message_send_cancel:
			dialog.dismiss();
			break;
		// Uploads and sending block on the network, so they run on a new thread while a progress
		// dialog shows; the options dialog closes at once.
		case R.id.message_send_ok:
			progressDialog = ProgressDialog.show(this, "温馨提示", "正在传送数据...");
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					if (sendImage()) {
						sendSam();
					} else {
						showTip("图片上传失败");
						handler.sendEmptyMessage(1);
					}
				}
			});
			t.start();
			dialog.dismiss();
			break;
		default:
			break;
		}
	}

	ProgressDialog progressDialog;
	
	/**
	 * Class count written while the send dialog is built.
	 */
	int size = 0;

	/**
	 * Uploads each local photo synchronously, returning false at the first failure and true once
	 * all succeed or when there are none.
	 */
	private boolean sendImage() {
		int annexListSize = annexList.size();
		for (int i = 0; i < annexListSize; i++) {
			String url = annexList.get(i).uri;
			String path = annexList.get(i).path;
			if(url == null){
				break;
			}
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			JsonObject req = new JsonObject();
			req.addProperty("userid", UserDB.getInstance(this)
					.getLoginUser().getUserid());
			req.addProperty("schoolid", UserDB.getInstance(this)
					.getLoginUser().getSchoolid());
			req.addProperty("type", 1);
			if (url == null) {
				req.addProperty("fname", path.substring(path.lastIndexOf('/') + 1));
				break;
			}
			// A resized copy in the temp folder is uploaded, while fname keeps the original file
			// name.
			String tmpUri = getSmallPic(url);
			req.addProperty("fname",
					url.substring(url.lastIndexOf('/') + 1));
			params.addBodyParameter("request", req.toString());
			params.addBodyParameter("auth",
					Auth.encodeToKey(req.toString()));
			params.addBodyParameter("file", new File(getRealPath(tmpUri)));
			try {
				ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.POST,
						"http://api.school-app.example/1/info/upload_annex", params);
				String body = rs.readString();
				Log.d("", "rs : " + body);
				JSONObject json = new JSONObject(body);
				// Stores the server's id and url in the holder so sendSam sends the uploaded copy;
				// photos uploaded before a later failure keep theirs.
				if (json.getInt("code") == Constants.STATE_OK) {
					annexid = json.getLong("annexid");
					String annexPath = json.getString("url");
					annexList.get(i).annexid = annexid;
					annexList.get(i).path = annexPath;
					continue;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached on a non-OK code or any exception, including a bad response body.
			return false;
		}
		return true;
	}
	
	/**
	 * Id of the most recent successful upload.
	 */
	long annexid;

	/**
	 * Holding the voice button records: press starts listening, release stops it.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			LogUtils.e("ActionDown");
			takeVoice();
			break;
		case MotionEvent.ACTION_UP:
			LogUtils.e("ActionUp");
			endVoice();
			break;
		default:
			break;
		}
		// Returning false leaves the event unconsumed, so the button's normal touch handling still
		// runs.
		return false;
	}

	private void takeVoice() {
		mIat.startListening(recognizerListener);
		LogUtils.e("takeVoice-----over");
	}

	private void endVoice() {
		mIat.stopListening();
	}

	/**
	 * Posts the toast to the UI thread, so workers and recognizer callbacks can call it.
	 */
	private void showTip(final String str) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtil.showMessage(str);
			}
		});
	}

	/**
	 * Opens the picker with the current local selection so it can be edited rather than added to.
	 */
	private void takePhoto() {
		Intent intent = new Intent(this, PicSelectActivity.class);
		ArrayList<String> selectedPhoto = new ArrayList<String>();
		int size = annexList.size();
		for (int i = 0; i < size; i++) {
			selectedPhoto.add(annexList.get(i).uri);
		}
		intent.putStringArrayListExtra("selectedPhoto", selectedPhoto);
		// Server images count against the limit of four; with one already uploaded, three can be
		// picked.
		intent.putExtra("maxSize", 4 - urlAnnexList.size());
		startActivityForResult(intent, 0);
	}

	/**
	 * Per tile state: uri is a local file URI, path the server path; a local photo gains path and
	 * annexid after upload.
	 */
	class AnnexHolder {
		View v;
		String uri;
		String path;
		long annexid;
		boolean isUpload;
		ImageView annex;
		ImageButton delete;
		ImageView annexbar;
		View progressView;
		String tmpUri;
	}

	/**
	 * 异步显示图片
	 * 
	 * @param uri
	 *            图片路径
	 * @param image
	 *            显示图片的ImageView
	 * @param default_pic
	 *            默认图片（未使用）
	 */
	private void displayImage(String uri, ImageView image, int default_pic) {
		ImageLoader.getInstance().displayImage(uri, image);
	}

	/**
	 * Inflates the add tile, whose button leads to takePhoto through onClick.
	 */
	private View getAddView() {
		View v = getLayoutInflater().inflate(R.layout.item_sam_annex_add, null);
		v.findViewById(R.id.annex_add).setVisibility(View.VISIBLE);
		v.findViewById(R.id.annex_add).setOnClickListener(this);
		return v;
	}

	/**
	 * Shows the image in a plain dialog, loading it with the same loader as the tiles.
	 */
	private void displayFullImage(String uri) {
		ImageView image = new ImageView(this);
		displayImage(uri, image, R.drawable.ic_launcher);
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(image);
		builder.show();
	}

	/**
	 * Local photos not yet confirmed by the server, and attachments that already exist on it.
	 */
	List<AnnexHolder> annexList = new ArrayList<AnnexHolder>();
	List<AnnexHolder> urlAnnexList = new ArrayList<AnnexHolder>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker reports with result code 3 and a "photo" array that replaces the whole local
		// selection, so the tiles are rebuilt.
		if (requestCode == 0 && resultCode == 3) {
			annexList.clear();
			annexs.removeAllViews();
			Object[] objs = (Object[]) data.getSerializableExtra("photo");
			int allOfImagesSize = urlAnnexList.size() + objs.length;
			// The add tile is added first so that addAnnex, which inserts before the last child,
			// places the new photos ahead of it.
			if (allOfImagesSize != 0 && allOfImagesSize != 4) {
				annexs.addView(getAddView());
			}
			for (int i = 0; i < urlAnnexList.size(); i++) {
				annexs.addView(urlAnnexList.get(i).v, i);
			}
			for (int i = 0; i < objs.length; i++) {
				String photo = (String) objs[i];
				if (photo != null) {
					AnnexHolder holder = addAnnex(photo, null, 0, false);
					annexList.add(holder);
				}
			}
		}
	}

	private String getSmallPic(String uri) {
		String source = getRealPath(uri);
		String dest = new File(SystemUtils.getAvailableSDCard(this))
				.getAbsoluteFile()
				+ File.separator
				+ "/ischool/image/tmp";
		File f = new File(dest);
		if (f.exists() && !f.isDirectory() || !f.exists()) {
			f.mkdirs();
		}
		// The copy is named by the current milliseconds plus the source's extension from its last
		// dot, so the source name must contain a dot.
		dest += File.separator + new Date().getTime()
				+ source.substring(source.lastIndexOf('.'));
		ImageFactory.transImage(source, dest, 1080, 1920, 100);
		return "file://" + dest;
	}

	private String getRealPath(String uri) {
		return uri.replace("file://", "");
	}

	/**
	 * Creates a tile for a local photo (photo set) or a server attachment (url set) and inserts it
	 * into the strip.
	 */
	private AnnexHolder addAnnex(String photo, String url, long annexid,
			boolean isUpload) {
		final AnnexHolder holder = new AnnexHolder();
		holder.v = getLayoutInflater().inflate(R.layout.item_sam_annex, null);
		holder.annex = (ImageView) holder.v.findViewById(R.id.annex);
		holder.progressView = holder.v.findViewById(R.id.annex_progress);
		holder.annexbar = (ImageView) holder.v.findViewById(R.id.annex_bar);
		holder.delete = (ImageButton) holder.v.findViewById(R.id.annex_delete);
		holder.uri = photo;
		holder.path = url;
		holder.annexid = annexid;
		holder.isUpload = isUpload;
		holder.annex.setOnClickListener(this);
		// The image's tag is what displayFullImage opens: the storage base address plus path for
		// server images, the local URI otherwise.
		if (holder.path != null) {
			holder.annex.setTag("http://oss.school-app.example/" + holder.path);
		} else if (holder.uri != null) {
			holder.annex.setTag(holder.uri);
		} else {
			holder.annex.setTag(null);
		}
		holder.delete.setOnClickListener(this);
		holder.delete.setTag(holder);
		// Inserts before the last child, the add tile when it is present; with no children the
		// index is -1, which appends.
		annexs.addView(holder.v, annexs.getChildCount() - 1);
		displayImage(holder.uri == null ? "http://oss.school-app.example/" + url : holder.uri,
				holder.annex, R.drawable.ic_launcher);
		holder.delete.setVisibility(View.VISIBLE);
		return holder;
	}

	/**
	 * On back, asks the server to delete the local attachments; the empty callbacks mean the
	 * result is ignored.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			JsonObject req = new JsonObject();
			req.addProperty("userid", UserDB.getInstance(this)
					.getLoginUser().getUserid());
			int size = annexList.size();
			if (size != 0) {
				JsonArray array = new JsonArray();
				for (int i = 0; i < size; i++) {
					JsonObject an = new JsonObject();
					// Photos picked but never uploaded still carry annexid 0 from addAnnex.
					an.addProperty("annexid", annexList.get(i).annexid);
					array.add(an);
				}
				req.add("annexs", array);
				String url = "http://api.school-app.example/1/info/delete_annex?request="
						+ req.toString();
				LogUtils.e(Auth.encodeToGet(url));
				queue.add(new GsonRequest<ResponseCode>(Auth.encodeToGet(url),
						ResponseCode.class, null,
						new Response.Listener<ResponseCode>() {

							@Override
							public void onResponse(ResponseCode response) {
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
							}
						}));
			}
		}
		// The event still goes to the superclass, so normal back handling follows.
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	@Override
	protected void onDestroy() {
		// Stops the queue's dispatchers so queued requests are no longer processed after the
		// screen closes.
		queue.stop();
		super.onDestroy();
	}

	/**
	 * 初始化监听器。
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			// The voice button is enabled only when the recognizer reports successful setup; other
			// codes leave it unchanged.
			if (code == ErrorCode.SUCCESS) {
				addvoice.setEnabled(true);
			}
		}
	};

	/**
	 * 听写UI监听器
	 */
	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {

		// Appends the parsed text and moves the cursor to the end, so dictation keeps adding to
		// what was typed.
		public void onResult(RecognizerResult results, boolean isLast) {
			String text = JsonParser.parseIatResult(results.getResultString());
			edit.append(text);
			edit.setSelection(edit.length());
		}

		/**
		 * 识别回调错误.
		 */
		public void onError(SpeechError error) {
			ToastUtil.showMessage(error.getPlainDescription(true));

		}

	};

	/**
	 * 听写监听器。
	 */
	private RecognizerListener recognizerListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {
			showTip("开始说话");
		}

		@Override
		public void onError(SpeechError error) {
			showTip(error.getPlainDescription(true));
		}

		@Override
		public void onEndOfSpeech() {
			showTip("结束说话");
		}

		// Each partial result is appended as it arrives; isLast marks the end of one utterance.
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			String text = JsonParser.parseIatResult(results.getResultString());
			edit.append(text);
			edit.setSelection(edit.length());
			if (isLast) {
				showTip("说话结束了");
			}
		}

		// Called repeatedly while speaking, so each volume change shows a new toast.
		@Override
		public void onVolumeChanged(int volume) {
			showTip("当前正在说话，音量大小：" + volume);
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, String msg) {
			showTip("当前事件：" + eventType + " " + arg1 + " " + arg2 + " "
					+ msg);
		}
	};

}
