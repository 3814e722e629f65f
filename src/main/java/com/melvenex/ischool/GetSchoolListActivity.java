/*
 * Shows a teacher's classes as lists of students with late records, sorted by name, and lets the
 * teacher switch class or open one student's details. onCreate wires the views, builds class
 * labels from the login user's teacher classes and loads the first class. switchClass picks a
 * class, updates the title and calls requestClassListInfo, whose Volley response is sorted and
 * pushed into the adapter installed in onCreate. The dropdown popup reuses switchClass. A list tap
 * reads the student from the same sorted list the adapter holds and passes it, with the class id,
 * to the detail screen.
 */
package com.melvenex.ischool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melvenex.ischool.adapter.GetSchoolListAdapter;
import com.melvenex.ischool.beans.LateInfo;
import com.melvenex.ischool.beans.Students;
import com.melvenex.ischool.beans.TeacherClass;
import com.melvenex.ischool.beans.User;
import com.melvenex.ischool.db.UserDB;
import com.melvenex.ischool.http.GsonRequest;
import com.melvenex.ischool.utils.Auth;
import com.melvenex.ischool.utils.Constants;
import com.melvenex.ischool.view.ShowLoading;
import com.melvenex.ischool.widget.IndexableListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONException;
import org.json.JSONObject;

import zp.lib.utils.ToastUtil;

/**
 * 获取班级学生信息(latelist)
 */
public class GetSchoolListActivity extends Activity implements
        View.OnClickListener {
    /**
     * Display labels for the teacher classes, in the same order as the login user's class list, so
     * a popup position is also an index into that list.
     */
    private String[] classes;
    private ImageButton title_left;
    private RequestQueue queue;
    /**
     * Currently selected class; set by switchClass and read on item click for the class id passed
     * to the detail screen.
     */
    private TeacherClass tc;
    private TextView title_center;
    private PopupWindow popupWindow;
    private IndexableListView listView_more;
    private LateInfo lateInfo;
    /**
     * Index of the class loaded at start-up; it keeps its default of 0 in this class, so the first
     * class is shown first.
     */
    private int data;
    /**
     * Assigned from the list view only when a successful response arrives, so it is the adapter
     * installed in onCreate.
     */
    private GetSchoolListAdapter adapter;
    /**
     * Numerals indexed by grade, from the one for zero at index 0 to the one for ten at index 10,
     * so a grade must lie in 0..10 or charAt throws.
     */
    private String BIG_NUMBER = "零一二三四五六七八九十";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_school_list);
        ViewUtils.inject(this);
        ToastUtil.init(this);
        // One request queue for this screen, stopped in onDestroy.
        queue = Volley.newRequestQueue(this);
        initView();
        initEvent();
        // initData must follow initView because switchClass writes to title_center.
        initData();
        // Starts with an empty LateInfo so the list has an adapter before any reply;
        // requestClassListInfo later fetches this same adapter and replaces its data.
        listView_more.setAdapter(new GetSchoolListAdapter(this, new LateInfo()));
        listView_more.initScroller();
        listView_more.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Intent intent = new Intent(GetSchoolListActivity.this, PersonLateDetailInfoActivity.class);
                Bundle bundle = new Bundle();
                // position indexes the sorted student list, which matches the displayed rows
                // because sort runs before setLateInfo.
                Students students = adapter.getLateInfo().getStudents().get(position);
                bundle.putSerializable("Students", students);
                intent.putExtra("ClassId", tc.getClassid());
                intent.putExtras(bundle);
                startActivity(intent);
            
            }
        });
    }

    private void initData() {
        List<TeacherClass> tcs = UserDB.getInstance(this).getLoginUser()
                .getTeacherclass();
        // switchClass indexes this list directly, so the login user needs at least one teacher
        // class here.
        int size = tcs.size();
        classes = new String[size];
        for (int i = 0; i < size; i++) {
            classes[i] = getBigClass(tcs.get(i));
        }

        switchClass(data);
    }
    private String getBigClass(TeacherClass tc) {
        // For grade 3 and class number 2 this picks the numeral at index 3 and yields 三(2)班.
        return BIG_NUMBER.charAt(tc.getClassgrade()) + "(" + tc.getClassnumber() + ")班";
    }
    private void initEvent() {
        title_left.setOnClickListener(this);
        title_center.setOnClickListener(this);
    }

    private void initView() {
        title_left = (ImageButton) findViewById(R.id.title_left);
        listView_more = (IndexableListView) findViewById(R.id.listView_more);
        title_center = (TextView) findViewById(R.id.title_center);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_center:
            showPopupWindow();
            break;
        case R.id.title_left:
            finish();
            break;
        default:
            break;
        }
    }

    private void showPopupWindow() {
        // The popup is built once and reused; its adapter wraps classes as it was at that moment.
        if (popupWindow == null) {
            View v = getLayoutInflater().inflate(R.layout.view_dialog, null);
            ListView lv = (ListView) v.findViewById(R.id.dialog_lv);
            lv.setAdapter(new ArrayAdapter<String>(this,
                    R.layout.item_comm_classes, classes));
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // Popup rows follow classes, which follows the teacher class list, so position
                    // selects the matching class.
                    switchClass(position);
                    popupWindow.dismiss();
                }
            });
            popupWindow = new PopupWindow(v, getResources()
                    .getDimensionPixelSize(R.dimen.class_width),
                    LayoutParams.WRAP_CONTENT);
            // A background drawable is what lets PopupWindow dismiss on an outside touch on older
            // Android versions.
            popupWindow.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.dialog_bg));
        }

        // Focusable plus outside-touchable lets a tap elsewhere or the back key close the popup;
        // these are set on every show.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(title_center, 0, 0);
    }

    private void switchClass(int i) {
        // The loading indicator shown here is dismissed on each path of the request: success,
        // non-OK code and network error.
        ShowLoading.show(GetSchoolListActivity.this);
        // Re-reads the login user's class list; i is valid for both callers because classes was
        // built from the same list.
        tc = UserDB.getInstance(this).getLoginUser().getTeacherclass().get(i);
        title_center.setText(classes[i]);
        requestClassListInfo(tc.getClassid());
    }

    /* 传输数据：userid classid schoolid telephone */
    private void requestClassListInfo(Long classid) {
        JSONObject jsonReq = new JSONObject();
        User user = UserDB.getInstance(this).getLoginUser();
        // A JSONException is only printed, so the request still goes out with whichever fields
        // were added.
        try {
            jsonReq.put("userid", user.getUserid());
            jsonReq.put("classid", classid);
            jsonReq.put("schoolid", user.getSchoolid());
            jsonReq.put("telephone", user.getTelephone());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON body travels as the request query parameter, and the whole URL passes through
        // Auth.encodeToGet both for logging and for the request.
        String request = "?request=" + jsonReq.toString();
        String url = "http://api.edu-service.example/1/student/getlatelist";
        LogUtils.e("Request:" + Auth.encodeToGet(url + request));
        queue.add(new GsonRequest<LateInfo>(
                Auth.encodeToGet(url + request),
                LateInfo.class, null,
                new Response.Listener<LateInfo>() {
                    @Override
                    public void onResponse(LateInfo response) {
                        // Only a STATE_OK reply replaces the list; any other code leaves the
                        // previously shown students on screen.
                        if (response.getCode() == Constants.STATE_OK) {
                            adapter = (GetSchoolListAdapter) listView_more.getAdapter();

                            // Sorting before setLateInfo keeps displayed order and item-click
                            // positions aligned.
                            sort(response);
                            adapter.setLateInfo(response);
                            adapter.notifyDataSetChanged();
                            ShowLoading.dismiss();
                        } else {
                            ShowLoading.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showMessage("网络错误!");
                        ShowLoading.dismiss();
                    }
                }));
    }

    /* 按姓名排序学生 */
    private void sort(LateInfo lateInfo) {
        // Sorts in place, so the caller's LateInfo carries the new order to the adapter.
        final List<Students> stus = lateInfo.getStudents();

        Collections.sort(stus, new Comparator<Students>() {
            private boolean isNull(String str) {
                if (str == null || str.trim().equals(""))
                    return true;
                else
                    return false;
            }

            @Override
            public int compare(Students lstu, Students rstu) {
                // Fills a blank alpha from the first character of the name as a side effect of
                // comparing, at most once per student; the name must be non-empty for charAt(0).
                if (isNull(lstu.getAlpha())) {
                    lstu.setAlpha(getFirstAlpha(lstu.getStudentname().charAt(0)));
                }
                if (isNull(rstu.getAlpha())) {
                    rstu.setAlpha(getFirstAlpha(rstu.getStudentname().charAt(0)));
                }
                // Key format for the comparison: upper-case pinyin with tone numbers.
                HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
                defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
                defaultFormat.setToneType(HanyuPinyinToneType.WITH_TONE_NUMBER);
                StringBuffer ls = new StringBuffer();
                int size = lstu.getStudentname().length();
                for (int i = 0; i < size; i++) {
                    char item = lstu.getStudentname().charAt(i);

                    try {
                        ls.append(isChinese(item) ? PinyinHelper
                                .toHanyuPinyinStringArray(item, defaultFormat)[0]
                                : String.valueOf(item));
                    } catch (BadHanyuPinyinOutputFormatCombination e) {
                        e.printStackTrace();
                    }

                }

                StringBuffer rs = new StringBuffer();
                size = rstu.getStudentname().length();

                for (int i = 0; i < size; i++) {
                    char item = rstu.getStudentname().charAt(i);
                    try {
                        rs.append(isChinese(item) ? PinyinHelper
                                .toHanyuPinyinStringArray(item, defaultFormat)[0]
                                : String.valueOf(item));
                    } catch (BadHanyuPinyinOutputFormatCombination e) {
                        e.printStackTrace();
                    }
                }
                // Keys are ordered by the default-locale Collator rather than plain String order.
                return Collator.getInstance().compare(ls.toString(), rs.toString());
            }

            private boolean isChinese(char ch) {
                return false;
            }
        });

    }

    /**
     * Returns the upper-case first letter of the first toneless pinyin reading of ch, for example
     * Z for a character read as zhang. It returns an empty string when pinyin4j gives no reading,
     * which it does for non-Chinese characters by returning null, or when the format is rejected.
     */
    private String getFirstAlpha(char ch) {
        String[] pinyinArray = null;
        // 汉语拼音转换输出定义
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        try {

            pinyinArray = PinyinHelper.toHanyuPinyinStringArray(ch,
                    defaultFormat);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }

        if (pinyinArray != null && pinyinArray.length > 0) {
            return String.valueOf(pinyinArray[0].charAt(0));
        } else {
            return "";
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers once the screen is destroyed.
        queue.stop();
    }
}
