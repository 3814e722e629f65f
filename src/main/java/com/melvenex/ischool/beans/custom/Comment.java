/*
 * Mutable bean holding a numeric comment id and its text, read and written only through plain
 * getters and setters; the id starts at 0 and the text at null until set.
 */
package com.melvenex.ischool.beans.custom;

/**
 * One saved comment text from /1/student/getcomment.
 */
public class Comment {
    private long commentid;
    private String comment;

    public long getCommentid() {
        return commentid;
    }

    public void setCommentid(long commentid) {
        this.commentid = commentid;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
