/*
 * Lets the user pick photos from the device's image store, grouped by album, and hands the chosen
 * paths back to the caller. onCreate reads the already selected paths and a maximum count from the
 * launching intent, then starts a background task that groups every stored image into albums; when
 * it finishes, the first album is shown in the grid through switchFolder. A popup list of albums
 * calls switchFolder again to swap the grid's contents, while the grid adapter keeps the live
 * selection and updates the OK button. The selection returns with result code 3 and a "photo"
 * extra, sent from the OK button, a captured camera photo, or a confirmed request 102.
 */
package com.melvenex.ischool.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvenex.ischool.R;
import com.melvenex.ischool.adapter.PhotoFolderAdapter;
import com.melvenex.ischool.adapter.PhotoGridAdapter;
import com.melvenex.ischool.gallery.AlbumInfo;
import com.melvenex.ischool.gallery.PhotoInfo;
import com.melvenex.ischool.gallery.ThumbnailsUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zp.lib.utils.ScreenBean;
import zp.lib.utils.ToastUtil;
import zp.lib.utils.Utils;

public class PicSelectActivity extends Activity {

    /**
     * Injected fields are filled by ViewUtils.inject in onCreate and are null before that call.
     */
    @ViewInject(R.id.gridview)
    private GridView gv;
    @ViewInject(R.id.pic_select_folder)
    private Button btn_folder;

    @ViewInject(R.id.pic_select_ok)
    private Button btn_ok;

    @ViewInject(R.id.pic_select_bottom_bar)
    private FrameLayout bottom_bar;

    /**
     * Created lazily, together with view, the first time showPopWindow runs.
     */
    private ListView folder_list;

    private PopupWindow popupWindow;

    private PhotoGridAdapter photoAdapter;

    private ProgressBar folder_bar;

    private TextView folder_loading;

    /**
     * Filled on the background thread by ImageAsyncTask and read on the UI thread only after
     * onPostExecute. Albums appear in the order their newest image shows up in the date-descending
     * query, so the album holding the most recently modified image comes first.
     */
    private List<AlbumInfo> listImageInfo = new ArrayList<AlbumInfo>();
    /**
     * Holds the paths passed in by the caller; once photoAdapter exists, backToSend reads the
     * adapter's selection instead.
     */
    private ArrayList<String> selectedPhoto = new ArrayList<String>();
    private View view;
    private ContentResolver cr;


    /**
     * TAKE_PHOTO is the request code matched in onActivityResult; result_photo must be assigned
     * before the camera is launched, since the capture branch does nothing when it is null.
     */
    public int TAKE_PHOTO = 101;
    public  Uri result_photo;
    /**
     * Read from the "maxSize" extra, 0 when absent, and passed to PhotoGridAdapter.
     */
    private int max_size = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_select);
        //加载view的注解
        ViewUtils.inject(this);
        ToastUtil.init(this);
        listImageInfo.clear();
        Intent intent = getIntent();
        // Returns null when the extra is absent, which the next check replaces with an empty list.
        selectedPhoto = intent.getStringArrayListExtra("selectedPhoto");
        max_size = intent.getIntExtra("maxSize",0);
        if(selectedPhoto == null){
            selectedPhoto = new ArrayList<String>();
        }
        // With 2 preselected paths the button reads the pic_select_btn string plus "(2)" and is
        // clickable; with none it stays unclickable.
        int size = selectedPhoto.size();
        if(size > 0){
            btn_ok.setText(getResources().getString(R.string.pic_select_btn)+"(" + size + ")");
            btn_ok.setBackgroundResource(R.drawable.pic_select_ok_selector);
            btn_ok.setClickable(true);
        }else{
            btn_ok.setClickable(false);
        }
        cr = getContentResolver();
        // The grid adapter is only created in onPostExecute, so photoAdapter stays null until the
        // query finishes.
        ImageAsyncTask task = new ImageAsyncTask();
        task.execute();
    }

    /**
     * ViewUtils routes clicks on both bottom buttons here through the annotation.
     */
    @OnClick({R.id.pic_select_ok,R.id.pic_select_folder})
    public void onClick(View v){
        LogUtils.e("onClicked");
        switch (v.getId()){
            case R.id.pic_select_ok:
                backToSend();
                break;
            case R.id.pic_select_folder:
                showPopWindow();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only a capture that returns no data, where the image went to result_photo. The
        // path is added to the selection and registered in the media store as image/jpeg so it
        // shows up in the gallery, then the screen returns at once.
        if(requestCode == TAKE_PHOTO && resultCode == Activity.RESULT_OK){
            LogUtils.d("拍照成功");
            if(data == null){
                LogUtils.d("缩略图为空");
                if(result_photo != null) {
                    LogUtils.d("图片地址:" + result_photo.toString());
                    selectedPhoto.add(result_photo.toString());
                    //图片保存到图片库
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                    contentValues.put(MediaStore.MediaColumns.DATA, result_photo.getPath());
                    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,contentValues);
                    //直接返回到发布界面
                    backToSend();
                }
            }
        }
        // Request 102 cancelled: the child screen sends back its edited selection, and the grid
        // and OK button are resynced. A non-empty list gives the enabled style with white text and
        // a count; an empty one restores the plain label, disabled style and black text.
        if(requestCode == 102 && resultCode == Activity.RESULT_CANCELED){
            selectedPhoto = data.getStringArrayListExtra("selectedPhoto");
            photoAdapter.setSelectedPhoto(selectedPhoto);
            photoAdapter.notifyDataSetChanged();
            int size = selectedPhoto.size();
            if(size > 0){
                btn_ok.setText(getResources().getString(R.string.pic_select_btn)+"(" + size + ")");
                btn_ok.setBackgroundResource(R.drawable.pic_select_ok_selector);
                btn_ok.setClickable(true);
                btn_ok.setTextColor(getResources().getColor(R.color.white));
            }else{
                btn_ok.setText(getResources().getString(R.string.pic_select_btn));
                btn_ok.setBackgroundResource(R.drawable.pic_select_ok_dis);
                btn_ok.setClickable(false);
                btn_ok.setTextColor(getResources().getColor(R.color.black));
            }
        }
        // Request 102 confirmed: the child's selection is forwarded straight to the caller with
        // result 3, skipping this screen's own selection.
        if(requestCode ==102 && resultCode == Activity.RESULT_FIRST_USER){
            Intent intent = new Intent();
            intent.putExtra("photo",data.getStringArrayListExtra("selectedPhoto").toArray());
            setResult(3,intent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void backToSend(){
        Intent intent = new Intent();
        // Falls back to the intent list when OK is pressed before the background task has created
        // the grid adapter.
        intent.putExtra("photo",(photoAdapter == null ? selectedPhoto : photoAdapter.getSelectedPhoto()).toArray());
        setResult(3,intent);
        finish();
    }

    private void showPopWindow(){
        if(popupWindow == null){
            view = getLayoutInflater().inflate(R.layout.view_photofolder,null);
            folder_list = (ListView)view.findViewById(R.id.pic_folder_list);
            PhotoFolderAdapter folderAdapter = new PhotoFolderAdapter(PicSelectActivity.this,listImageInfo);
            folder_list.setAdapter(folderAdapter);
            folder_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switchFolder(listImageInfo.get(position).getList(),listImageInfo.get(position).getName_album());
                    popupWindow.dismiss();
                }
            });
            ScreenBean screenBean = Utils.initScreenSize(PicSelectActivity.this);
            // Height is 860 px for 5 or more albums, otherwise 172 px per album, e.g. 3 albums
            // give 516 px.
            popupWindow = new PopupWindow(view, screenBean.getWidthPixels(), folderAdapter.getCount() >= 5 ? 860: folderAdapter.getCount()*172);
            popupWindow.setAnimationStyle(R.style.pic_folder_select);
        }
        // Focus, outside touch and a background drawable together let a tap outside the popup or
        // the back key dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int xy[]=new int[2];
        gv.getLocationOnScreen(xy);
        // Anchored below the grid, then shifted up by its own height plus the bottom bar's height,
        // so its bottom edge sits one bar height above the grid's bottom.
        popupWindow.showAsDropDown(gv,0,-popupWindow.getHeight() - bottom_bar.getHeight());
    }

    /**
     * The first call creates the adapter with the OK button, selection and limit; later calls only
     * swap its list, so selections survive switching albums. name is null when no images exist.
     */
    private void switchFolder(ArrayList<PhotoInfo> list,String name){
        if(photoAdapter == null){
            photoAdapter = new PhotoGridAdapter(this,list,btn_ok,selectedPhoto,max_size);
            gv.setAdapter(photoAdapter);
        }else{
            photoAdapter.setList(list);
            photoAdapter.notifyDataSetInvalidated();
        }
        btn_folder.setText(name);
    }

    private class ImageAsyncTask extends AsyncTask<Void,Void,Object> {
        @Override
        protected Object doInBackground(Void... params) {
            ThumbnailsUtil.clear();
            String[] projection = { MediaStore.Images.Thumbnails._ID,
                    MediaStore.Images.Thumbnails.IMAGE_ID,
                    MediaStore.Images.Thumbnails.DATA,
            };
            Cursor cur = cr.query(
                    MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection,
                    null, null, null);
            if (cur!=null&&cur.moveToFirst()) {
                int image_idColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
                int dataColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
                do {
                    int image_id = cur.getInt(image_idColumn);
                    String image_path = cur.getString(dataColumn);
                    ThumbnailsUtil.put(image_id, "file://"+image_path);

                } while (cur.moveToNext());

            }
            if (cur != null) {
                cur.close();
            }
            // Second pass over all images, newest modified first; a null projection returns every
            // column.
            Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                    null, null,
                    MediaStore.Images.Media.DATE_MODIFIED+ " DESC");
            String _path = MediaStore.Images.Media.DATA;
            String _album = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
            // Keyed by bucket display name, so each album gets one AlbumInfo.
            HashMap<String,AlbumInfo> albumsByName = new HashMap<String, AlbumInfo>();
            if(cursor!=null&&cursor.moveToFirst()){
                do{
                    int _id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    String path = cursor.getString(cursor.getColumnIndex(_path));
                    String album = cursor.getString(cursor.getColumnIndex(_album));
                    ArrayList<PhotoInfo> photoList = new ArrayList<PhotoInfo>();
                    PhotoInfo photoInfo = new PhotoInfo();
                    // Rows A1 (Camera), B1 (Screenshots), A2 (Camera) give [Camera{A1, A2},
                    // Screenshots{B1}]: the second Camera row is appended to the existing album
                    // and stored back at its index.
                    if(albumsByName.containsKey(album)){
                        AlbumInfo albumInfo = albumsByName.remove(album);
                        int i = 0;
                        if(listImageInfo.contains(albumInfo)){
                            i= listImageInfo.indexOf(albumInfo);
                        }
                        photoInfo.setImage_id(_id);
                        photoInfo.setPath_file("file://"+path);
                        photoInfo.setPath_absolute(path);
                        albumInfo.getList().add(photoInfo);
                        listImageInfo.set(i, albumInfo);
                        albumsByName.put(album, albumInfo);
                    }else{
                        // A new album takes its cover id and paths from this row, which is its
                        // newest image.
                        AlbumInfo albumInfo = new AlbumInfo();
                        photoList.clear();
                        photoInfo.setImage_id(_id);
                        photoInfo.setPath_file("file://"+path);
                        photoInfo.setPath_absolute(path);
                        photoList.add(photoInfo);
                        albumInfo.setImage_id(_id);
                        albumInfo.setPath_file("file://"+path);
                        albumInfo.setPath_absolute(path);
                        albumInfo.setName_album(album);
                        albumInfo.setList(photoList);
                        listImageInfo.add(albumInfo);
                        albumsByName.put(album, albumInfo);
                    }
                }while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            // The result is unused; the albums reach onPostExecute through listImageInfo.
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Shows the first album, or an empty grid with no folder name when the device has no
            // images.
            if(listImageInfo.size() > 0){
                switchFolder(listImageInfo.get(0).getList(),listImageInfo.get(0).getName_album());
            }else{
                switchFolder(new ArrayList<PhotoInfo>(),null);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking, paired with the end calls in onPause.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(this.getClass().getSimpleName()); //统计页面
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }
}
