/*
 * Shows one photo of a pager. ImageCache loads it from the PhotoInfo's file path into a
 * RotateImageViewAware wrapper that is also given the absolute path, with the launcher icon as the
 * placeholder. newInstance keeps the PhotoInfo in a field and also in the argument bundle, so a
 * fragment rebuilt through the empty constructor can still find it.
 */
package com.melvenex.ischool.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvenex.ischool.R;
import com.melvenex.ischool.cache.ImageCache;
import com.melvenex.ischool.gallery.PhotoInfo;
import com.melvenex.ischool.gallery.RotateImageViewAware;

public class ImagePagerFragment extends Fragment {
	private PhotoInfo info;
	private int position;
	public ImagePagerFragment() {}
	
	@SuppressLint("ValidFragment")
	public ImagePagerFragment(PhotoInfo info, int position) {
		this.info = info;
		this.position = position;
	}
	
	public static ImagePagerFragment newInstance(PhotoInfo info, int position) {
		ImagePagerFragment fragment = new ImagePagerFragment(info, position);
		Bundle args = new Bundle();
		args.putParcelable("info", info);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The field is null after the framework recreates the fragment with the no-argument
		// constructor. The parcelled copy stored under "info" is used then.
		if (info == null) {
			info = getArguments().getParcelable("info");
		}
		View v = inflater.inflate(R.layout.item_image_pager, null);
		ImageView image = (ImageView) v.findViewById(R.id.image_pager);
		ImageCache.displayImage(info.getPath_file(), new RotateImageViewAware(image, info.getPath_absolute()), R.drawable.ic_launcher);
		return v;
	}
}
