/*
 * Order form for exchanging points for one good, whose details arrive as intent extras. On start
 * it requests the user's point balance (getinfo) and saved postal address (getAddress), and the
 * two responses fill total_integral and the address fields whenever they arrive. The add and
 * decline buttons change the quantity num and recompute the displayed point total. Submitting
 * checks the quantity and, once the balance is known, whether the points suffice, then posts an
 * exchange. A 200 reply opens ExchangeSuccessActivity with the returned code. The type extra ("1",
 * "2" or "3") chooses which input sections show and which phone field is sent.
 */
package com.melvenex.ischool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonObject;
import com.melvenex.ischool.beans.DetailInfo;
import com.melvenex.ischool.beans.ResponseCode;
import com.melvenex.ischool.beans.User;
import com.melvenex.ischool.beans.custom.Address;
import com.melvenex.ischool.db.UserDB;
import com.melvenex.ischool.http.GsonRequest;
import com.melvenex.ischool.utils.Auth;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import zp.lib.utils.ToastUtil;

public class OrderDetailsActivity extends Activity{
	private RequestQueue queue;
	private User user;
	/**
	 * Quantity in the order; it starts at 1 and the decline button keeps it at 1 or more.
	 */
	int num = 1;
	int stock = 1;
	private String type,pic,need_integrals,names,prices;
	/**
	 * float_integrals is the point cost of one item, parsed from the "integral" extra;
	 * float_integral is that cost times num.
	 */
	private Float float_integral,float_integrals;
	private long goodid;
	private String activity_name="OrderDetailsActivity";
	/**
	 * Stays null until getinfo gets a 200 reply; while null, submit skips the balance check.
	 */
	private Float total_integral;
	
	@ViewInject(R.id.order_details_integral) private TextView text_integral;
	@ViewInject(R.id.order_details_real) private LinearLayout layout_real;
	@ViewInject(R.id.history_child_phone) private LinearLayout layout_phone;
	@ViewInject(R.id.num_edit) private EditText num_edit;
	@ViewInject(R.id.order_details_name) private TextView name;
	@ViewInject(R.id.order_details_price) private TextView price;
	@ViewInject(R.id.order_details_recharge_phone) private EditText phone;
	@ViewInject(R.id.order_details_postname) private EditText postname;
	@ViewInject(R.id.order_details_postphone) private EditText postphone;
	@ViewInject(R.id.order_details_postcode) private EditText postcode;
	@ViewInject(R.id.order_details_postaddress) private EditText postaddress;
	@ViewInject(R.id.decline) private Button decline;
	@ViewInject(R.id.add) private Button add;
	@ViewInject(R.id.order_details_img) private ImageView img;
	@ViewInject(R.id.title_left) private ImageButton title_left;
	@ViewInject(R.id.order_details_but) private Button postbut;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details);
		ViewUtils.inject(this);
		ToastUtil.init(this);
		queue = Volley.newRequestQueue(this);
		user = UserDB.getInstance(this).getLoginUser();
		// Only the user is needed for getinfo, so it is sent before the extras are read.
		getinfo();
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		need_integrals = intent.getStringExtra("integral");
		names = intent.getStringExtra("name");
		prices = intent.getStringExtra("price");
		pic = intent.getStringExtra("img");
		// The field's current value is the default, so a missing extra leaves goodid at 0 and
		// stock at 1.
		goodid = intent.getLongExtra("goodid", goodid);
		stock = intent.getIntExtra("stock", stock);
		// Type "2" swaps the address section for the phone section, and "3" hides both. Any other
		// value, such as "1", keeps the layout's own visibility.
		if(type.equals("2")){
			layout_real.setVisibility(View.GONE);
			layout_phone.setVisibility(View.VISIBLE);
		}
		if(type.equals("3")){
			layout_real.setVisibility(View.GONE);
			layout_phone.setVisibility(View.GONE);
		}
		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		           .showImageOnLoading(R.drawable.samlist_headpic_normal)   // 设置图片下载期间显示的图片
		           .showImageForEmptyUri(R.drawable.samlist_headpic_error) // 设置图片Uri为空或是错误的时候显示的图片
		           .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		           .build();
		// The "img" extra is a path appended to the fixed image host.
		ImageLoader.getInstance().displayImage("http://oss.campus-app.example/"+pic,img,options);
		text_integral.setText(need_integrals+"积分");
		name.setText(names);
		price.setText(prices);
		phone.setText(user.getTelephone());	
		getAddress();
		// The "integral" extra must be a numeric string. Because num is 1 here, float_integral
		// starts equal to the single-item cost.
		float_integrals = Float.valueOf(need_integrals);
		float_integral = float_integrals*num;
	}
	private void getAddress(){
		JsonObject object = new JsonObject();
		object.addProperty("userid", user.getUserid());
		object.addProperty("telephone", user.getTelephone());
		String url = "http://api.campus-app.example/1/user/getpost?request="+object.toString();
		queue.add(new GsonRequest<Address>(Auth.encodeToGet(url), Address.class, null, new Response.Listener<Address>() {
			@Override
			public void onResponse(Address response) {
				// Only a 200 reply fills the form; other codes and network errors leave the fields
				// as they are.
				if(response.getCode()==200){
					postphone.setText(response.getTel());
							postcode.setText(response.getPostcode());
							postname.setText(response.getName());
							postaddress.setText(response.getAddress());
				}
				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}));
		
	}
	// strips trailing zeros and a trailing decimal point from the score text
	private String replace(float score) {
		// Example: 150.0f becomes "150.0", the first pattern drops the trailing zero to give
		// "150.", and the second drops the dot to give "150"; 12.5f stays "12.5".
		return String.valueOf(score).replaceAll("0+?$", "").replaceAll("[.]$",
				"");
	}
	@OnClick ({R.id.title_left,R.id.add,R.id.decline,R.id.order_details_but})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.title_left:
			finish();
		break;
		case R.id.add:
				// If the field holds a typed number different from num, the new quantity is that
				// number plus one and num is synced from the field; otherwise num itself is
				// incremented. Example: num 2 with 5 typed gives 6.
				if(num > 0){
						if(num_edit.getText().length() != 0 && num!=Integer.valueOf(num_edit.getText().toString())){
							int s = Integer.valueOf(num_edit.getText().toString())+1;
							num_edit.setText(String.valueOf(s));
							num = Integer.valueOf(num_edit.getText().toString());
						}else{
							num ++;
							num_edit.setText(num+"");
						}
						decline.setEnabled(true);
					}
				// Example: a cost of 150 with num 6 shows "900.0积分", because a Float concatenates
				// with its decimal part.
				float_integral = float_integrals*num;
				text_integral.setText(float_integral+"积分");
				break;
			case R.id.decline:
				// Uses the same sync rule as add but subtracts one. The button is disabled once
				// num drops below 2, so the quantity cannot go under 1 this way.
				if(num>1){
					if(num_edit.getText().length() != 0 && num!=Integer.valueOf(num_edit.getText().toString())){
						int s = Integer.valueOf(num_edit.getText().toString())-1;
						num_edit.setText(String.valueOf(s));
						num = Integer.valueOf(num_edit.getText().toString());
					}else{
						num --;
						num_edit.setText(num+"");
					}
					add.setEnabled(true);
				}
				if(num<2){
					decline.setEnabled(false);
				}else {
					decline.setEnabled(true);
				}
				float_integral = float_integrals*num;
				text_integral.setText(float_integral+"积分");
				break;
			case R.id.order_details_but:
				// Despite its name, this holds the quantity typed in num_edit, and an empty field
				// counts as 0; its int value is sent as amount.
				Float integrals = num_edit.getText().length() == 0 ? 0f : Float.valueOf(num_edit.getText().toString());
				String url = "http://api.campus-app.example/1/user/exchange";
				JsonObject json = new JsonObject();
				json.addProperty("telephone", user.getTelephone());
				json.addProperty("userid", user.getUserid());
				json.addProperty("amount", integrals.intValue());
				json.addProperty("goodid", goodid);
				// Type "1" sends the postal phone field as postphone, while types "2" and "3" send
				// the recharge phone field; the other three fields are sent the same way for all
				// types.
				if(type.equals("1")){
					json.addProperty("postname", postname.getText().toString());
					json.addProperty("postphone", postphone.getText().toString());
					json.addProperty("postaddress", postaddress.getText().toString());
					json.addProperty("postcode", postcode.getText().toString());
				}
				if(type.equals("2")){
					json.addProperty("postname", postname.getText().toString());
					json.addProperty("postphone", phone.getText().toString());
					json.addProperty("postaddress", postaddress.getText().toString());
					json.addProperty("postcode", postcode.getText().toString());
				}
				if(type.equals("3")){
					json.addProperty("postname", postname.getText().toString());
					json.addProperty("postphone", phone.getText().toString());
					json.addProperty("postaddress", postaddress.getText().toString());
					json.addProperty("postcode", postcode.getText().toString());
				}
				
				String request = null;
				Map<String, String> m = new HashMap<String, String>();
				m.put("request", json.toString());
				request = "?request=" + json.toString();
				LogUtils.e("Request:" + "http://api.campus-app.example/1/user/exchange"+Auth.encodeToPost(m));
				// The order is: a non-zero quantity, then the balance when it is known, then a
				// literal "0" entry. Example: 3 items at 150 points is 450, which is more than a
				// balance of 400, so the message shows "400" via replace.
				if(integrals>0){
					if(total_integral != null && Float.valueOf(Float.valueOf(num_edit.getText().toString())*float_integrals) > total_integral){
						ToastUtil.showMessage("您的积分不足！您的积分为："+(replace(total_integral)));
					}else if(num_edit.getText().toString().equals("0")){
						ToastUtil.showMessage("请选择数量！");
					}else{
						queue.add(new GsonRequest<Visualcode>(url,Auth.encodeToPost(m), Visualcode.class,
								null, new Response.Listener<Visualcode>() {
	
									public void onResponse(Visualcode response) {
										// On 200 the success screen gets the good's name, the
										// returned visual code and the quantity text, and this
										// screen closes.
										if (response.getCode() == 200) {
											Intent intent = new Intent(OrderDetailsActivity.this,ExchangeSuccessActivity.class);
											intent.putExtra("name", names);
											intent.putExtra("visualcode",response.getVisualcode());
											intent.putExtra("num", num_edit.getText().toString());
											startActivity(intent);
											finish();
										} else {
											ToastUtil.showMessage("兑换失败:"
													+ response.getError());
										}
									}
								}, new Response.ErrorListener() {
	
									public void onErrorResponse(VolleyError error) {
									}
		
								}));
					}
				}else{
					ToastUtil.showMessage("数量不能为空！");
				}
			break;
		}
	}
	private void getinfo(){
		JsonObject map = new JsonObject();
		map.addProperty("telephone", user.getTelephone());
		map.addProperty("userid", user.getUserid());
		// Only a 200 reply stores the balance, so a failure leaves total_integral null.
		queue.add(new GsonRequest<DetailInfo>(
				Auth.encodeToGet(Auth.encodeToGet("http://api.campus-app.example/1/user/getinfo?request="+map.toString())),
				DetailInfo.class, null,
				new Response.Listener<DetailInfo>() {

					@Override
					public void onResponse(DetailInfo response) {
						if(response.getCode() == 200){
							total_integral=response.getIntegral();
						}
						
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						
					}
				}));
	}
	/**
	 * Response type for the exchange call; it adds the visualcode string to the fields of
	 * ResponseCode.
	 */
	class Visualcode extends ResponseCode {
		private String visualcode;

		public String getVisualcode() {
			return visualcode;
		}

		public void setVisualcode(String visualcode) {
			this.visualcode = visualcode;
		}

	}
	@Override
	protected void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(activity_name);
	}
	@Override
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(activity_name);
		
	}
	@Override
	protected void onDestroy(){
		// The queue created in onCreate is stopped when the screen is destroyed.
		queue.stop();
		super.onDestroy();
	}
}
