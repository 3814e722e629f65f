/*
 * List adapter over the teacher's saved comments that forwards row taps to its AwardActivity. The
 * text calls addCommentToEdit and the delete button calls deleteComment, each with that row's
 * Comment. The list is held by reference, so whoever changes it must call notifyDataSetChanged for
 * the rows to follow.
 */
package com.melvenex.ischool.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvenex.ischool.AwardActivity;
import com.melvenex.ischool.R;
import com.melvenex.ischool.beans.custom.Comment;

import java.util.List;

/**
 * The teacher's saved comments: tapping the text adds it to the comment box, the delete
 * button removes it.
 */
public class AwardCommentAdapter extends BaseAdapter {
    private final List<Comment> list;
    private final AwardActivity activity;
    private final LayoutInflater inflater;

    public AwardCommentAdapter(List<Comment> list, AwardActivity activity) {
        this.list = list;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Comment getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_award_comment, parent, false);
        }
        final Comment comment = list.get(position);
        TextView text = (TextView) convertView.findViewById(R.id.award_comment_text);
        text.setText(comment.getComment());
        // Listeners are set again on every call because a recycled row would otherwise still point
        // at the comment it showed before; the final local captures this row's comment.
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.addCommentToEdit(comment);
            }
        });
        convertView.findViewById(R.id.award_comment_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.deleteComment(comment);
            }
        });
        return convertView;
    }
}
