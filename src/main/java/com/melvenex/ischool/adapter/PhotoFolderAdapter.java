/*
 * Adapter for a list of gallery albums. Each row shows the album name, the number of entries in
 * its picture list, and a cover loaded through ImageCache. Rows are recycled through convertView,
 * and every field is rewritten on each call so no album data from an earlier row remains.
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
import com.melvenex.ischool.cache.ImageCache;
import com.melvenex.ischool.gallery.AlbumInfo;
import com.melvenex.ischool.gallery.RotateImageViewAware;
import com.melvenex.ischool.gallery.ThumbnailsUtil;

import java.util.List;

/**
 * Albums of the phone's gallery in the picker's folder popup: cover, name and picture count.
 */
public class PhotoFolderAdapter extends BaseAdapter {
    private final List<AlbumInfo> list;
    private final LayoutInflater inflater;

    public PhotoFolderAdapter(Context context, List<AlbumInfo> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public AlbumInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_photofolder, parent, false);
        }
        AlbumInfo album = list.get(position);
        ImageView cover = (ImageView) convertView.findViewById(R.id.photofolder_cover);
        ((TextView) convertView.findViewById(R.id.photofolder_name)).setText(album.getName_album());
        ((TextView) convertView.findViewById(R.id.photofolder_count)).setText(
                convertView.getResources().getString(R.string.photofolder_count,
                        album.getList() == null ? 0 : album.getList().size()));
        // The cache key comes from ThumbnailsUtil for the album's image id and file path, and the
        // target wraps the cover view together with the album's absolute path.
        ImageCache.displayImage(ThumbnailsUtil.MapgetHashValue(album.getImage_id(), album.getPath_file()),
                new RotateImageViewAware(cover, album.getPath_absolute()), R.drawable.ic_launcher);
        return convertView;
    }
}
