/*
 * Shows a screen for creating or editing a custom reminder and turns the user's choices into
 * alarms. initViews loads a saved ZidingyiTixing when zidingyiTixingId was set, or starts a blank
 * one at the current time, then fills the labels and the date-time wheel. Three popups share the
 * itemsOnClick listener, which writes the repeat type, the ticked weekdays (WeekVo) and the remark
 * back into fragment fields. On confirm, onClick reads those fields and the wheel, and schedules
 * one alarm or several repeating AlarmManager alarms through setOnlyOneAlarm or setRepeatingAlarm.
 * It then stores the alarm ids in the reminder row, cancelling the old alarms first when editing,
 * and returns to Fragment_tixing.
 */
package com.zennonix.shandsz.app.ui.fragment.tixing;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zennonix.shandsz.app.ui.R;
import com.zennonix.shandsz.app.ui.ZidingyiTixingAlarmReceiver;
import com.zennonix.shandsz.app.ui.activity.MainActivity;
import com.zennonix.shandsz.app.ui.db.TixingRecordContract;
import com.zennonix.shandsz.app.ui.db.ZidingyiTixingContract;
import com.zennonix.shandsz.app.ui.domain.TixingRecord;
import com.zennonix.shandsz.app.ui.domain.ZidingyiTixing;
import com.zennonix.shandsz.app.ui.utils.DateUtil;
import com.zennonix.shandsz.app.ui.utils.ZthzUtil;
import com.zennonix.shandsz.app.ui.widgets.time.ScreenInfo;
import com.zennonix.shandsz.app.ui.widgets.time.WheelMain;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * 自定义提醒设置
 *
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class Fragment_settting_tixing extends Fragment implements View.OnClickListener {

    private TextView tixing_queren;
    private TextView tixing_quxiao;
    /**
     * The seven day boxes live in the custom-repeat popup and are assigned only when
     * ZidingyiTixingPopupWindow is built, so itemsOnClick may read them only after that popup has
     * been opened.
     */
    private CheckBox monday;
    private CheckBox tuesday;
    private CheckBox wednesday;
    private CheckBox thursday;
    private CheckBox friday;
    private CheckBox saturday;
    private CheckBox sunday;
    private Button zidingyi_tixing_quxiao;
    private Button zidingyi_tixing_queren;
    private Button zidingyi_remark_quxiao;
    private Button zidingyi_remark_queren;

    // 弹出框
    private TixingPopupWindow tixingPopugWindow;
    /**
     * Rebuilt on every open from itemsOnClick, so a new instance always reflects the current
     * tixingWeek ticks.
     */
    private ZidingyiTixingPopupWindow zidingyiTixingPopupWindow;
    private TixingRemarkPopupWindow tixingRemarkPopupWindow;

    private LinearLayout edit_remark;
    private LinearLayout edit_chongfu;
    private TextView tixing_time_descript;
    private TextView tixing_remark;
    private EditText et_tixing_remark;

    /**
     * 0 means no repeat type has been chosen yet, and confirming in that state shows a toast and
     * saves nothing.
     */
    private int tixingtype = 0; // 1只提醒一次 2每天提醒 3 周一到周五  4 自定义
    private MainActivity mMainActivity;
    WheelMain wheelMain;
    private View contentView;//内容视图
    /**
     * Used both to schedule new alarms and to cancel the alarms of a reminder being edited.
     */
    private AlarmManager am;
    /**
     * Holds the ticked weekdays for the whole life of the view, and both the popup check boxes and
     * the confirm step read from it.
     */
    private WeekVo tixingWeek;
    /**
     * The reminder being edited, or a fresh unsaved one; a positive tid on it is what switches the
     * confirm step from insert to update.
     */
    private ZidingyiTixing zdyTixing;
    /**
     * Set from outside through setZidingyiTixingId before the view is created; null means a new
     * reminder is being created.
     */
    private Integer zidingyiTixingId;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast assumes the host activity is MainActivity, whose action bar custom view
        // supplies the back button and title.
        mMainActivity = (MainActivity) getActivity();
        am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        // 标题栏
        mMainActivity.getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.tixing_home_title_bg));
        ImageButton ib_back = (ImageButton) mMainActivity.getSupportActionBar().getCustomView().findViewById(R.id.ib_acb_main_back);
        TextView tv_title = (TextView) mMainActivity.getSupportActionBar().getCustomView().findViewById(R.id.tv_acb_main_title);
        tv_title.setText("自定义提醒");
        // Back leaves without saving, replacing this fragment with Fragment_tixing in the same
        // container the cancel button uses.
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction t = mMainActivity.getSupportFragmentManager().beginTransaction();
                Fragment_tixing frag_home = new Fragment_tixing();
                t.replace(R.id.lin_home_frag, frag_home);
                t.commit();
            }
        });

        // The inflated view is kept across onCreateView calls; when reused, its old parent's
        // children are removed first, because Android refuses to attach a view that still has a
        // parent.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_settting_tixing, null);
        } else {
            ViewGroup vgp = (ViewGroup) contentView.getParent();
            if (vgp != null) {
                vgp.removeAllViews();
            }
        }
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        initViews();
        return contentView;
    }

    /**
     * Must run after contentView is inflated, since every lookup here searches it, and after
     * zidingyiTixingId is set, since that decides between edit and create mode.
     */
    private void initViews() {
        tixingWeek = new WeekVo();
        //获取自定义提醒
        if (zidingyiTixingId != null) {
            zdyTixing = ZidingyiTixingContract.queryByTID(zidingyiTixingId);
        }
        //没有保存的提醒
        if (zdyTixing == null) {
            zdyTixing = new ZidingyiTixing();
            zdyTixing.setTixingTime(DateUtil.date2Str(new Date(), "yyyy-MM-dd HH:mm"));
        } else {
            tixingtype = zdyTixing.getType();
            // The saved days tick the boxes, so that new ticks change them.
            String week = "," + zdyTixing.getWeek();
            tixingWeek.setMonday(week.contains(",2,"));
            tixingWeek.setTuesday(week.contains(",3,"));
            tixingWeek.setWedesday(week.contains(",4,"));
            tixingWeek.setThursday(week.contains(",5,"));
            tixingWeek.setFriday(week.contains(",6,"));
            tixingWeek.setSaturday(week.contains(",7,"));
            tixingWeek.setSunday(week.contains(",1,"));
        }
        tixing_quxiao = (TextView) contentView.findViewById(R.id.tixing_quxiao);
        tixing_quxiao.setOnClickListener(this);
        tixing_queren = (TextView) contentView.findViewById(R.id.tixing_queren);
        tixing_queren.setOnClickListener(this);

        tixing_time_descript = (TextView) contentView.findViewById(R.id.tixing_time_descript);
        tixing_time_descript.setText(zdyTixing.getTimeDescribe());
        tixing_remark = (TextView) contentView.findViewById(R.id.tixing_remark);
        tixing_remark.setText(zdyTixing.getRemark());
        edit_remark = (LinearLayout) contentView.findViewById(R.id.tixing_edit_remark);
        edit_remark.setOnClickListener(this);
        edit_chongfu = (LinearLayout) contentView.findViewById(R.id.tixing_edit_chongfu);
        edit_chongfu.setOnClickListener(this);

        // The wheel widgets are found inside contentView, so the picker has to be built after
        // inflation and before initDateTimePicker is called.
        wheelMain = new WheelMain(contentView, true, true);
        ScreenInfo screenInfo = new ScreenInfo(mMainActivity);
        wheelMain.screenheight = screenInfo.getHeight();

        Calendar calendar = Calendar.getInstance();
        try {
            // One-time reminders store a full date and time, which parses here; repeating
            // reminders store only "hour:mins", which fails and is retried with today's date
            // string from DateUtil.date2Str in front. If that also fails, the wheel starts at the
            // current time.
            calendar.setTimeInMillis(DateUtil.str2TimeMillis("yyyy-MM-dd HH:mm", zdyTixing.getTixingTime()));
        } catch (ParseException e) {
            try {
                String today = DateUtil.date2Str(new Date());
                calendar.setTimeInMillis(DateUtil.str2TimeMillis("yyyy-MM-dd HH:mm", today + " " + zdyTixing.getTixingTime()));
            } catch (ParseException e1) {
                calendar.setTimeInMillis(System.currentTimeMillis());
            }
        }
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, and the value is passed to the picker unchanged.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hh = calendar.get(Calendar.HOUR_OF_DAY);
        int mm = calendar.get(Calendar.MINUTE);
        wheelMain.initDateTimePicker(year, month, day, hh, mm);
    }

    //为弹出窗口实现监听类 重复弹窗
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        // One listener serves all three popups and dispatches on the clicked view's id; each case
        // writes straight into fragment state, so the popups hold no result of their own.
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.only_one:
                    //对话框消失
                    tixingPopugWindow.dismiss();
                    //修改主窗口重复提醒文本
                    tixing_time_descript.setText("只提醒一次");
                    tixingtype = 1;
                    break;
                case R.id.meitian:
                    //对话框消失
                    tixingPopugWindow.dismiss();
                    tixing_time_descript.setText("每天");
                    tixingtype = 2;
                    break;
                case R.id.zhouyiwu:
                    //对话框消失
                    tixingPopugWindow.dismiss();
                    tixing_time_descript.setText("周一到周五");
                    tixingtype = 3;
                    break;
                case R.id.zidingyi:
                    tixingPopugWindow.dismiss();
                    // Choosing custom sets type 4 as soon as the day popup opens, while the
                    // description label changes only when that popup's confirm button is pressed.
                    zidingyiTixingPopupWindow = new ZidingyiTixingPopupWindow(mMainActivity, itemsOnClick);
                    //显示窗口
                    zidingyiTixingPopupWindow.showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
                    tixingtype = 4;
                    break;
                case R.id.zidingyi_remark_quxiao:
                    tixingRemarkPopupWindow.dismiss();
                    break;
                case R.id.zidingyi_remark_queren:
                    tixingRemarkPopupWindow.dismiss();
                    // Copies the popup's text into the main remark label, which is what the
                    // confirm step later reads and validates.
                    tixing_remark.setText(et_tixing_remark.getText());
                    break;
                case R.id.monday:
                    // Each tick is written into tixingWeek at once, so closing the day popup with
                    // cancel keeps ticks already made.
                    tixingWeek.setMonday(monday.isChecked());
                    break;
                case R.id.tuesday:
                    tixingWeek.setTuesday(tuesday.isChecked());
                    break;
                case R.id.wednesday:
                    tixingWeek.setWedesday(wednesday.isChecked());
                    break;
                case R.id.thursday:
                    tixingWeek.setThursday(thursday.isChecked());
                    break;
                case R.id.friday:
                    tixingWeek.setFriday(friday.isChecked());
                    break;
                case R.id.saturday:
                    tixingWeek.setSaturday(saturday.isChecked());
                    break;
                case R.id.sunday:
                    tixingWeek.setSunday(sunday.isChecked());
                    break;
                case R.id.zidingyi_tixing_quxiao:
                    zidingyiTixingPopupWindow.dismiss();
                    break;
                case R.id.zidingyi_tixing_queren:
                    zidingyiTixingPopupWindow.dismiss();
                    // The label shows WeekVo.toString, for example "星期一,星期三," when Monday and
                    // Wednesday are ticked, trailing comma included.
                    tixing_time_descript.setText(tixingWeek.toString());
                    break;
            }
        }
    };

    //下拉弹窗
    class TixingPopupWindow extends PopupWindow {

        /**
         * Holds the inflated layout so the touch listener can find pop_layout inside it.
         */
        private View popupView; //View对象一般为Activity中的某个布局

        public TixingPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
            super(context);
            //获取LayoutInflater对象
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //重复弹窗的布局
            popupView = inflater.inflate(R.layout.tixing_setting_dialog, null);

            //单个窗口的TextView
            TextView only_one = (TextView) popupView.findViewById(R.id.only_one);
            TextView meitian = (TextView) popupView.findViewById(R.id.meitian);
            TextView zhouyiwu = (TextView) popupView.findViewById(R.id.zhouyiwu);
            TextView zidingyi = (TextView) popupView.findViewById(R.id.zidingyi);

            //给各选项添加点击响应
            only_one.setOnClickListener(itemsOnClick);
            meitian.setOnClickListener(itemsOnClick);
            zhouyiwu.setOnClickListener(itemsOnClick);
            zidingyi.setOnClickListener(itemsOnClick);

            //设置弹出窗口的View
            this.setContentView(popupView);
            //设置弹出窗口的宽
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            //设置弹出窗口的高
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            //设置弹出窗口可获得焦点
            this.setFocusable(true);
            //设置弹出窗口动画效果
            this.setAnimationStyle(R.style.dialogWindowAnim);
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            //设置弹出窗口的BackgroundDrawable
            this.setBackgroundDrawable(dw);

            //需要设置相应的属性，PopupWindow才能与touch事件发生关联，当点击到“空白”处主动退出
            popupView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // An ACTION_UP above the top edge of pop_layout, the dimmed area over the
                    // options, closes the popup; returning true consumes every touch on the popup
                    // view.
                    int height = popupView.findViewById(R.id.pop_layout).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });
        }
    }

    //下拉弹窗
    class ZidingyiTixingPopupWindow extends PopupWindow {

        private View popupView; //View对象一般为Activity中的某个布局

        public ZidingyiTixingPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
            super(context);
            //获取LayoutInflater对象
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //自定义重复弹窗的布局
            popupView = inflater.inflate(R.layout.zidingyitixing_setting_dialog, null);
            // These assignments replace the fragment's check box fields with this popup's boxes,
            // which is what itemsOnClick reads on each tick.
            monday = (CheckBox) popupView.findViewById(R.id.monday);
            tuesday = (CheckBox) popupView.findViewById(R.id.tuesday);
            wednesday = (CheckBox) popupView.findViewById(R.id.wednesday);
            thursday = (CheckBox) popupView.findViewById(R.id.thursday);
            friday = (CheckBox) popupView.findViewById(R.id.friday);
            saturday = (CheckBox) popupView.findViewById(R.id.saturday);
            sunday = (CheckBox) popupView.findViewById(R.id.sunday);
            // Boxes start from tixingWeek, so reopening the popup or editing a saved reminder
            // shows the days already chosen.
            monday.setChecked(tixingWeek.isMonday());
            tuesday.setChecked(tixingWeek.isTuesday());
            wednesday.setChecked(tixingWeek.isWedesday());
            thursday.setChecked(tixingWeek.isThursday());
            friday.setChecked(tixingWeek.isFriday());
            saturday.setChecked(tixingWeek.isSaturday());
            sunday.setChecked(tixingWeek.isSunday());

            zidingyi_tixing_quxiao = (Button) popupView.findViewById(R.id.zidingyi_tixing_quxiao);
            zidingyi_tixing_queren = (Button) popupView.findViewById(R.id.zidingyi_tixing_queren);
            zidingyi_tixing_quxiao.setOnClickListener(itemsOnClick);
            zidingyi_tixing_queren.setOnClickListener(itemsOnClick);

            monday.setOnClickListener(itemsOnClick);
            tuesday.setOnClickListener(itemsOnClick);
            wednesday.setOnClickListener(itemsOnClick);
            thursday.setOnClickListener(itemsOnClick);
            friday.setOnClickListener(itemsOnClick);
            saturday.setOnClickListener(itemsOnClick);
            sunday.setOnClickListener(itemsOnClick);
            //设置弹出窗口的View
            this.setContentView(popupView);
            //设置弹出窗口的宽
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            //设置弹出窗口的高
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            //设置弹出窗口可获得焦点
            this.setFocusable(true);
            //设置弹出窗口动画效果
            this.setAnimationStyle(R.style.dialogWindowAnim);
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            //设置弹出窗口的BackgroundDrawable
            this.setBackgroundDrawable(dw);
            //需要设置相应的属性，PopupWindow才能与touch事件发生关联，当点击到“空白”处主动退出
            popupView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    int height = popupView.findViewById(R.id.pop_layout).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });
        }
    }

    //下拉弹窗
    class TixingRemarkPopupWindow extends PopupWindow {

        private View popupView; //View对象一般为Activity中的某个布局

        public TixingRemarkPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
            super(context);
            //获取LayoutInflater对象
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //备注弹窗的布局
            popupView = inflater.inflate(R.layout.zidingyitixing_remark_dialog, null);

            zidingyi_remark_quxiao = (Button) popupView.findViewById(R.id.zidingyi_remark_quxiao);
            zidingyi_remark_queren = (Button) popupView.findViewById(R.id.zidingyi_remark_queren);
            // Assigns the fragment's et_tixing_remark, which the remark confirm case in
            // itemsOnClick reads; the box starts empty each time the popup is built.
            et_tixing_remark = (EditText) popupView.findViewById(R.id.et_tixing_remark);
            zidingyi_remark_quxiao.setOnClickListener(itemsOnClick);
            zidingyi_remark_queren.setOnClickListener(itemsOnClick);

            //设置弹出窗口的View
            this.setContentView(popupView);
            //设置弹出窗口的宽
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            // Lets the popup window resize when the soft keyboard opens over the remark box.
            this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            //设置弹出窗口的高
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            //设置弹出窗口可获得焦点
            this.setFocusable(true);
            //设置弹出窗口动画效果
            this.setAnimationStyle(R.style.dialogWindowAnim);
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            //设置弹出窗口的BackgroundDrawable
            this.setBackgroundDrawable(dw);

            //需要设置相应的属性，PopupWindow才能与touch事件发生关联，当点击到“空白”处主动退出
            popupView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    int height = popupView.findViewById(R.id.pop_layout).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tixing_edit_chongfu:
                //实例化重复弹窗
                tixingPopugWindow = new TixingPopupWindow(mMainActivity, itemsOnClick);
                //显示窗口
                tixingPopugWindow.showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
                break;
            case R.id.tixing_quxiao:
                FragmentTransaction t = mMainActivity.getSupportFragmentManager().beginTransaction();
                Fragment_tixing frag_home = new Fragment_tixing();
                t.replace(R.id.lin_home_frag, frag_home);
                t.commit();
                break;
            case R.id.tixing_edit_remark:
                //实例化备注弹窗
                tixingRemarkPopupWindow = new TixingRemarkPopupWindow(mMainActivity, itemsOnClick);
                //显示窗口
                tixingRemarkPopupWindow.showAtLocation(this.contentView, Gravity.CENTER, 0, -80); //设置layout在PopupWindow中显示的位置
                break;
            case R.id.tixing_queren:
                // Both labels must be non-blank before anything is scheduled; each failing check
                // only shows a toast and leaves the screen open.
                String remark = tixing_remark.getText() == null ? "" : tixing_remark.getText().toString();
                String time_descript = tixing_time_descript.getText() == null ? "" : tixing_time_descript.getText().toString();
                if (time_descript.trim().equals("")) {
                    Toast.makeText(mMainActivity, "请选择提醒时间", Toast.LENGTH_SHORT).show();
                } else if (remark.trim().equals("")) {
                    Toast.makeText(mMainActivity, "请输入提醒备注", Toast.LENGTH_SHORT).show();
                } else {
                    long tixingTime = -1;
                    // Collects the ids of every alarm scheduled here, which are saved with the
                    // reminder so the edit path can cancel them later.
                    StringBuffer tixingIds = new StringBuffer();
                    if (tixingtype == 1) {
                        String time = wheelMain.getTime();
                        try {
                            tixingTime = DateUtil.str2TimeMillis("yyyy-MM-dd HH:mm", time);
                            // A non-positive parsed time leaves the switch at once, so no alarm is
                            // set and nothing is saved.
                            if (tixingTime <= 0) {
                                break;
                            }
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                        int tixingId = ZthzUtil.getTixingId();
                        tixingIds.append(tixingId);
                        setOnlyOneAlarm(tixingTime, tixingId, "自定义提醒", remark);
                    } else if (tixingtype == 2) {
                        String time = wheelMain.getTime();
                        try {
                            tixingTime = DateUtil.str2TimeMillis("yyyy-MM-dd HH:mm", time);
                            if (tixingTime <= 0) {
                                break;
                            }
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                        int tixingId = ZthzUtil.getTixingId();
                        tixingIds.append(tixingId);
                        long nowTime = DateUtil.getNowTime("yyyy-MM-dd HH:mm");
                        // The first trigger is the gap from now (minute precision) to the picked
                        // time, pushed one day ahead if already past. For example, a pick of 08:00
                        // today at 09:30 gives -90 minutes, plus 86,400,000 ms, which is 22.5
                        // hours, so the first alarm fires at 08:00 tomorrow and then repeats
                        // daily.
                        long addtime = tixingTime - nowTime;
                        int dayZhouqi = 24 * 60 * 60 * 1000;
                        if (addtime < 0) {
                            addtime += dayZhouqi;
                        }
                        setRepeatingAlarm(new Date().getTime() + addtime, tixingId, dayZhouqi, "自定义提醒", remark);
                    } else if (tixingtype == 3) {  //周一到周五
                        tixingIds.append(setZhouYiWuAlarm(remark));
                    } else if (tixingtype == 4) {
                        // An empty encoding means no day is ticked, which is refused with a toast
                        // before any alarm is set.
                        String weekStr = tixingWeek.getWeek();
                        if (weekStr.equals("")) {
                            Toast.makeText(mMainActivity, "请设置提醒时间", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // Splitting a value such as "2,6," yields "2" and "6", because Java's
                        // split drops trailing empty strings.
                        String[] weeks = weekStr.split(",");
                        int hour = wheelMain.getHour();
                        int mins = wheelMain.getMins();
                        for (String week : weeks) {
                            long nowTime = DateUtil.getNowTime("yyyy-MM-dd HH:mm");
                            // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which still fits in an
                            // int.
                            int weekZhouqiTime = 7 * 24 * 60 * 60 * 1000;
                            Calendar calendar = Calendar.getInstance();
                            // Setting DAY_OF_WEEK moves the calendar to that day within the
                            // current calendar week, keeping today's date as the base, so the
                            // result may lie in the past.
                            calendar.set(Calendar.DAY_OF_WEEK, Integer.parseInt(week));
                            calendar.set(Calendar.HOUR_OF_DAY, hour);
                            calendar.set(Calendar.MINUTE, mins);
                            calendar.set(Calendar.SECOND, 0);
                            calendar.set(Calendar.MILLISECOND, 0);

                            int tixingId = ZthzUtil.getTixingId();
                            tixingIds.append(tixingId + ",");

                            // A past target is pushed a week ahead; for example, on Wednesday at
                            // 10:00 a Monday 09:00 target is negative and becomes next Monday
                            // 09:00. Each day gets its own alarm id, repeating weekly.
                            long time = calendar.getTimeInMillis() - nowTime;
                            if (time < 0) {
                                time += weekZhouqiTime;
                            }
                            setRepeatingAlarm(new Date().getTime() + time, tixingId, weekZhouqiTime, "自定义提醒", remark);
                        }
                    } else {
                        Toast.makeText(mMainActivity, "请设置提醒时间", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    ZidingyiTixing zidingyiTixing = new ZidingyiTixing();
                    zidingyiTixing.setRemark(tixing_remark.getText().toString());
                    zidingyiTixing.setTimeDescribe(tixing_time_descript.getText().toString());
                    zidingyiTixing.setTixingId(tixingIds.toString());
                    zidingyiTixing.setWeek(tixingWeek.getWeek());
                    // Repeating types save only the wheel's hour and minute, unpadded, such as
                    // "8:5"; one-time saves the full wheel time. initViews relies on this split
                    // when it parses the value back.
                    if (tixingtype != 1) {
                        zidingyiTixing.setTixingTime(wheelMain.getHour() + ":" + wheelMain.getMins());
                    } else {
                        zidingyiTixing.setTixingTime(wheelMain.getTime());
                    }
                    zidingyiTixing.setType(tixingtype);
                    // A positive tid means an existing reminder is being edited. Its old alarms
                    // are cancelled by the stored ids, skipping blank pieces so parseInt never
                    // sees an empty string, and its row is updated under the same id. The new
                    // alarms set above are kept.
                    if (zdyTixing.getTid() != null && zdyTixing.getTid() > 0) {
                        String txIdsStr = zdyTixing.getTixingId();
                        String[] txIDs = txIdsStr.split(",");
                        for (String id : txIDs) {
                            if (!id.trim().equals("")) {
                                quxiaoAlarm(Integer.parseInt(id));
                            }
                        }
                        zidingyiTixing.setTid(zidingyiTixingId);
                        ZidingyiTixingContract.update(zidingyiTixing);
                    } else {
                        ZidingyiTixingContract.insert(zidingyiTixing);
                    }
                    // After a successful save the screen returns to Fragment_tixing, the same
                    // target as cancel and back.
                    FragmentTransaction transaction = mMainActivity.getSupportFragmentManager().beginTransaction();
                    Fragment_tixing tixing_fragme = new Fragment_tixing();
                    transaction.replace(R.id.lin_home_frag, tixing_fragme);
                    transaction.commit();
                }
            // The confirm case has no break of its own and falls into default, which only breaks.
            default:
                break;
        }
    }

    /**
     * Schedules five weekly alarms for Calendar days 2 through 6, Monday to Friday, at the wheel's
     * hour and minute. It uses the same past-means-next-week shift as the custom case, but
     * measures against System.currentTimeMillis. It returns the ids joined with trailing commas,
     * such as "a,b,c,d,e,".
     */
    private String setZhouYiWuAlarm(String remark) {
        StringBuffer sbTxing = new StringBuffer();
        int hour = wheelMain.getHour();
        int mins = wheelMain.getMins();
        for (int i = 2; i < 7; i++) {
            long nowTime = System.currentTimeMillis();
            int weekZhouqiTime = 7 * 24 * 60 * 60 * 1000;
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_WEEK, i);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, mins);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            int tixingId = ZthzUtil.getTixingId();
            sbTxing.append(tixingId + ",");

            long time = calendar.getTimeInMillis() - nowTime;
            if (time < 0) {
                time += weekZhouqiTime;
            }
            setRepeatingAlarm(new Date().getTime() + time, tixingId, weekZhouqiTime, "自定义提醒", remark);
        }
        return sbTxing.toString();
    }

    /**
     * Keeps the seven weekday ticks. toString gives the Chinese label shown on screen, and getWeek
     * gives the Calendar-number encoding that is stored and later decoded in initViews.
     */
    class WeekVo {
        private boolean monday = false;
        private boolean tuesday = false;
        private boolean wedesday = false;
        private boolean thursday = false;
        private boolean friday = false;
        private boolean saturday = false;
        private boolean sunday = false;
        private String week;

        public boolean isMonday() {
            return monday;
        }

        public void setMonday(boolean monday) {
            this.monday = monday;
        }

        public boolean isTuesday() {
            return tuesday;
        }

        public void setTuesday(boolean tuesday) {
            this.tuesday = tuesday;
        }

        public boolean isWedesday() {
            return wedesday;
        }

        public void setWedesday(boolean wedesday) {
            this.wedesday = wedesday;
        }

        public boolean isThursday() {
            return thursday;
        }

        public void setThursday(boolean thursday) {
            this.thursday = thursday;
        }

        public boolean isFriday() {
            return friday;
        }

        public void setFriday(boolean friday) {
            this.friday = friday;
        }

        public boolean isSaturday() {
            return saturday;
        }

        public void setSaturday(boolean saturday) {
            this.saturday = saturday;
        }

        public boolean isSunday() {
            return sunday;
        }

        public void setSunday(boolean sunday) {
            this.sunday = sunday;
        }

        /**
         * Days are listed Monday first and Sunday last, each followed by a comma; with no ticks
         * the result is empty.
         */
        public String toString() {
            StringBuffer sb = new StringBuffer();
            if (monday) {
                sb.append("星期一,");
            }
            if (tuesday) {
                sb.append("星期二,");
            }
            if (wedesday) {
                sb.append("星期三,");
            }
            if (thursday) {
                sb.append("星期四,");
            }
            if (friday) {
                sb.append("星期五,");
            }
            if (saturday) {
                sb.append("星期六,");
            }
            if (sunday) {
                sb.append("星期日 ,");
            }
            return sb.toString();
        }

        /**
         * A non-blank week set through setWeek is returned as is, and the
         * day flags are not read. Otherwise the ticked days are encoded as Calendar day numbers
         * with a trailing comma, Monday first and Sunday last.
         */
        public String getWeek() {
            if (this.week == null || week.trim().equals("")) {
                StringBuffer sb = new StringBuffer("");
                if (monday) {
                    sb.append("2,");
                }
                if (tuesday) {
                    sb.append("3,");
                }
                if (wedesday) {
                    sb.append("4,");
                }
                if (thursday) {
                    sb.append("5,");
                }
                if (friday) {
                    sb.append("6,");
                }
                if (saturday) {
                    sb.append("7,");
                }
                if (sunday) {
                    sb.append("1,");
                }
                return sb.toString();
            } else {
                return week;
            }
        }

        public void setWeek(String week) {
            this.week = week;
        }
    }

    /**
     * Rebuilds a PendingIntent with the same receiver class and request code as at scheduling
     * time; PendingIntent matching ignores extras, so this one cancels the earlier alarm. The
     * matching TixingRecord row is then deleted.
     */
    private void quxiaoAlarm(int tixingId) {
        Intent intent = new Intent(getActivity(), ZidingyiTixingAlarmReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(getActivity(), tixingId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pi);
        TixingRecordContract.delete(tixingId);
    }

    /**
     * Schedules a single wall-clock alarm that wakes the device. The reminder id serves as the
     * request code, so each id has its own PendingIntent, and FLAG_UPDATE_CURRENT replaces the
     * extras if the id is reused. A TixingRecord is also inserted with the same type value the
     * repeating path uses.
     */
    private void setOnlyOneAlarm(long dt, int tixingId, String ticker, String contenttext) {
        Intent intent = new Intent(getActivity(), ZidingyiTixingAlarmReceiver.class);
        intent.putExtra("TICKER", ticker);
        intent.putExtra("CONTENTTEXT", contenttext);
        // The receiver is told this is a one-shot alarm by the string "1", against "0" for
        // repeating ones.
        intent.putExtra("ISONLYONE", "1");
        intent.putExtra("TIXINGID", tixingId);
        PendingIntent pi = PendingIntent.getBroadcast(getActivity(), tixingId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, dt, pi);
        TixingRecord record = new TixingRecord();
        record.setTixingContext(contenttext);
        record.setTixingId(tixingId);
        record.setTixingTime(dt);
        record.setTixingType(4);
        record.setTixingTicker(ticker);
        TixingRecordContract.insert(record);
    }

    /**
     * Like setOnlyOneAlarm, but the alarm repeats every intervalMillis from dt, which is one day
     * or one week in this fragment. The record stores dt, the first trigger time.
     */
    private void setRepeatingAlarm(long dt, int tixingId, long intervalMillis, String ticker, String contenttext) {
        Intent intent = new Intent(getActivity(), ZidingyiTixingAlarmReceiver.class);
        intent.putExtra("TICKER", ticker);
        intent.putExtra("CONTENTTEXT", contenttext);
        intent.putExtra("ISONLYONE", "0");
        PendingIntent pi = PendingIntent.getBroadcast(getActivity(), tixingId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.setRepeating(AlarmManager.RTC_WAKEUP, dt, intervalMillis, pi);
        TixingRecord record = new TixingRecord();
        record.setTixingContext(contenttext);
        record.setTixingId(tixingId);
        record.setTixingTime(dt);
        record.setTixingType(4);
        record.setTixingTicker(ticker);
        TixingRecordContract.insert(record);
    }

    public Integer getZidingyiTixingId() {
        return zidingyiTixingId;
    }

    /**
     * Must be called before the fragment's view is created for the reminder to open in edit mode,
     * because initViews reads this id only once.
     */
    public void setZidingyiTixingId(Integer zidingyiTixingId) {
        this.zidingyiTixingId = zidingyiTixingId;
    }
}
