/*
 * Lets the user add or edit a custom medication entry made of a drug name and a usage note.
 * initViews looks up an existing entry by the pharmacy_name extra. The two text fields show
 * placeholder text that clears on focus and returns when left blank. The 完成 action checks both
 * fields, then updates the found entry by its tid or inserts a new one through PharmacyContract,
 * and finishes.
 */
package com.zennonix.shandsz.app.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zennonix.shandsz.app.ui.R;
import com.zennonix.shandsz.app.ui.db.PharmacyContract;
import com.zennonix.shandsz.app.ui.domain.Pharmacy;

import java.util.List;

public class Pharmacy_Activity extends SherlockFragmentActivity {

	private InputMethodManager mInputMethodManager;
	private Dialog dialog;
	private int width;
	private int height;
	private int type;
	private EditText pharamacy_name;
	private EditText pharamacy_remark;
	private Pharmacy pharmacyVo;
	private String pharmacy_name_str;
	/**
	 * Focus swaps a placeholder for SPAC_1, a single space. On blur, SPAC_1 or SPAC_0 counts as
	 * blank and the placeholder is restored.
	 */
	private static String SPAC_1 = " ";
	private static String SPAC_0 = "";
	/**
	 * Placeholder texts. Saving treats them the same as blank input.
	 */
	private static String PHARAMACY_NAME_STR = "药物名称";
	private static String PHARAMACY_REMARK_STR = "自定义用药说明";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pharmacy_activity);
		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		dialog = new Dialog(this, R.style.dialog_translucent);
		width = getWindowManager().getDefaultDisplay().getWidth();
		height = getWindowManager().getDefaultDisplay().getHeight();
		getSupportActionBar().setCustomView(R.layout.actionbar_config);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.topbar_color));
		((TextView) getSupportActionBar().getCustomView().findViewById(
				R.id.tv_acb_main_title)).setText("自定义用药");
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		ImageButton ib_back = (ImageButton) getSupportActionBar()
				.getCustomView().findViewById(R.id.ib_acb_main_back);
		final TextView wancheng = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.wancheng);
		wancheng.setVisibility(View.VISIBLE);
		wancheng.setText("完成");
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Only reads intent extras and sets pharmacyVo; it does not fill the text fields.
		initViews();
		
		pharamacy_name = (EditText)findViewById(R.id.pharmacy_name);
		pharamacy_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Example: focusing a field that shows 药物名称 turns it into " " with the cursor at
				// 0, so typed text lands before the space. On blur, a field still holding only
				// that space goes back to 药物名称.
				if (hasFocus) {
					if (pharamacy_name.getText() != null && pharamacy_name.getText().toString().equals(PHARAMACY_NAME_STR)) {
						pharamacy_name.setText(SPAC_1);
						pharamacy_name.setSelection(0);
					}
					openInput(v);
				} else {
					if (pharamacy_name.getText() == null || pharamacy_name.getText().toString().equals(SPAC_1) || 
							pharamacy_name.getText().toString().equals(SPAC_0)) {
						pharamacy_name.setText(PHARAMACY_NAME_STR);
					}
				}
			}
		});
		pharamacy_remark = (EditText)findViewById(R.id.pharmacy_remark);
		pharamacy_remark.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (pharamacy_remark.getText() != null && pharamacy_remark.getText().toString().equals(PHARAMACY_REMARK_STR)) {
						pharamacy_remark.setText(SPAC_1);
						pharamacy_remark.setSelection(0);
					}
					openInput(v);
				} else {
					if (pharamacy_remark.getText() == null || pharamacy_remark.getText().toString().equals(SPAC_1) || 
							pharamacy_remark.getText().toString().equals(SPAC_0)) {
						pharamacy_remark.setText(PHARAMACY_REMARK_STR);
					}
				}
			}
		});
		
		wancheng.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks use trimmed text, so the space left over from focus counts as empty. The
				// name is checked before the remark, so only the first failure shows a toast.
				if (pharamacy_name.getText() == null || pharamacy_name.getText().toString().trim().equals(PHARAMACY_NAME_STR) ||
						pharamacy_name.getText().toString().trim().equals("")) {
					showToastMsg("药物名称不能为空！");
					return;
				}
				if (pharamacy_remark.getText() == null || pharamacy_remark.getText().toString().trim().equals(PHARAMACY_REMARK_STR) ||
						pharamacy_remark.getText().toString().trim().equals("")) {
					showToastMsg("自定义用药说明不能为空！");
					return;
				}
                String name = pharamacy_name.getText().toString().trim();
                String remark = pharamacy_remark.getText().toString().trim();
                Pharmacy pharamacy = new Pharmacy();
                pharamacy.setDrug_name(name);
                pharamacy.setRemark(remark);
                // An entry found by initViews that has a tid is updated in place, under whatever
                // name was typed. Otherwise, including a found row without a tid, a new row is
                // inserted.
                if (pharmacyVo != null && pharmacyVo.getTid() != null) {
                	pharamacy.setTid(pharmacyVo.getTid());
                	PharmacyContract.update(pharamacy);
                } else {
                	PharmacyContract.insert(pharamacy);
                }
        		// Reached only after both checks pass; a failed check returns and keeps the screen
        		// open.
        		Pharmacy_Activity.this.finish();
			}
		});
	}

	private void initViews() {
		type = getIntent().getIntExtra("type", -1);
		pharmacy_name_str = getIntent().getStringExtra("pharmacy_name");
		// The lookup happens only for a non-empty pharmacy_name extra, and the first row with that
		// name becomes pharmacyVo. A null or empty result leaves it null.
		if (pharmacy_name_str != null && !pharmacy_name_str.equals("")) {
			Pharmacy pharamacy = new Pharmacy();
			pharamacy.setDrug_name(pharmacy_name_str);
			List<Pharmacy> list = PharmacyContract.query(pharamacy);
			if (list != null && list.size() > 0) {
				pharmacyVo = list.get(0);
			}
		}
	}

	private void openInput(View v) {
		mInputMethodManager.showSoftInput(v, 0);
	}

	private void showToastMsg(String msg) {
		// Empty messages produce no toast. A null message would throw on length().
		if (msg.length() != 0)
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
					.show();
	}

}
