/*
 * Shows a medication helper screen: a calendar marked with the medication courses running today,
 * and an expandable list of drug groups whose children open a configuration screen. The view and
 * its list are built once in onCreateView through initViews and initdate, and onResume rebuilds
 * the group and child lists from scratch and hands them to the same adapter. The calendar gets its
 * records from getAllKouFuRecords, which merges stored records of the same type into one span. The
 * height of the list container is kept by hand in expHeight, which group clicks and onResume both
 * change.
 */
package com.zennonix.shandsz.app.ui.fragment.jingli;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennonix.shandsz.app.ui.Constant;
import com.zennonix.shandsz.app.ui.R;
import com.zennonix.shandsz.app.ui.activity.CustomMedicineConfigActivity;
import com.zennonix.shandsz.app.ui.activity.MainActivity;
import com.zennonix.shandsz.app.ui.activity.MedicineConfigActivity;
import com.zennonix.shandsz.app.ui.activity.Pharmacy_Activity;
import com.zennonix.shandsz.app.ui.adapter.PharmacyAdapter;
import com.zennonix.shandsz.app.ui.db.PharmacyContract;
import com.zennonix.shandsz.app.ui.db.UsePharmacyRecordContract;
import com.zennonix.shandsz.app.ui.domain.Pharmacy;
import com.zennonix.shandsz.app.ui.domain.PharmacyZhouQiRecord;
import com.zennonix.shandsz.app.ui.fragment.Fragment_JingLi_Home;
import com.zennonix.shandsz.app.ui.utils.ZthzUtil;
import com.squareup.timessquare.CalendarView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Fragment_Pharmacy_Helper extends Fragment {
    private View contentView;
    private CalendarView calendarView;
    private TextView add_pharamacy;
    private MainActivity mMainActivity;
    private List<PharmacyZhouQiRecord> allZhouQiRecords;
    private Dialog dialog;
    private String alarmcontext;
    private String alarmtype;
    private PharmacyAdapter pharmacyAdapter;
    private ExpandableListView expandableListView_one;
    private Integer expHeight;
    private LinearLayout expLayout;
    /**
     * Per-group click counters: an odd value means the group is expanded and an even value
     * (including 0) means it is collapsed; indexed by group position.
     */
    private Integer[] groupIsIndexSelectedArr = {0, 0, 0, 0, 0, 0, 0,0,0,0,0};
    private List<String> groupArray = new ArrayList<String>();
    private List<List<String>> childArray = new ArrayList<List<String>>();

    private ScrollView scv_mainSc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Assumes the host is MainActivity; the action bar's custom view must contain the back
        // button and title ids used below.
        mMainActivity = (MainActivity) getActivity();
        mMainActivity.getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.topbar_color));
        ImageButton ib_back = (ImageButton) mMainActivity.getSupportActionBar().getCustomView().findViewById(
                R.id.ib_acb_main_back);
        TextView tv_title = (TextView)mMainActivity.getSupportActionBar().getCustomView().findViewById(R.id.tv_acb_main_title);

        tv_title.setText("用药助手");
        ib_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Going back replaces this fragment with the home fragment in the same container
                // rather than popping the back stack.
                FragmentTransaction t = mMainActivity.getSupportFragmentManager()
                        .beginTransaction();
                Fragment_JingLi_Home frag_home = new Fragment_JingLi_Home();
                t.replace(R.id.lin_home_frag, frag_home);
                t.commit();

            }
        });

        // The inflated view is kept in a field across view recreation, so on later calls it is
        // detached from its old parent (clearing every child of that parent) before being returned
        // again.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_pharmacy_helper,
                    null);
        } else {

            ViewGroup vgp = (ViewGroup) contentView.getParent();
            if (vgp != null)
                vgp.removeAllViews();
        }

        scv_mainSc = (ScrollView) contentView.findViewById(R.id.scv_mainSc);
        initViews();

        add_pharamacy = (TextView) contentView
                .findViewById(R.id.add_pharamacy);
        // 进入新增Pharmacy界面
        add_pharamacy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent inent = new Intent(getActivity(), Pharmacy_Activity.class);
                startActivity(inent);
            }
        });

        // The dialog must exist before showDialogMsg, which fills it; an alarm text set through
        // setAlarmcontext before the view is created is shown here as a mask-layer message.
        dialog = new Dialog(mMainActivity, R.style.dialog_translucent);
        if (alarmcontext != null && !alarmcontext.equals("")) {
            showDialogMsg(alarmcontext, true);
        }

        return contentView;
    }

    private void initViews() {

        // initViews must run after contentView is set, since every lookup here goes through it.
        calendarView = (CalendarView) contentView.findViewById(R.id.calendar_view);
        refreshAllKouFuPharmacyRecords();

        //药品列表框展开闭合
        expLayout = (LinearLayout) contentView.findViewById(R.id.soll_change_item);
        expandableListView_one = (ExpandableListView) contentView.findViewById(R.id.expandableListView);
        initdate();
        pharmacyAdapter = new PharmacyAdapter(getActivity());
        pharmacyAdapter.setGroupArray(groupArray);
        pharmacyAdapter.setChildArray(childArray);
        expandableListView_one.setAdapter(pharmacyAdapter);
        // On a move gesture the ScrollView is told not to intercept, so the nested list can scroll
        // inside it; returning false lets the list still handle the event itself.
        expandableListView_one.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                if (event.getAction()==MotionEvent.ACTION_MOVE){
                    scv_mainSc.
                            requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        // Starting height comes from the layout's declared params and is then adjusted as groups
        // open and close.
        expHeight = expLayout.getLayoutParams().height;
        expandableListView_one.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // The counter is read before the increment, so an even value here means the group
                // is about to expand. Example: a group with 5 children at height 828 grows to 828
                // + 5 * 92 = 1288, and a second click brings it back to 828.
                int indexValue = groupIsIndexSelectedArr[groupPosition];
                int childLen = childArray.get(groupPosition).size();
                if (indexValue % 2 == 0) {// 闭合状态

                    expHeight = expHeight + (childLen) * 92;
                } else {
                    expHeight = expHeight - (childLen) * 92;
                }
                indexValue++;
                groupIsIndexSelectedArr[groupPosition] = indexValue;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, expHeight);
                expLayout.setLayoutParams(params);

                // Returning false keeps the list's own expand and collapse behaviour in step with
                // the height change above.
                return false;
            }
        });
        expandableListView_one
                .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                    @Override
                    public boolean onChildClick(ExpandableListView parent,
                                                View v, int parantPostion, int childPostion, long id) {
                        // Groups 0 to 7 are the fixed lists from initdate; position 8 is the
                        // custom group, which exists only when stored custom drugs were found, and
                        // opens a different configuration screen.
                        if (parantPostion != 8) {
                            Intent intent = new Intent(getActivity(), MedicineConfigActivity.class);
                            intent.putExtra("type", parantPostion);
                            intent.putExtra("pharmacy_name", childArray
                                    .get(parantPostion).get(childPostion));
                            intent.putExtra("parantPostion", parantPostion);
                            // Both screens receive the group position twice, as type and as
                            // parantPostion, plus the tapped drug name, and use request code 100.
                            startActivityForResult(intent, 100);
                        } else {
                            Intent intent = new Intent(getActivity(), CustomMedicineConfigActivity.class);
                            intent.putExtra("type", parantPostion);
                            intent.putExtra("pharmacy_name", childArray
                                    .get(parantPostion).get(childPostion));
                            intent.putExtra("parantPostion", parantPostion);
                            startActivityForResult(intent, 100);
                        }
                        return false;
                    }
                });

    }

    /**
     * Appends to groupArray and childArray in step, so group i always pairs with child list i;
     * callers must replace the lists first or the groups would be added twice.
     */
    private void initdate() {

        addInfo("降调节药物", new String[]{"抑那通", "贝依", "达必佳", "达菲林", "醋酸曲普瑞林"});
        addInfo("促排卵药物", new String[]{"普利康", "果纳芬", "福特蒙", "丽申宝", "贺美齐", "乐芮", "HMG"});
        addInfo("黄体支持药物", new String[]{"来婷", "安琪坦口服", "达芙通", "雪诺酮", "安琪坦阴道"});
        addInfo("妇科抗炎药物", new String[]{"定君生", "克霉唑阴道片","甲硝锉片", "阿奇霉素"});
        addInfo("避孕药", new String[]{"妈富隆", "达英-35", "优思明"});
        addInfo("雌孕激素类", new String[]{"补佳乐", "芬吗通"});
        addInfo("男科药物", new String[]{"博锐精", "葡萄糖酸锌", "蚕茸天柱胶囊", "三苯氧胺（他莫昔芬）", "枸橼酸氯米芬（克罗米芬）", "来曲唑", "已酮可可碱",
                "生精片", "六味地黄丸", "维生素E胶囊", "四维葡锌胶丸", "左卡尼汀口服液（东维力）", "双氯芬酸钠肠溶片（扶他林）", "益肾灵颗粒",
                "十一酸睾酮（安特尔）", "佳蓉片", "三磷三腺苷(ATP）", "万艾可", "还少胶囊", "迈之灵", "辅酶Q片", "能气i朗", "舒安灵",
                "帕罗西汀+ 十一酸睾酮（安特尔）+万艾可"});
        addInfo("其他", new String[]{"天然维生素E", "康耐得", "爱乐维"});
        // Stored custom drugs form a last group only when the query returns a non-empty list; a
        // null or empty result adds nothing.
        List<Pharmacy> list = PharmacyContract.query(new Pharmacy());
        if (list != null) {
            String[] zidingyiArr = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                Pharmacy thisPharm = list.get(i);
                zidingyiArr[i] = thisPharm.getDrug_name();
            }
            if (zidingyiArr.length > 0) {
                addInfo("自定义药物", zidingyiArr);
            }
        }

    }

    /**
     * Must run after calendarView is found, since the merged records are pushed straight into it.
     */
    void refreshAllKouFuPharmacyRecords() {
        allZhouQiRecords = getAllKouFuRecords();
        calendarView.setPharmacyZhouQiRecord(allZhouQiRecords);
    }

    /**
     * 获取所有需要服用的药物记录，同类型的合并为一个周期
     */
    List<PharmacyZhouQiRecord> getAllKouFuRecords() {
        Date dt = new Date();
        // Courses are stored from their first to their last day at 00:00, so today is taken at
        // 00:00 too, or a course would vanish on its last day.
        List<PharmacyZhouQiRecord> records = UsePharmacyRecordContract.qureyByNowTime(Constant.trimTime(dt));
        List<PharmacyZhouQiRecord> newRecords = new ArrayList<PharmacyZhouQiRecord>();
        Map<String, PharmacyZhouQiRecord> map = new HashMap<String, PharmacyZhouQiRecord>();
        for (PharmacyZhouQiRecord record : records) {
            // Records are grouped by type, with the type turned into a string key; the first
            // record seen for a type is kept and its own start and end are widened in place by
            // later ones.
            PharmacyZhouQiRecord mapRecord = map.get(record.getType() + "");
            if (mapRecord == null) {
                map.put(record.getType() + "", record);
            } else {
                long mapstartDate = mapRecord.getStart();
                long mapendDate = mapRecord.getEnd();
                long startDate = record.getStart();
                long endDate = record.getEnd();

                // The merged span is the outer bound of all spans of that type, so gaps are
                // covered too. Example: type 2 spans 5 to 10 and 12 to 15 become one span 5 to 15.
                if (endDate > mapendDate) {
                    mapRecord.setEnd(endDate);
                }

                if (startDate < mapstartDate) {
                    mapRecord.setStart(startDate);
                }
            }

        }
        // The order of the result follows HashMap iteration, not the order of the stored records.
        for (String key : map.keySet()) {
            newRecords.add(map.get(key));
        }
        return newRecords;
    }

    private void addInfo(String group, String[] child) {

        groupArray.add(group);

        List<String> childItem = new ArrayList<String>();

        // Copies the array into a new list so each group owns its own child list.
        for (int index = 0; index < child.length; index++) {
            childItem.add(child[index]);
        }
        childArray.add(childItem);

    }

    public String getAlarmcontext() {
        return alarmcontext;
    }

    public void setAlarmcontext(String alarmcontext) {
        this.alarmcontext = alarmcontext;
    }

    public String getAlarmtype() {
        return alarmtype;
    }

    public void setAlarmtype(String alarmtype) {
        this.alarmtype = alarmtype;
    }

    /**
     * Fixed sizes 400 by 120 are passed to the shared mask-layer helper; touching outside can
     * cancel it when the flag is true.
     */
    private void showDialogMsg(String msg, boolean isCanceledTouchOutside) {
        // 弹出遮罩层提醒
        ZthzUtil.maskLayerDialog(dialog, R.layout.mask_layout, msg, null, null, 400, 120, 0, 0, isCanceledTouchOutside);

    }

    @Override
    public void onResume() {
        refreshAllKouFuPharmacyRecords();
        // Fresh lists replace the old ones, because initdate only appends; the adapter is given
        // the new lists below.
        groupArray = new ArrayList<String>();
        childArray = new ArrayList<List<String>>();
        initdate();
        // The height is reset to a fixed base and then grown once for each group whose counter is
        // odd, so groups left expanded keep their room. Example: counters 1 and 2 on groups of 5
        // and 7 children give 828 + 5 * 92 = 1288.
        expHeight = 828;
        int len = groupArray.size();
        /**
         * 重置好父亲参数，根据之有的情况，重新算一遍，选中的都加上去
         */
        for (int i = 0; i < len; i++) {
            int indexValue = groupIsIndexSelectedArr[i];
            int childLen = childArray.get(i).size();
            if (indexValue == 0) {// nothing

            } else {
                if (indexValue % 2 == 0) {

                } else {
                    expHeight = expHeight + (childLen) * 92;
                }
            }
        }

        // The adapter is refreshed only after the lists are rebuilt, so the list shows custom
        // drugs added on other screens.
        pharmacyAdapter.setGroupArray(groupArray);
        pharmacyAdapter.setChildArray(childArray);
        pharmacyAdapter.notifyDataSetChanged();
        super.onResume();
    }
}
