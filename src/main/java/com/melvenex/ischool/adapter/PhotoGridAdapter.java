/*
 * Feeds a photo picking grid whose first cell is a camera button and whose other cells are square
 * thumbnails with a check box each. Grid position p shows list entry p - 1, and that index is
 * stored as the tag of the thumbnail and check box so the shared click listeners can find the
 * photo. Checking and unchecking edit the caller's selectedPhoto list of file paths and keep the
 * confirm button's label, look and clickability in step with its size. The context must be a
 * PicSelectActivity, since the camera and preview paths cast to it and report back through its
 * activity results.
 */
package com.melvenex.ischool.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.melvenex.ischool.ImagePagerActivity;
import com.melvenex.ischool.R;
import com.melvenex.ischool.activity.PicSelectActivity;
import com.melvenex.ischool.gallery.PhotoInfo;
import com.melvenex.ischool.gallery.RotateImageViewAware;
import com.melvenex.ischool.gallery.ThumbnailsUtil;
import com.melvenex.ischool.utils.SystemUtils;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import zp.lib.utils.TimeUtils;
import zp.lib.utils.ToastUtil;

public class PhotoGridAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<PhotoInfo> list;
	private Context context;
	/**
	 * Paths of the chosen photos, held by reference from the caller, so the grid, the camera
	 * button and the preview screen all work on this same list.
	 */
	private ArrayList<String> selectedPhoto;
	/**
	 * Confirm button whose text shows the selection count and which is made unclickable when the
	 * selection becomes empty.
	 */
	private Button btn;
	private ViewHolder vh;
	/**
	 * Side of each square cell in pixels, one third of the screen width as measured in the
	 * constructor.
	 */
	private int width;
	/**
	 * Selection limit; the check box applies it only when non-zero, while the camera button
	 * compares the selection size against it directly.
	 */
	private int maxSize = 0;

	public PhotoGridAdapter(Context context, ArrayList<PhotoInfo> list,
			Button btn, ArrayList<String> selectedPhoto, int maxSize) {
		DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels/3;
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		this.btn = btn;
		this.selectedPhoto = selectedPhoto;
		this.maxSize = maxSize;
	}

	public ArrayList<String> getSelectedPhoto() {
		return selectedPhoto;
	}

	public void setSelectedPhoto(ArrayList<String> selectedPhoto) {
		this.selectedPhoto = selectedPhoto;
	}

	public List<PhotoInfo> getList() {
		return list;
	}

	public void setList(ArrayList<PhotoInfo> list) {
		this.list = list;
	}

	/**
	 * One more than the photo count, to make room for the camera cell at position 0.
	 */
	public int getCount() {
		return list.size()+1;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds the image folder under the given storage root, creating it if needed, and names the
	 * shot after the current time as yyyyMMdd_HHmmss.jpg. The file Uri is stored in the activity's
	 * result_photo before the capture starts, so the activity can find the picture when the
	 * TAKE_PHOTO result comes back. If the folder can neither be found nor made, a message is
	 * shown and no camera is started.
	 */
	private void takePhoto(File f) {
		File picDir = new File(f.getAbsoluteFile() + File.separator + "/ischool/image/ischool");
		if (picDir == null || !picDir.isDirectory() && !picDir.mkdirs()) {
			ToastUtil.showMessage(R.string.failed_create_dir);
			return;
		}

		// 照相命名规则：年月日_时分秒.jpg
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String timeStamp = TimeUtils.getCurrentTimeInString(dateFormat);
		File picFile = new File(picDir, timeStamp + ".jpg");
		LogUtils.i(picFile.getAbsolutePath());
		((PicSelectActivity) context).result_photo = Uri.fromFile(picFile);

		Intent takePhotoIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		takePhotoIntent
				.putExtra(
						MediaStore.EXTRA_OUTPUT,
						((PicSelectActivity) context).result_photo);
		((Activity) context).startActivityForResult(takePhotoIntent, ((PicSelectActivity) context).TAKE_PHOTO);

	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// The camera cell is inflated fresh on every call and never tagged, so if it is later
		// offered as convertView the photo branch sees a null tag and inflates its own layout.
		if (position == 0) {//第一个位置需要相机图标位置，返回相机
			view = mInflater.inflate(R.layout.item_pic_select_photograph,
					null);
			ImageButton ibtn = (ImageButton) view.findViewById(R.id.pic_select_photograph);
			LayoutParams lp = ibtn.getLayoutParams();
	        lp.width = width;
	        lp.height = width;
	        ibtn.setLayoutParams(lp);
	        ibtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// At the limit the camera is not opened; otherwise it needs a storage path
						// from SystemUtils, and without one a no-sdcard message is shown.
						if(selectedPhoto.size()==maxSize) {
							ToastUtil.showMessage("已经选择了"+maxSize+"张图片");
						} else {
							String path = SystemUtils
									.getAvailableSDCard(context);
							if (path != null) {
								takePhoto(new File(path));
							} else {
								ToastUtil.showMessage(R.string.no_sdcard);
							}
						}
						
					}
		        });
		}else{//其他位置需要图片位置，返回相应图片
			PhotoInfo pinfo = list.get(position-1);

			// A new holder and both listeners are made only for fresh rows; recycled rows reuse
			// them, and only the tags set below change per position.
			if (convertView == null || convertView.getTag() == null) {
				vh = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_pic_select, null);
				vh.image = (ImageView) convertView.findViewById(R.id.pic_view);
				vh.image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								ImagePagerActivity.class);
						// The tag holds the list index, so the preview opens at that photo; it
						// also gets the full list, the current selection and the limit, under
						// request code 102.
						intent.putExtra("current",
								Integer.parseInt(v.getTag().toString()));
						intent.putParcelableArrayListExtra(
								"info", list);
						intent.putStringArrayListExtra("selectedPhoto",
								selectedPhoto);
						intent.putExtra("maxSize", maxSize);
						((Activity) context).startActivityForResult(intent, 102);
					}
				});
				vh.cb = (CheckBox) convertView.findViewById(R.id.pic_check);
				vh.cb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (((CheckBox) v).isChecked()) {
							// At the limit the tick is undone at once and a message shown; with
							// maxSize 0 this check never blocks.
							if(maxSize!=0 && maxSize == selectedPhoto.size()) {
								((CheckBox) v).setChecked(false);
								ToastUtil.showMessage("最多只能上传"+maxSize+"张图片");
							} else {
								LogUtils.e("tag=" + v.getTag());
								PhotoInfo photo = list.get(Integer.parseInt(v
										.getTag().toString()));
								// Adding only absent paths keeps the list free of duplicates, so
								// its size equals the number of ticked photos; with two chosen the
								// button reads its label followed by (2).
								if (!selectedPhoto.contains(photo
										.getPath_file()))
									selectedPhoto.add(photo
											.getPath_file());
								btn.setText(context.getResources().getString(
										R.string.pic_select_btn)
										+ "(" + selectedPhoto.size() + ")");
								btn.setBackgroundResource(R.drawable.pic_select_ok_selector);
								btn.setTextColor(context.getResources()
										.getColor(R.color.white));
								btn.setClickable(true);
							}
						} else {
							PhotoInfo photo = list.get(Integer.parseInt(v
									.getTag().toString()));
							selectedPhoto.remove(photo.getPath_file());
							// Removing the last path puts the button back to its plain label,
							// disabled background and black text and makes it unclickable;
							// otherwise only the count in the label changes.
							if (selectedPhoto.size() == 0) {
								btn.setText(context.getResources().getString(
										R.string.pic_select_btn));
								btn.setBackgroundResource(R.drawable.pic_select_ok_dis);
								btn.setTextColor(context.getResources()
										.getColor(R.color.black));
								btn.setClickable(false);
							} else {
								btn.setText(context.getResources().getString(
										R.string.pic_select_btn)
										+ "(" + selectedPhoto.size() + ")");
							}
						}
					}
				});
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Tags are set on every bind because recycled views move to new positions; grid
			// position 3 stores list index 2.
			vh.cb.setTag(position-1);
			vh.image.setTag(position-1);
			LayoutParams lp = vh.image.getLayoutParams();
	        lp.width = width;
	        lp.height = width;
	        vh.image.setLayoutParams(lp);
			// The thumbnail uri comes from ThumbnailsUtil for the image id and file path, and the
			// view is wrapped together with the photo's absolute path; ic_launcher is shown while
			// loading, for an empty uri and on failure.
			if (pinfo !=null) {
				displayImage(ThumbnailsUtil.MapgetHashValue(pinfo.getImage_id(),
						pinfo.getPath_file()), new RotateImageViewAware(
						vh.image, pinfo.getPath_absolute()),
						R.drawable.ic_launcher);
			}

			// The tick is set on every bind from the selection list, so a recycled check box does
			// not keep the previous photo's state.
			if (selectedPhoto.contains(pinfo.getPath_file())) {
				vh.cb.setChecked(true);
			} else {
				vh.cb.setChecked(false);
			}
			LogUtils.e("number:" + position);
			view = convertView;
		}
		return view;
	}

	private void displayImage(String uri, ImageAware imageView,
			int default_pic) {
		// Caches in memory and on disk and decodes as RGB_565, which takes 2 bytes per pixel
		// instead of the 4 of ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(default_pic)
				.showImageForEmptyUri(default_pic)
				.showImageOnFail(default_pic).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).build();

		ImageLoader.getInstance().displayImage(uri, imageView, options);
	}

	public class ViewHolder {
		public ImageView image;
		CheckBox cb;
	}
}
