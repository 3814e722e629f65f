/*
 * Stores a single DetailInfo row for the logged-in user and refreshes it from the server with
 * Volley. getDetail reads the row back, and insert replaces it. refreshMyInfo sends the user's
 * telephone and userid, saves the parsed reply and hands the stored row to an optional listener.
 */
package com.melvenex.ischool.db;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonObject;
import com.melvenex.ischool.application.ISchoolApplication;
import com.melvenex.ischool.beans.DetailInfo;
import com.melvenex.ischool.beans.DetailInfoDao;
import com.melvenex.ischool.http.GsonRequest;
import com.melvenex.ischool.utils.Auth;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

public class UserDetailDB {
	
	private static UserDetailDB instance;
	/**
	 * Static, and reassigned each time getInstance builds a new instance after clean.
	 */
	private static DetailInfoDao dao;
	private Context mContext;

	private UserDetailDB() {
	}

	public static UserDetailDB getInstance(Context context) {
		if (instance == null) {
			instance = new UserDetailDB();
            if (instance.mContext == null) {
                instance.mContext = context.getApplicationContext();
            }
			dao = ISchoolApplication.getDaoSession(instance.mContext).getDetailInfoDao();
		}
		return instance;
	}

    public void clean() {
        instance = null;
    }

	public DetailInfo getDetail() {
		List<DetailInfo> list = dao.loadAll();
		// Only a single row is valid. More than one clears the table and yields null, as does an
		// empty table.
		if (list.size() == 1) {
			return list.get(0);
		} else if (list.size() != 0){
			deleteAll();
		}
		return null;
	}
	
	public void insert(final DetailInfo detail) {
		// Deleting first keeps the table at one row, which getDetail requires.
		deleteAll();
		dao.insert(detail);
	}
	
	public void deleteAll() {
		dao.deleteAll();
	}
	
	public void refreshMyInfo(final RefreshListener listener) {
		// A new queue is created per call and stopped in both callbacks once its single request
		// finishes.
		final RequestQueue queue = Volley.newRequestQueue(mContext);
		JsonObject request = new JsonObject();
		request.addProperty("telephone", UserDB.getInstance(mContext).getLoginUser().getTelephone());
		request.addProperty("userid", UserDB.getInstance(mContext).getLoginUser().getUserid());
		// The JSON object goes in as the request query parameter, and the whole URL passes through
		// Auth.encodeToGet before it is used.
		String url = "http://api.school.example/1/user/getinfo?request=" + request.toString();
		GsonRequest<DetailInfo> gsonRequest = new GsonRequest<DetailInfo>(Auth.encodeToGet(url), DetailInfo.class,
				null, new Response.Listener<DetailInfo>() {
			@Override
			public void onResponse(final DetailInfo response) {
				queue.stop();
				UserDetailDB.getInstance(mContext.getApplicationContext()).insert(response);
				if (listener != null) {
					// The listener receives the row read back from the database, not the raw
					// response. On error it is never called.
					listener.callBack(getDetail());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				queue.stop();
				LogUtils.e(error.getMessage());
				error.printStackTrace();
			}
		});
		queue.add(gsonRequest);
	}
	
	public void refreshMyInfo() {
		refreshMyInfo(null);
	}
	
	public interface RefreshListener {
		public void callBack(DetailInfo detail);
	}

}
