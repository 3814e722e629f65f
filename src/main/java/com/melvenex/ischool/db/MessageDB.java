/*
 * Reads and writes chat messages per class through a greenDAO TalkMessageDao, in pages of
 * NUMBER_PER_READ. getListMessage gives the newest page, getNewMessage fetches everything after
 * the last seen time, and getOldMessage pages backwards from a given time. The singleton is
 * rebuilt after clean, while the static context survives it.
 */
package com.melvenex.ischool.db;

import android.content.Context;

import com.melvenex.ischool.application.ISchoolApplication;
import com.melvenex.ischool.beans.DaoSession;
import com.melvenex.ischool.beans.TalkMessage;
import com.melvenex.ischool.beans.TalkMessageDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MessageDB {

	private static MessageDB instance;
	private TalkMessageDao dao;
	/**
	 * Set only from the first caller's application context; clean does not reset it.
	 */
	private static Context mContext;
	private static final int NUMBER_PER_READ = 20;
	/**
	 * Gap limit in milliseconds (600 000 ms, ten minutes) that readRecentOne uses to decide
	 * whether an earlier message still belongs to the same run.
	 */
	public static final int MESSAGE_CLIP = 600 * 1000;

	public static final String ITEM_STUDENTID = "studentid";
	public static final String ITEM_CLASSID = "classid";
	public static final String ITEM_USERID = "userid";
	public static final String ITEM_ROLE = "role";
	public static final String ITEM_USERNAME = "username";
	public static final String ITEM_TYPE = "type";
	public static final String ITEM_TIME = "time";
	public static final String ITEM_CONTENT = "content";
	public static final String ITEM_SUFFIX = "suffix";
	public static final String ITEM_PROCESSED = "processed";

	public static final String ITEM_TYPE_PIC = "picture";
	public static final String ITEM_TYPE_AUDIO = "audio";
	public static final String ITEM_TYPE_TEXT = "text";

	public static MessageDB getInstance(Context context) {
		if (instance == null) {
			instance = new MessageDB();
			if (mContext == null) {
				mContext = context.getApplicationContext();
			}
			DaoSession daoSession = ISchoolApplication.getDaoSession(mContext);
			instance.dao = daoSession.getTalkMessageDao();
		}
		return instance;
	}

	public void addMessage(TalkMessage message) {
		dao.insert(message);
	}

	public void clean() {
		instance = null;
	}

	public List<TalkMessage> getNewMessage(Date lastTime, long classid) {

		List<TalkMessage> list;
		// With no last time, this falls back to the newest page for the class; otherwise it
		// returns every newer message with no page limit. Both results are newest first.
		if (lastTime == null) {
			list = getListMessage(classid);
		} else {
			QueryBuilder<TalkMessage> qb = dao.queryBuilder();
			qb.where(TalkMessageDao.Properties.Date.gt(lastTime));
			qb.where(TalkMessageDao.Properties.Classid.eq(classid));
			qb.orderDesc(TalkMessageDao.Properties.Date);
			list = qb.list();
		}
		return list;
	}

	public List<TalkMessage> getOldMessage(Date date, long classid) {
		QueryBuilder<TalkMessage> qb = dao.queryBuilder();
		qb.where(TalkMessageDao.Properties.Date.lt(date));
		// A parent always reads the logged-in student's class and ignores the classid argument;
		// this needs UserDB to have a loaded user.
		if (ISchoolApplication.isParent()) {
			qb.where(TalkMessageDao.Properties.Classid.eq(UserDB.getInstance(mContext).getLoginStudent().getClassid()));
		} else {
			qb.where(TalkMessageDao.Properties.Classid.eq(classid));
		}
		qb.orderDesc(TalkMessageDao.Properties.Date);
		qb.limit(NUMBER_PER_READ);
		List<TalkMessage> list = qb.list();
		// The query takes the 20 messages just before date, newest first. Reversing returns the
		// page in ascending time order.
		Collections.reverse(list);
		return list;
	}

	public List<TalkMessage> getListMessage(long classid) {
		QueryBuilder<TalkMessage> q = dao.queryBuilder();
		q.orderDesc(TalkMessageDao.Properties.Date);
		q.where(TalkMessageDao.Properties.Classid.eq(classid));
		q.limit(NUMBER_PER_READ);
		return q.list();
	}

	public List<TalkMessage> getListMessage() {
		QueryBuilder<TalkMessage> q = dao.queryBuilder();
		q.orderDesc(TalkMessageDao.Properties.Date);
		q.limit(NUMBER_PER_READ);
		return q.list();
	}

	/**
	 * Runs only when a full page of 20 was read. It keeps appending the next older message of the
	 * class while that message is at most MESSAGE_CLIP earlier than the list's last one: a 300 000
	 * ms gap appends it, a 900 000 ms gap stops. It modifies and returns the same list.
	 */
	private List<TalkMessage> readRecentOne(List<TalkMessage> messages, long classid) {
		if (messages.size() == NUMBER_PER_READ) {
			boolean more = true;
			while (more) {
				TalkMessage message = messages.get(messages.size() - 1);

				List<TalkMessage> earlier = dao.queryBuilder()
										.where(TalkMessageDao.Properties.Classid.eq(classid)).where(TalkMessageDao.Properties.Date.lt(message.getDate()))
										.orderDesc(TalkMessageDao.Properties.Date).limit(1).list();
				if (earlier != null && earlier.size() == 1) {
					if (message.getDate().getTime() - earlier.get(0).getDate().getTime() > MESSAGE_CLIP) {
						more = false;
					} else {
						messages.add(earlier.get(0));
					}
				} else {
					more = false;
				}
			}
		}
		return messages;
	}
}
