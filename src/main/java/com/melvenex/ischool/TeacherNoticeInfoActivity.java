/*
 * Shows one notice passed in the intent under the key notice: sender avatar, sender name,
 * formatted send time, text and a row of attached images. onCreate fills the view fields, reads
 * the notice and position extras, and finishes with a toast if no notice came. Otherwise initData
 * fills the views, and initMyself may reload the avatar from another picture field. Picture paths
 * are relative and are joined to a fixed storage host before ImageLoader loads them.
 */
package com.melvenex.ischool;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenex.ischool.beans.AnnexN;
import com.melvenex.ischool.beans.Notice;
import com.melvenex.ischool.view.SchoolActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import zp.lib.utils.ToastUtil;

public class TeacherNoticeInfoActivity extends SchoolActivity {
	
	@ViewInject(R.id.sam_headpic)
	private ImageView headpic;
	@ViewInject(R.id.sam_name)
	private TextView name;
	@ViewInject(R.id.sam_date)
	private TextView date;
	@ViewInject(R.id.sam_txt)
	private TextView txt;
	@ViewInject(R.id.sam_annex)
	private LinearLayout annex;
	@ViewInject(R.id.title_left)
	private ImageButton title_left;
	
	@ViewInject(R.id.saminfo_annex)
	private LinearLayout annexView;
	
	private Notice notice;

	private boolean state = false;
	
	private int position;

	@OnClick(R.id.title_left)
	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		default:
			break;
		}
	}

	private void initData() {
		String dateStr = notice.getSendtime();
		// Send times are read as two-digit year, month, day, hour and minute and reshown as month
		// and day with Chinese unit characters plus the time; text that does not parse is shown as
		// received.
		SimpleDateFormat sdfm = new SimpleDateFormat("yy-MM-dd HH:mm");
		Date dateGet = null;
		try {
			dateGet = sdfm.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar calendar = Calendar.getInstance();
		if (dateGet != null) {
			calendar.setTime(dateGet);
		}
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");

		date.setText(dateGet == null ? dateStr : sdf.format(dateGet));

		// 加载头像
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.samlist_headpic_normal)
				.showImageForEmptyUri(R.drawable.samlist_headpic_error)
				.cacheOnDisk(true).build();
		ImageLoader.getInstance().displayImage(
				"http://oss.school-app.example/" + notice.getHeadpic(), headpic, options);
		
		name.setText(notice.getSendname());

		txt.setText(notice.getInfocontent());
		
		// Clearing first leaves the container holding only this notice's attachments.
		annex.removeAllViews();

		List<AnnexN> ann = notice.getAnnexs();
		
		// With no attachments, the whole annex section is hidden and initData ends here.
		if (ann == null || ann.size() == 0) {
			annexView.setVisibility(View.GONE);
			return;
		}
			
		annexView.setVisibility(View.VISIBLE);
		
		int size = ann.size();
		for (int i=0; i < size; ++i ) {
			ImageView iv = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			// Every image except the last gets a 10 px right margin, so three attachments give two
			// gaps.
			if (i != size -1 ) {
				lp.setMargins(0, 0, 10, 0);
			}
			iv.setLayoutParams(lp);
			// Bounds adjustment lets the max sizes keep the aspect ratio, capping each image at
			// 163 px wide and 400 px tall.
			iv.setAdjustViewBounds(true);  
			iv.setMaxHeight(400);
			iv.setMaxWidth(163);
			annex.addView(iv);
			ImageLoader.getInstance().displayImage("http://oss.school-app.example/" + ann.get(i).getPath(), iv, options);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_info);
		ViewUtils.inject(this);
		notice = (Notice) getIntent().getSerializableExtra("notice");
		// position defaults to -1 when the extra is absent.
		position = getIntent().getIntExtra("position", -1);
		if (notice == null) {
			ToastUtil.showMessage("找不到信息");
			finish();
			return;
		}
		// initMyself runs after initData, so its avatar load replaces the head picture set there
		// whenever any picture field is non-empty.
		initData();
		initMyself();
	}
	

	private void initMyself() {

		String url = null;
		
		// Picks the first non-empty field among middle, large, huge and headpic; if all are empty,
		// the avatar from initData stays. This load uses ImageLoader's default options rather than
		// the placeholders.
		if (!TextUtils.isEmpty(notice.getMiddle())) {
			url = notice.getMiddle();
		} else if (!TextUtils.isEmpty(notice.getLarge())) {
			url = notice.getLarge();
		} else if (!TextUtils.isEmpty(notice.getHuge())) {
			url = notice.getHuge();
		} else if (!TextUtils.isEmpty(notice.getHeadpic())) {
			url = notice.getHeadpic();
		}
		if (url != null)
			ImageLoader.getInstance().displayImage("http://oss.school-app.example/" + url, headpic);
		name.setText(notice.getSendname());
	}
}
