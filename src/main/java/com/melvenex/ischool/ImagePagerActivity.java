/*
 * Lets the user page through a list of photos and tick which ones to upload, then returns the
 * ticked file paths to the caller. onCreate reads the photo list, start index, already-selected
 * paths and an optional limit from the launching intent, and initView wires the pager and the
 * listeners. The pager callback and the click handler share the current index and the selection
 * list: paging moves the index and re-syncs the checkbox, and ticking adds or removes that photo's
 * path. Both exit paths hand the same selection list back.
 */
package com.melvenex.ischool;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melvenex.ischool.adapter.ImagePagerAdapter;
import com.melvenex.ischool.gallery.PhotoInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import zp.lib.utils.ToastUtil;

/**
 *
 * 分页浏览图片并勾选要上传的图片
 * 
 */
public class ImagePagerActivity extends FragmentActivity implements View.OnClickListener{

    /**
     * Page name reported to the analytics agent in onResume and onPause.
     */
    private String activity_name="ImagePagerActivity";

    @ViewInject(R.id.pager)
    private ViewPager pager;

    @ViewInject(R.id.pic_select_ok)
    private Button next_btn;

    @ViewInject(R.id.current_image)

    private TextView currentPhoto;

    @ViewInject(R.id.total_image)
    private TextView totalPhoto;

    @ViewInject(R.id.pic_check)
    private CheckBox selected_cb;

    @ViewInject(R.id.title_left)
    private ImageButton title_left;

    /**
     * Photos shown by the pager; both this list and selectedPhoto are dereferenced in initView, so
     * the launching intent must carry them.
     */
    private ArrayList<PhotoInfo> photos;
    /**
     * Index of the photo on screen, kept in step with the pager by onPageSelected so that clicks
     * act on the visible photo.
     */
    private int current;
    /**
     * Selected photos, keyed by file path, edited in place and sent back unchanged as the result
     * extra.
     */
    private ArrayList<String> selectedPhoto;

    /**
     * Upper limit on selections; 0 means no limit is enforced.
     */
    private int maxSize;






    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        ViewUtils.inject(this);
        Intent intent = getIntent();
        photos=intent.getParcelableArrayListExtra("info");
        current = intent.getIntExtra("current",0);
        selectedPhoto=intent.getStringArrayListExtra("selectedPhoto");
        maxSize=getIntent().getIntExtra("maxSize",0);
        initView();
    }

    private void initView() {
        currentPhoto.setText(String.valueOf(current));
        totalPhoto.setText(String.valueOf(photos.size()));
        next_btn.setText(getResources().getText(R.string.pic_select_btn) + "(" + selectedPhoto.size() + ")");
        initPager();

        // An empty selection shows the bare button label, otherwise the count is appended, e.g.
        // two picks give the label followed by "(2)".
        if (selectedPhoto.size() == 0) {
            next_btn.setText(getResources().getString(R.string.pic_select_btn));
        } else {
            next_btn.setText(getResources().getString(R.string.pic_select_btn)+"(" + selectedPhoto.size() +")");
        }

        selected_cb.setOnClickListener(this);
        title_left.setOnClickListener(this);
        next_btn.setOnClickListener(this);

        // The checkbox is restored from the selection list because the start photo may already
        // have been picked before this screen opened.
        if (selectedPhoto.contains(photos.get(current).getPath_file())) {
            selected_cb.setChecked(true);
        } else {
            selected_cb.setChecked(false);
        }



    }

    private void initPager() {
        pager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(),photos));
        pager.setCurrentItem(current);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LogUtils.e("onPageScrolled:"+position+" "+positionOffset+" "+positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                LogUtils.e("onPageSelected:"+position);
                // Updating current first matters, since the checkbox click handler reads it to
                // decide which photo to add or remove.
                current=position;
                currentPhoto.setText(String.valueOf(current));
                if (selectedPhoto.contains(photos.get(position).getPath_file())) {
                    selected_cb.setChecked(true);
                } else {
                    selected_cb.setChecked(false);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                LogUtils.e("onPageScrollStateChanged:"+state);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                back();
                break;
            // A CheckBox has already toggled itself when the click arrives, so isChecked is the
            // new state the user asked for.
            case R.id.pic_check:
                if (selected_cb.isChecked()) {
                    // With maxSize 9 and nine paths selected, a tenth tick is undone and a toast
                    // shown; with maxSize 0 this branch never runs.
                    if (maxSize!=0&&maxSize==selectedPhoto.size()){
                        selected_cb.setChecked(false);
                        ToastUtil.showMessage("最多只能上传"+maxSize+"张图片");

                    }else {

                        // The contains check keeps a path from being added twice.
                        if (!selectedPhoto.contains(photos.get(current).getPath_file())) {
                            selectedPhoto.add(photos.get(current).getPath_file());
                        }
                        next_btn.setText(getResources().getString(R.string.pic_select_btn) + "(" + selectedPhoto.size() + ")");
                    }

                } else {
                    // Removal is by path value, so it works whatever position the path holds in
                    // the list.
                    selectedPhoto.remove(photos.get(current).getPath_file());
                    if (selectedPhoto.size() == 0) {
                        next_btn.setText(getResources().getString(R.string.pic_select_btn));
                    } else {
                        next_btn.setText(getResources().getString(R.string.pic_select_btn)+"(" + selectedPhoto.size() +")");
                    }
                }
                break;
            case R.id.pic_select_ok:
                next();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled here so that leaving still returns the selection instead of finishing
        // with no result.
        if(keyCode== KeyEvent.KEYCODE_BACK)
        {
            back();
            return true;
        }else{
            return super.onKeyUp(keyCode, event);
        }
    }

    private void back(){
        Intent intent = new Intent();
        intent.putStringArrayListExtra("selectedPhoto", selectedPhoto);
        // Both exits send the current selection: back as RESULT_CANCELED and confirm (in next) as
        // RESULT_FIRST_USER, so the caller tells them apart by result code.
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    private void next() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("selectedPhoto", selectedPhoto);
        setResult(RESULT_FIRST_USER, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start here pairs with page end in onPause, so the analytics agent times how long
        // this screen is visible.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(activity_name);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(activity_name);
    }
}
