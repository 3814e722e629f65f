/*
 * Shows comments as rows with the sender's avatar, course name, sender name, send time and text.
 * One constructor takes a ready list and a count. The other loads every Comment from the greenDAO
 * session, newest first. invalidate repeats that load and then redraws the list. Avatars load
 * asynchronously through Universal Image Loader, from a fixed host prefix plus the comment's
 * headpic value.
 */
package com.melvenex.ischool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenex.ischool.R;
import com.melvenex.ischool.application.ISchoolApplication;
import com.melvenex.ischool.beans.Comment;
import com.melvenex.ischool.beans.CommentDao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.dao.query.QueryBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CommentsAdapter extends BaseAdapter {

	private List<Comment> comment = new ArrayList<Comment>();
	private int count = 0;
	private Context context;

	/**
	 * This constructor does not query the database; count matters only when it equals 2, which
	 * caps each comment at two lines.
	 */
	public CommentsAdapter(List<Comment> comment, Context context, int count) {
		super();
		this.context = context;
		this.comment = comment;
		this.count = count;
		inflater = LayoutInflater.from(context);
	}

	public CommentsAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		// The list is loaded during construction, so the first layout pass already has rows.
		refresh();
	}

	private void refresh() {
		// 查询评论
		CommentDao dao = ISchoolApplication.getDaoSession(context).getCommentDao();
		QueryBuilder qb = dao.queryBuilder();
		qb.orderDesc(CommentDao.Properties.Sendtime);
		comment = qb.list();

	}

	public void invalidate() {
		// The reload must come before the notify so the views redraw from the new list.
		refresh();
		this.notifyDataSetChanged();
	}

	public List<Comment> getComment() {
		return comment;
	}

	public void setComment(List<Comment> comment) {
		this.comment = comment;
	}

	private LayoutInflater inflater;

	@Override
	public int getCount() {
		return comment.size();
	}

	@Override
	public Comment getItem(int position) {
		return comment.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {
		public ImageView head_img;
		public TextView subject;
		public TextView time;
		public TextView name;
		public TextView comment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_comments, null);
			holder.head_img = (ImageView) convertView.findViewById(R.id.item_comment_head);
			holder.subject = (TextView) convertView.findViewById(R.id.item_comment_subject);
			holder.name = (TextView) convertView.findViewById(R.id.item_comment_name);
			holder.comment = (TextView) convertView.findViewById(R.id.item_comment_comment);
			holder.time = (TextView) convertView.findViewById(R.id.item_comment_tiem);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// sendtime must be non-null; the pattern below gives a two-digit month and day followed by
		// 24-hour hours and minutes.
		Date date = comment.get(position).getSendtime();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");

		holder.time.setText(sdf.format(date));
		holder.subject.setText(comment.get(position).getCoursename());

		holder.name.setText(comment.get(position).getSendname());
		// maxLines is set only when count is 2.
		if (count == 2) {

			holder.comment.setMaxLines(2);
		}

		holder.comment.setText(comment.get(position).getComment());

		// An empty URI shows the error drawable, a failed load shows head_none, and images are
		// cached on disk. getHeadpic must be non-null because toString is called on it.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.samlist_headpic_error)
				.showImageOnFail(R.drawable.head_none).cacheOnDisk(true).build();

		ImageLoader.getInstance().displayImage("http://images.campus.example/" + comment.get(position).getHeadpic().toString(), holder.head_img, options);
		return convertView;
	}
}
