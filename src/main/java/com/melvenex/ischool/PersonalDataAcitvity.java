/*
 * Shows and edits the logged-in user's profile: name, phone, sex, birth date, home address, email,
 * head picture and a separate mailing address. onCreate loads the user from UserDB, fetches the
 * mailing address over Volley and fills the other views through refresh, which reads UserDetailDB.
 * Each edit is made in a dialog here or in a child activity whose result comes back through
 * onActivityResult; it writes the new value into its view and then calls upload, which posts every
 * displayed field at once and calls refresh again on response. The head picture takes its own
 * path: picker result, scaled copy via getSmallPic, multipart upload in uploadHeadPic. The mailing
 * address is saved separately by setaddress.
 */
package com.melvenex.ischool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonObject;
import com.melvenex.ischool.activity.PicSelectActivity;
import com.melvenex.ischool.beans.DetailInfo;
import com.melvenex.ischool.beans.ResponseCode;
import com.melvenex.ischool.beans.User;
import com.melvenex.ischool.beans.custom.Address;
import com.melvenex.ischool.cache.ImageCache;
import com.melvenex.ischool.db.UserDB;
import com.melvenex.ischool.db.UserDetailDB;
import com.melvenex.ischool.gallery.RotateImageViewAware;
import com.melvenex.ischool.http.GsonRequest;
import com.melvenex.ischool.utils.Auth;
import com.melvenex.ischool.utils.Constants;
import com.melvenex.ischool.utils.ImageFactory;
import com.melvenex.ischool.utils.SystemUtils;
import com.melvenex.ischool.view.ShowLoading;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zp.lib.utils.ToastUtil;

/**
 * Activity that owns the profile views; the annotation silences the lint warning for the anonymous
 * Handler subclass held in dateHandler.
 */
@SuppressLint("HandlerLeak")
public class PersonalDataAcitvity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.personal_data_head)
	private RelativeLayout personal_data_head;

	@ViewInject(R.id.title_left)
	private ImageView title_left;

	@ViewInject(R.id.personal_data_master_name_text)
	private TextView personal_data_master_name_text;
	
	@ViewInject(R.id.personal_data_master_sex_text)
	private TextView personal_data_master_sex_text;
	
	@ViewInject(R.id.personal_data_parent_phone_text)
	private TextView personal_data_parent_phone_text;

	@ViewInject(R.id.personal_data_birth_date_text)
	private TextView personal_data_birth_date_text;

	@ViewInject(R.id.personal_data_family_address_text)
	private TextView personal_data_family_address_text;
	
	@ViewInject(R.id.personal_data_email_text)
	private TextView personal_data_email_text;
	
	@ViewInject(R.id.personal_data_head_img)
	private ImageView personal_data_head_img;

	/**
	 * The four delivery_address views show the mailing address; getAddress fills them from the
	 * server, and onActivityResult fills them from the mailing-address editor.
	 */
	@ViewInject(R.id.delivery_address_address)
	private TextView address_address;
	
	@ViewInject(R.id.delivery_address_postcode)
	private TextView address_postcode;
	
	@ViewInject(R.id.delivery_address_name)
	private TextView address_name;
	
	@ViewInject(R.id.delivery_address_tel)
	private TextView address_tel;
	
	// 日期对话框的id
	private static final int DATE_DIALOG_ID = 1;
	/**
	 * Message code that dateHandler turns into showing the date dialog.
	 */
	private static final int SHOW_DATEPICK = 0;

	/**
	 * Date the picker opens on, with Calendar's zero-based month; onCreate sets today,
	 * onPrepareDialog replaces it with the displayed birth date when that parses, and a confirmed
	 * pick stores the chosen date.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Mailing-address values that setaddress posts; onCreate seeds them from the views, and result
	 * code 3 from the editor replaces them.
	 */
	private String tel;
	private String name;
	private String address;
	
	private String code;
	/**
	 * Passed to the photo picker as its selectedPhoto extra.
	 */
	private ArrayList<String> selectedPhoto = new ArrayList<String>();

	/**
	 * Labels for male, female and other; index i pairs with server sex value i + 1.
	 */
	private String[] sexs = { "男", "女", "其他" };

	private User user;

	/**
	 * Last picked photo URI, set in onActivityResult and shown in the head view after a successful
	 * upload.
	 */
	String photo;
	RequestQueue queue;
	/**
	 * Zero-based index into sexs; refresh sets it to the server value minus one and upload sends
	 * it plus one, so server value 2 shows sexs[1] and is posted back as 2.
	 */
	int sex;

	// 设置日期对话框的Handler
	private Handler dateHandler = new Handler() {
		  
        @Override  
        public void handleMessage(Message msg) {  
             // The click handler sends this message on the main thread, so the dialog is shown on
             // a later turn of the main looper rather than inside the click callback.
             switch (msg.what) {
             case SHOW_DATEPICK:  
                   
                  showDialog(DATE_DIALOG_ID);  
                  break;  
             default:  
                  break;  
             }  
        }  
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personal_data);
		// Injection must run after setContentView, because it binds the ViewInject fields and
		// OnClick handlers to views in the inflated layout.
		ViewUtils.inject(this);
		queue = Volley.newRequestQueue(this);
		// Every request below reads the user's telephone and userid, so this must run before
		// getAddress and refresh.
		user = UserDB.getInstance(this).getLoginUser();

		getAddress();
		
		// These read the views as they are at this moment; the request queued by getAddress fills
		// the views only when its response arrives and does not update these fields.
		tel = address_tel.getText().toString();
		name = address_name.getText().toString();
		address = address_address.getText().toString();
		code=address_postcode.getText().toString();
		refresh();
		// Default date for the picker until onPrepareDialog finds a birth date it can parse.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * Fetches the mailing address, sending userid and telephone as JSON in the URL query, signed
	 * via Auth.encodeToGet. Only a STATE_OK reply fills the four address views; any other code
	 * leaves them as they are, and a network error shows a toast.
	 */
	private void getAddress() {
		JsonObject object = new JsonObject();
		object.addProperty("userid", user.getUserid());
		object.addProperty("telephone", user.getTelephone());
		String url = "http://api.campus.example/1/user/getpost?request="
				+ object.toString();
		queue.add(new GsonRequest<Address>(Auth.encodeToGet(url), Address.class,
				null, new Response.Listener<Address>() {
					@Override
					public void onResponse(Address response) {
						if(response.getCode()==Constants.STATE_OK)
						{
							address_tel.setText(response.getTel());
							address_postcode.setText(response.getPostcode());
							address_name.setText(response.getName());
							address_address.setText(response.getAddress());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showMessage(R.string.sam_list_head_error);
					}
				})).setTag("TeacherNoticeListActivity");
	}

	private boolean isSet=true;
	
	// 在某个Activity里第一次调用showDialog(int id)的时候会调用
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			// The date listener is null because onClick is overridden to read the picker directly,
			// after letting super.onClick run first.
			return new DatePickerDialog(this, null, mYear, mMonth, mDay){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					super.onClick(dialog, which);
					// Only the positive button saves; the other buttons return with the fields
					// unchanged.
					if (which != DialogInterface.BUTTON_POSITIVE) {
						return;
					}
					Calendar c = Calendar.getInstance();
					int dyear = getDatePicker().getYear();
					int dmonth = getDatePicker().getMonth();
					int dday = getDatePicker().getDayOfMonth();
					// Rejects the current year and any later one: with the clock in year Y, a pick
					// in Y fails and Y - 1 passes; month and day are not checked.
					if (dyear > (c.get(Calendar.YEAR) - 1)) {
						ToastUtil.showMessage("请设置正确的出生日期");
						return;
					}
					mYear = dyear;
					mMonth = dmonth;
					mDay = dday;
					// Reuses c, now set to the picked date, to format it as yyyy-MM-dd in the view
					// before upload posts it with the other fields.
					c.set(mYear, mMonth, mDay);
					personal_data_birth_date_text.setText(new SimpleDateFormat(
							"yyyy-MM-dd").format(c.getTime()));
					isSet=true;
					upload();
				}
			};
		default:
			return null;
		}
	}

	// 用当前显示的出生日期更新对话框中的日期
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			isSet=false;
			// Parses the displayed birth date; text ending in -03-09 gives mMonth 2 and mDay 9,
			// since Calendar months are zero-based, while empty or malformed text keeps the
			// previous mYear, mMonth and mDay.
			String date = this.personal_data_birth_date_text.getText().toString().trim();  
		    Date d = null;  
		    try {  
		             d = new SimpleDateFormat("yyyy-MM-dd").parse(date);  
		    } catch (ParseException e) {  
		             e.printStackTrace();  
		    }  
		    if (d != null) {  
		             Calendar calendar = Calendar.getInstance();  
		             calendar.setTime(d);  
		             mYear = calendar.get(Calendar.YEAR);  
		             mMonth = calendar.get(Calendar.MONTH);  
		             mDay = calendar.get(Calendar.DAY_OF_MONTH);  
		    }  
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

	/**
	 * Phone and name come straight from the local user; the other fields are filled when
	 * UserDetailDB calls back with a DetailInfo.
	 */
	private void refresh() {
		personal_data_parent_phone_text.setText(user.getTelephone());
		personal_data_master_name_text.setText(user.getUsername());

		UserDetailDB.getInstance(this).refreshMyInfo(new UserDetailDB.RefreshListener() {
			
			@Override
			public void callBack(DetailInfo detail) {
				personal_data_birth_date_text
				.setText(detail.getBirthday());
				// Server sex is one-based, so 1 selects sexs[0]; a value outside 1 to 3 throws
				// ArrayIndexOutOfBoundsException here.
				sex = detail.getSex() - 1;
				personal_data_master_sex_text.setText(sexs[sex]);
				personal_data_family_address_text.setText(detail.getAddress());
				personal_data_email_text.setText(detail.getEmail());
				ImageCache.displaySmallHeadPic(personal_data_head_img,
						PersonalDataAcitvity.this);
			}
		});
		
		
	}

	/**
	 * Handles clicks bound by the OnClick annotation. Back finishes the activity; head opens the
	 * picker for one photo with request 0; sex uses an in-place dialog; birth date goes through
	 * dateHandler; family address and email open PersonalDataSelectActivity with code 2 or 3; and
	 * the mailing address opens its editor. The last three share request 1 and onActivityResult
	 * tells them apart by result code.
	 */
	@Override
	@OnClick({ R.id.title_left, R.id.personal_data_head,
			R.id.personal_data_master_sex, R.id.personal_data_birth_date,
			R.id.personal_data_family_address, R.id.personal_data_email,
			R.id.delivery_address })
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.personal_data_head:
			// 头像
			intent = new Intent(this, PicSelectActivity.class);
			intent.putStringArrayListExtra("selectedPhoto", selectedPhoto);
			intent.putExtra("maxSize", 1);
			startActivityForResult(intent, 0);
			break;
		case R.id.personal_data_master_sex:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle("请选择性别");
			// 设置一个单选的列表选择项
			builder.setSingleChoiceItems(sexs, sex,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							sex = which;
						}
					});
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							personal_data_master_sex_text.setText(sexs[sex]);
							upload();
						}
					});
			builder.show();
			break;
		case R.id.personal_data_birth_date:
			Message msg = new Message();  
            msg.what = SHOW_DATEPICK;  
            dateHandler.sendMessage(msg);
			break;
		case R.id.personal_data_family_address:
			intent = new Intent(this, PersonalDataSelectActivity.class);
			intent.putExtra("address", personal_data_family_address_text.getText());
			intent.putExtra("code", "2");
			startActivityForResult(intent, 1);
			break;
		case R.id.personal_data_email:
			intent = new Intent(this, PersonalDataSelectActivity.class);
			intent.putExtra("email", personal_data_email_text.getText());
			intent.putExtra("code", "3");
			startActivityForResult(intent, 1);
			break;
		case R.id.delivery_address:
			intent = new Intent(this, MailingAddressActivity.class);
			startActivityForResult(intent, 1);
			break;
		}
	}

	/**
	 * Uploads a scaled copy of the picked image as a multipart POST, together with the request
	 * JSON and its Auth.encodeToKey signature. Both callbacks dismiss the loading indicator that
	 * onActivityResult shows before calling here. On STATE_OK it shows the original photo URI in
	 * the head view and refreshes UserDetailDB; any other code, or a body that does not parse,
	 * shows a failure toast.
	 */
	private void uploadHeadPic(String path) {
		String smallPic = getSmallPic(path);
		JsonObject req = new JsonObject();
		req.addProperty("telephone", user.getTelephone());
		req.addProperty("userid", user.getUserid());

		RequestParams params = new RequestParams();
		params.addBodyParameter("request", req.toString());
		params.addBodyParameter("auth", Auth.encodeToKey(req.toString()));
		params.addBodyParameter("file", new File(smallPic));

		HttpUtils http = new HttpUtils();
		// 图片上传
		http.send(HttpRequest.HttpMethod.POST, "http://api.campus.example/1/user/modifyheadpic", params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtils.e("result---" + result);
						try {
							JSONObject response = new JSONObject(result);
							if (response.getInt("code") == Constants.STATE_OK) {
								ToastUtil.showMessage("头像修改成功");
								displayImage(
										photo,
										new RotateImageViewAware(
												personal_data_head_img,
												getRealPath(photo)),
										R.drawable.ic_launcher);
								UserDetailDB.getInstance(getBaseContext()).refreshMyInfo();
							} else {
								ToastUtil.showMessage("头像修改失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showMessage("头像修改失败");
						}
						ShowLoading.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						ToastUtil.showMessage("网络错误");
						ShowLoading.dismiss();
					}
				});
	}

	/**
	 * Writes a scaled copy of the image under ischool/image/tmp on the available SD card, or in
	 * the app cache directory when no card path is returned, and returns the copy's path. The file
	 * name is the current time in milliseconds plus the source extension, so /a/b.jpg becomes
	 * <millis>.jpg; a source with no dot makes substring(-1) throw
	 * StringIndexOutOfBoundsException.
	 */
	private String getSmallPic(String uri) {
		String source = getRealPath(uri);
		String sd = SystemUtils.getAvailableSDCard(this);
		String dest = new File(sd != null ? sd : StorageUtils.getCacheDirectory(this).toString())
				.getAbsoluteFile()
				+ File.separator + "/ischool/image/tmp";
		File f = new File(dest);
		if ((f.exists() && !f.isDirectory()) || !f.exists()) {
			f.mkdirs();
		}

		dest += File.separator + new Date().getTime()
				+ source.substring(source.lastIndexOf('.'));
		ImageFactory.transImage(source, dest, 1080, 1920, 100);
		return dest;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == 3 && !data.equals(null)) {
			Serializable serializable = data.getSerializableExtra("photo");
			// The picker returns an Object array of URI strings; the loop keeps the last one,
			// which with maxSize 1 is the only one.
			Object[] objs = (Object[]) serializable;
			for (int i = 0; i < objs.length; i++) {
				photo = (String) objs[i];
			}
			ShowLoading.show(this);
			uploadHeadPic(photo);
		}

		if (requestCode == 4 && data != null) {
			Bitmap head = data.getExtras().getParcelable("data");
			personal_data_head_img.setImageBitmap(head);
		}
		// 返回键取消时resultCode同为0，但没有返回数据
		if (requestCode == 1 && resultCode == RESULT_CANCELED && data != null) {
			String birth_date = data.getStringExtra("birthdate");
			personal_data_birth_date_text.setText(birth_date);
			upload();
		}
		if (requestCode == 1 && resultCode == 1) {
			String familyaddress = data.getStringExtra("familyaddress");
			personal_data_family_address_text.setText(familyaddress);
			upload();
		}
		if (requestCode == 1 && resultCode == 2) {
			String email = data.getStringExtra("email");
			personal_data_email_text.setText(email);
			upload();
		}
		if (requestCode == 1 && resultCode == 3) {
			// The mailing address goes to its own endpoint through setaddress rather than through
			// upload.
			name=data.getStringExtra("name");
			code=data.getStringExtra("code");
			tel=data.getStringExtra("phone");
			address=data.getStringExtra("address");
			address_tel.setText(tel);
			address_postcode.setText(code);
			address_name.setText(name);
			address_address.setText(address);
			
			setaddress();

		}
	}

	/**
	 * Posts the four mailing-address fields with the user's telephone and userid, as one JSON
	 * string under the request key signed by Auth.encodeToPost; the response is only printed, and
	 * a network error shows a toast.
	 */
	private void setaddress() {
		String setaddress_url = "http://api.campus.example/1/user/setpost";
		Map<String, String> request = new HashMap<String, String>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("telephone", user.getTelephone());
		map.put("userid", user.getUserid());
		map.put("name", name);
		map.put("address", address);
		map.put("postcode", code);
		map.put("tel", tel);
		request.put("request", new JSONObject(map).toString());
		LogUtils.e("http://api.campus.example/1/user/setpost?request="
				+ new JSONObject(map).toString());
		queue.add(new GsonRequest<ResponseCode>(setaddress_url,
				Auth.encodeToPost(request), ResponseCode.class, null,
				new Response.Listener<ResponseCode>() {

					@Override
					public void onResponse(ResponseCode response) {
						System.out.println(response.toString()+"response:::::");
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showMessage(R.string.sam_list_head_error);
					}
				}));
	}

	/**
	 * Posts every profile field as currently displayed, not only the one just edited, so each view
	 * must already hold its new value before this runs; sex is sent one-based. The response
	 * triggers refresh, which reloads the views from UserDetailDB.
	 */
	private void upload() {
		String info_url = "http://api.campus.example/1/user/modifyinfo";
		Map<String, String> request = new HashMap<String, String>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("telephone", user.getTelephone());
		map.put("userid", user.getUserid());
		map.put("birthday", personal_data_birth_date_text.getText().toString());
		map.put("address", personal_data_family_address_text.getText()
				.toString());
		map.put("email", personal_data_email_text.getText().toString());
		map.put("sex", sex + 1);
		request.put("request", new JSONObject(map).toString());
		System.out.println("http://api.campus.example/1/user/modifyinfo" + request);
		queue.add(new GsonRequest<ResponseCode>(info_url,
				Auth.encodeToPost(request), ResponseCode.class, null,
				new Response.Listener<ResponseCode>() {

					@Override
					public void onResponse(ResponseCode response) {
						System.out.println(response.toString()+"response:::::");
						refresh();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showMessage(R.string.sam_list_head_error);
					}
				}));

	}

	/**
	 * Encodes the bitmap as JPEG at quality 100 and returns the bytes; closing a
	 * ByteArrayOutputStream has no effect, so toByteArray after close still returns the data.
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
	 * Shows default_pic while loading, for an empty URI and on failure; caches in memory and on
	 * disk, and decodes as RGB_565, which uses two bytes per pixel instead of four.
	 */
	private void displayImage(String uri, ImageAware imageAware,
			int default_pic) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(default_pic)
				.showImageForEmptyUri(default_pic).showImageOnFail(default_pic)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).build();

		ImageLoader.getInstance().displayImage(uri, imageAware, options);
	}

	private String getRealPath(String uri) {
		return uri.replace("file://", "");
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Page start here pairs with page end in onPause, so MobclickAgent counts time on this
		// screen under the class's simple name.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the queue halts its dispatchers, so responses still pending after the activity
		// is destroyed are not delivered to its views.
		queue.stop();
	}
}
