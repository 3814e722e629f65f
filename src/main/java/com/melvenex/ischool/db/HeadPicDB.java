/*
 * Looks up stored head-picture records per user through a greenDAO HeadPicsDao taken from the
 * application's DaoSession. getInstance builds the singleton lazily, and clean drops it so the
 * next call rebuilds it. getMiddle picks the best available picture path for a user.
 */
package com.melvenex.ischool.db;

import android.content.Context;
import android.text.TextUtils;

import com.melvenex.ischool.application.ISchoolApplication;
import com.melvenex.ischool.beans.DaoSession;
import com.melvenex.ischool.beans.HeadPics;
import com.melvenex.ischool.beans.HeadPicsDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class HeadPicDB {
	
	private static HeadPicDB instance;
	
	private HeadPicsDao dao;

	private HeadPicDB() {
	}
	
	public static HeadPicDB getInstance(Context context) {
		if (instance == null) {
			instance = new HeadPicDB();
			DaoSession daoSession = ISchoolApplication.getDaoSession(context);
			instance.dao = daoSession.getHeadPicsDao();
		}
		return instance;
	}
	
	public void insert(final HeadPics headpic) {
		dao.insert(headpic);
	}
	
	public void clean() {
		instance = null;
	}
	
	/**
	 * Returns the first row whose Userid matches, or null when there is none. If several rows
	 * share the id, only the first is used.
	 */
	public synchronized HeadPics getHeadPic(long userid) {
		QueryBuilder<HeadPics> q = dao.queryBuilder();
		q.where(HeadPicsDao.Properties.Userid.eq(userid));
		List<HeadPics> list = q.list();
		if (list == null || list.size() == 0) {
			return null;
		}
		return list.get(0);
	}
	
	/**
	 * Tries middle, then large, huge and headpic, and returns the first non-empty path as stored,
	 * without a host prefix. It returns null if there is no record or every field is empty.
	 */
	public String getMiddle(long userid) {
		String url = null;
		HeadPics pics = getHeadPic(userid);
		if (pics != null) {
			if (!TextUtils.isEmpty(pics.getMiddle())) {
				url = pics.getMiddle();
			} else if (!TextUtils.isEmpty(pics.getLarge())) {
				url = pics.getLarge();
			} else if (!TextUtils.isEmpty(pics.getHuge())) {
				url = pics.getHuge();
			} else if (!TextUtils.isEmpty(pics.getHeadpic())) {
				url = pics.getHeadpic();
			}
		}
		
		return url;
	}

}
