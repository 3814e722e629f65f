/*
 * Feeds a view pager one page per photo, each page a fragment built from the photo and its index.
 * The state-saving base adapter may destroy off-screen fragments and later recreate them through
 * getItem.
 */
package com.melvenex.ischool.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.melvenex.ischool.fragment.ImagePagerFragment;
import com.melvenex.ischool.gallery.PhotoInfo;

import java.util.ArrayList;

/**
 * Pager适配器
 */
public class ImagePagerAdapter extends FragmentStatePagerAdapter {

	ArrayList<PhotoInfo> photos;

	public ImagePagerAdapter(FragmentManager fm, ArrayList<PhotoInfo> photos) {
		super(fm);
		this.photos = photos;
	}

	@Override
	public Fragment getItem(int i) {
		return ImagePagerFragment.newInstance(photos.get(i), i);
	}

	@Override
	public int getCount() {
		return photos.size();
	}
}
