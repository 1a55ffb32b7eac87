/*
 * Runs the baby growth screen. It loads the saved name, birthday, sex and avatar URL from
 * SharedPreferences, shows them, and writes changes back. Dialog forms pick a birthday from a
 * calendar and save a dated height and weight through BabyGrowContract. The avatar and
 * record-image buttons both set isUpHead before opening the same picture popup, and
 * onActivityResult reads that flag later to send the returned bitmap to setPicToView or
 * setGrowTextToView. URLs of uploaded record images collect in imgStr until the remark is
 * published through BabyGrowRecordContract.
 */
package com.zennonix.shandsz.app.ui.fragment.baby;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.zennonix.shandsz.app.ui.R;
import com.zennonix.shandsz.app.ui.activity.Activity_Baby_Grow_FenXi;
import com.zennonix.shandsz.app.ui.activity.MainActivity;
import com.zennonix.shandsz.app.ui.db.BabyGrowContract;
import com.zennonix.shandsz.app.ui.db.BabyGrowRecordContract;
import com.zennonix.shandsz.app.ui.domain.BabyGrow;
import com.zennonix.shandsz.app.ui.domain.BabyGrowRecord;
import com.zennonix.shandsz.app.ui.utils.DateUtil;
import com.zennonix.shandsz.app.ui.utils.StaticValues;
import com.zennonix.shandsz.app.ui.utils.ZthzUtil;
import com.zennonix.shandsz.app.ui.web.HttpTools;
import com.zennonix.shandsz.app.ui.widgets.LayerDialog;
import com.zennonix.shandsz.app.ui.widgets.SelectPicPopupWindow;
import com.squareup.timessquare.CalendarView;
import com.squareup.timessquare.CalendarView.OnDateSelectedListener;

import java.io.ByteArrayOutputStream;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宝宝成长
 */
public class Fragment_Baby_Grow extends Fragment {

	/* 用来标识请求照相功能的activity */
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;

	/* 用来标识请求gallery的activity */
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;

	public static final int SELECT_PIC_BY_PICK_PHOTO2 = 3;

	/* 照片路径的键 */
	public static final String KEY_PHOTO_PATH = "photo_path";

	private Context context;
	/**
	 * Written by the background thread in initData and read by LoadHandler after message 100, so
	 * the handler sees the bitmap only after the thread has stored it.
	 */
	private Bitmap bitmap;
	/**
	 * Created in onCreateView on the UI thread, so its messages are handled on that thread's
	 * looper.
	 */
	private LoadHandler mloadHandler;
	private SelectPicPopupWindow picPopWindow;
	private TextView add_baby_grow_info_btn, cat_grow_fenxi, cat_grow_record,
			baby_grow_data, baby_upload, up_img, add_grow_record_btn,
			baby_baocun, grow_btn_quxiao;
	private EditText baby_name, record_remark,
			month, year, day, baby_weight, baby_height;
	private ImageView showImageView;
	private Dialog dialog;
	private MainActivity mMainActivity;
	private View contentView;
	private TextView tv_babt_bir;
	/**
	 * Screen size in pixels, handed to every LayerDialog so the dialogs are sized to the display.
	 */
	private int width, height;
	private LayerDialog babyGrwld;
	private RadioGroup rgSex;
	private SharedPreferences sp;
	/**
	 * True sends the next picked image to the avatar, false to the growth record. It is set by the
	 * two buttons before the popup opens and read by pickPhoto, takePhoto and onActivityResult.
	 */
	private boolean isUpHead = true;
	/**
	 * Comma-terminated list of uploaded record image URLs; after two uploads it reads "u1,u2,". It
	 * is cleared only after a successful publish.
	 */
	private String imgStr = "";
	private Uri photoUri;

	@Override
	@SuppressLint("ResourceAsColor")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast requires the host activity to be MainActivity; any other host throws
		// ClassCastException here.
		mMainActivity = (MainActivity) getActivity();
		context = mMainActivity;
		mloadHandler = new LoadHandler();
		// 获取 手机 宽高
		width = mMainActivity.getWindowManager().getDefaultDisplay().getWidth();
		height = mMainActivity.getWindowManager().getDefaultDisplay()
				.getHeight();

		// 获取SharedPreferences
		sp = mMainActivity.getSharedPreferences(StaticValues.SHANDA_SP, Context.MODE_PRIVATE);
		// 设置 ACTIONBAR 背景 色值或者图片
		mMainActivity
				.getSupportActionBar()
				.setBackgroundDrawable(
						getResources().getDrawable(
								R.color.baby_home_title_bg));
		// 获取 Action bar 的返回按钮
		ImageButton ib_back = (ImageButton) mMainActivity.getSupportActionBar()
				.getCustomView().findViewById(R.id.ib_acb_main_back);
		TextView tv_title = (TextView) mMainActivity.getSupportActionBar()
				.getCustomView().findViewById(R.id.tv_acb_main_title);
		tv_title.setText("宝宝成长");
		// 设置Action bar 返回按钮的点击监听，返回宝宝首页
		ib_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaves this screen by replacing the lin_home_frag container with a new home
				// fragment, not by popping the back stack.
				FragmentTransaction transaction = mMainActivity
						.getSupportFragmentManager().beginTransaction();
				Fragment_Baby_Home frag_home = new Fragment_Baby_Home();
				transaction.replace(R.id.lin_home_frag, frag_home);
				transaction.commit();
			}
		});

		// contentView outlives onCreateView calls. A reused view must be detached from its old
		// parent before it is returned, because Android refuses to add a view that already has a
		// parent.
		if (contentView == null) {
			// 实例化布局fragment_baby_grow
			contentView = inflater.inflate(R.layout.fragment_baby_grow, null);
			// 设置背景图片
			contentView.setBackgroundDrawable(getResources().getDrawable(
					R.color.baby_grow_bg));
		} else {
			// 缓存view的parent，如果不为空，移除view
			ViewGroup vgp = (ViewGroup) contentView.getParent();
			if (vgp != null) {
				vgp.removeAllViews();
			}
		}
		// The popup is rebuilt on each view creation, and its item clicks are routed through
		// itemsOnClick.
		picPopWindow = new SelectPicPopupWindow(mMainActivity, itemsOnClick);
		showImageView = (ImageView) contentView.findViewById(R.id.baby_head);
		baby_upload = (TextView) contentView.findViewById(R.id.baby_upload);

		/* 为上传头像按钮添加事件监听 */
		baby_upload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The flag must be set before the popup opens, because the result comes back later
				// in onActivityResult with no other hint of where the image belongs.
				isUpHead = true;
				picPopWindow.showAtLocation(
						contentView.findViewById(R.id.baby_graw_layerout),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		rgSex = (RadioGroup) contentView.findViewById(R.id.baby_sex);

		// Order matters: initData fills the views that initViews looks up. Its rgSex.check also
		// fires the listener registered in initViews, which writes the same sex value back.
		initViews();

		initData();

		return contentView;
	}

	private void initViews() {
		tv_babt_bir = (TextView) contentView.findViewById(R.id.tv_babt_bir);
		baby_name = (EditText) contentView.findViewById(R.id.baby_name);
		// 为baby_name设置焦点改变监听
		baby_name.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// The name is saved only when the field loses focus, so text typed while it still
				// has focus is not yet stored.
				if (!hasFocus) {
					Editor editor = sp.edit();
					editor.putString(StaticValues.BABY_NAME, baby_name
							.getText().toString());
					editor.commit();
				}
			}
		});

		record_remark = (EditText) contentView.findViewById(R.id.record_remark);
		cat_grow_fenxi = (TextView) contentView
				.findViewById(R.id.cat_grow_fenxi);
		baby_grow_data = (TextView) contentView
				.findViewById(R.id.baby_grow_data);
		cat_grow_fenxi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the growth analysis screen as a separate activity, so this fragment stays
				// beneath it.
				Intent intent = new Intent(getActivity(),
						Activity_Baby_Grow_FenXi.class);
				startActivity(intent);
			}
		});
		cat_grow_record = (TextView) contentView
				.findViewById(R.id.cat_grow_record);
		cat_grow_record.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Swaps in the record list fragment in the same container the back button uses.
				FragmentTransaction transaction = mMainActivity
						.getSupportFragmentManager().beginTransaction();
				Fragment_Baby_Grow_Record frag_home = new Fragment_Baby_Grow_Record();
				transaction.replace(R.id.lin_home_frag, frag_home);
				transaction.commit();
			}
		});
		up_img = (TextView) contentView.findViewById(R.id.up_img);

		up_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// False marks the coming image as a record picture, which picks the 2:1 crop and
				// the setGrowTextToView path.
				isUpHead = false;
				picPopWindow.showAtLocation(
						contentView.findViewById(R.id.baby_graw_layerout),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		add_grow_record_btn = (TextView) contentView
				.findViewById(R.id.add_grow_record_btn);
		// 为添加成长记录按钮设置点击监听
		add_grow_record_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A remark holding only a picked image passes this check, because
				// setGrowTextToView appends "\n<IMG/>" and that trims to "<IMG/>".
				if (record_remark.getText() != null
						&& !record_remark.getText().toString().trim()
								.equals("")) {
					// 显示正在发布提示信息
					showDialogMsg("发布中", false);
					BabyGrowRecord record = new BabyGrowRecord();
					record.setImgs(imgStr);
					record.setRemark(record_remark.getText().toString());
					record.setCreat_time(DateUtil.getNowTime());
					// A return value above zero counts as success, and only then are the remark
					// and image list cleared.
					if (BabyGrowRecordContract.insert(record) > 0) {
						showDialogMsg("发布成功", true);
						// imgStr is emptied first, so the following setText gets "" and clears the
						// remark box as well.
						imgStr = "";
						record_remark.setText(imgStr);
					} else {
						// On failure imgStr and the remark are kept, so publishing again resends
						// the same image URLs.
						showDialogMsg("发布失败", true);
					}
				} else {
					showDialogMsg("发布内容不能为空！", true);
				}
			}
		});

		add_baby_grow_info_btn = (TextView) contentView
				.findViewById(R.id.add_baby_grow_info_btn);
		add_baby_grow_info_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// Each click builds a new screen-sized calendar dialog, and ld stays final so the
				// listener can close it.
				final LayerDialog ld = new LayerDialog(getActivity(),
						R.layout.date_selected, width, height, 0, 0);
				CalendarView calendarView = (CalendarView) ld.getDialog()
						.findViewById(R.id.tv_view);
				calendarView
						.setOnDateSelectedListener(new OnDateSelectedListener() {

							@Override
							public void onDateUnselected(View v, Date date) {

							}

							@Override
							public void onDateSelected(View v, Date date) {
								// The chosen date is shown and saved as the same DateUtil string,
								// which initData later restores into tv_babt_bir.
								String birthday = DateUtil.date2Str(date);
								tv_babt_bir.setText(birthday);

								Editor editor = sp.edit();
								editor.putString(StaticValues.BABY_BIRTHDAY,
										birthday);
								editor.commit();

								ld.dismiss();
							}

						});

				ld.show(null, null, true);

			}
		});
		/* 为成长数据按钮添加事件监听 */
		baby_grow_data.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog is stored in a field, and the listeners below read that field when
				// clicked, so they always act on the newest dialog.
				babyGrwld = new LayerDialog(getActivity(),
						R.layout.baby_birthday_config, width, height, 0, 0);
				baby_baocun = (TextView) babyGrwld.getDialog().findViewById(
						R.id.grow_btn_baocun);
				grow_btn_quxiao = (TextView) babyGrwld.getDialog().findViewById(
						R.id.grow_btn_quxiao);
				grow_btn_quxiao.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						babyGrwld.dismiss();
					}
				});
				baby_baocun.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The inputs are looked up on each save click, so the values are read from
						// the dialog that is open at that moment.
						year = (EditText) babyGrwld.getDialog().findViewById(
								R.id.birthday_year);
						month = (EditText) babyGrwld.getDialog().findViewById(
								R.id.birthday_month);
						day = (EditText) babyGrwld.getDialog().findViewById(
								R.id.birthday_day);
						baby_weight = (EditText) babyGrwld.getDialog()
								.findViewById(R.id.baby_weight);
						baby_height = (EditText) babyGrwld.getDialog()
								.findViewById(R.id.baby_height);
						// Checks run in the order year, month, day, height, weight, and the first
						// blank field sets the message. Values only need to be non-blank (the date
						// fields take digits only).
						if (year.getText() != null
								&& !year.getText().toString().trim().equals("")) {
							if (month.getText() != null
									&& !month.getText().toString().trim()
											.equals("")) {
								if (day.getText() != null
										&& !day.getText().toString().trim()
												.equals("")) {
									if (baby_height.getText() != null
											&& !baby_height.getText().toString()
													.trim().equals("")) {
										if (baby_weight.getText() != null
												&& !baby_weight.getText()
														.toString().trim()
														.equals("")) {
											// Shown without outside-touch cancel while saving; the
											// success or failure message then replaces it in the
											// same Dialog.
											showDialogMsg("发布中", false);
											BabyGrow record = new BabyGrow();
											// Month and day are padded to two digits ("...-03-07"),
											// so the records sort by date as text.
											record.setCreat_time(year.getText()
													.toString()
													+ "-"
													+ String.format("%02d", Integer.parseInt(month.getText()
															.toString().trim()))
													+ "-"
													+ String.format("%02d", Integer.parseInt(day.getText().toString().trim())));
											// Weight and height are stored as the raw text with no
											// trimming or number check.
											record.setWeight(baby_weight
													.getText().toString());
											record.setHeight(baby_height
													.getText().toString());
											if (BabyGrowContract
													.insert(record) > 0) {
												showDialogMsg("发布成功", true);
											} else {
												showDialogMsg("发布失败", true);
											}
											// The form closes after both success and failure. A
											// blank field leaves it open so the user can fill it
											// in.
											babyGrwld.dismiss();
										} else {
											showDialogMsg("体重不能为空！", true);
										}
									} else {
										showDialogMsg("身高不能为空！", true);
									}
								} else {
									showDialogMsg("记录时间（日）不能为空！", true);
								}
							} else {
								showDialogMsg("记录时间（月）不能为空！", true);
							}
						} else {
							showDialogMsg("记录时间（年）不能为空！", true);
						}
					}

				});
				babyGrwld.show(null, null, true);
			}
		});

		rgSex.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Editor editor = sp.edit();
				// 男为1，女为2
				int sexValue = 1;
				// Any choice other than male is stored as 2, matching the mapping that initData
				// reads back.
				if (checkedId != R.id.male) {
					sexValue = 2;
				}
				editor.putInt(StaticValues.BABY_SEX, sexValue);
				editor.commit();
			}
		});

	}

	private void initData() {

		// Missing keys fall back to an empty string, so a first visit shows blank fields.
		tv_babt_bir.setText(sp.getString(StaticValues.BABY_BIRTHDAY, ""));
		baby_name.setText(sp.getString(StaticValues.BABY_NAME, ""));
		// 线程获取网络图片，并显示
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = sp.getString(StaticValues.BABY_HEAD, "");
				if (!url.equals("")) {
					bitmap = ZthzUtil.getBitmap(url);
					mloadHandler.sendEmptyMessage(100);
				}
			}
		}).start();
		// 默认为男
		int sex = sp.getInt(StaticValues.BABY_SEX, 1);
		if (sex == 1) {
			sex = R.id.male;
		} else {
			sex = R.id.female;
		}
		rgSex.check(sex);

		// 获取自定义dialog
		dialog = new Dialog(mMainActivity, R.style.dialog_translucent);
	}

	/**
	 * 显示遮罩消息框
	 * 
	 * @param msg
	 *            消息
	 */
	private void showDialogMsg(String msg, boolean isCanceledTouchOutside) {

		// The flag decides whether touching outside closes the mask: false for the in-progress
		// message, true for final results.
		ZthzUtil.maskLayerDialog(dialog, R.layout.mask_layout, msg, null, null,
				300, 80, 0, 0, isCanceledTouchOutside);

	}

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The popup is closed first. Both handled ids open the gallery through pickPhoto, and
			// any other id only closes the popup.
			picPopWindow.dismiss();
			switch (v.getId()) {
			case R.id.up_img:
				pickPhoto();
				break;

			case R.id.btn_pick_photo:
				pickPhoto();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 拍照获取图片
	 */
	private void takePhoto() {
		// 执行拍照前，应该先判断SD卡是否存在
		String SDState = Environment.getExternalStorageState();
		// The capture path needs mounted external storage. Without it only a toast is shown and no
		// activity is started.
		if (SDState.equals(Environment.MEDIA_MOUNTED)) {

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 在相册中创建一条空记录，用作拍照输出位置
			ContentValues values = new ContentValues();
			// An empty MediaStore row is inserted to get a URI where the camera can write the full
			// photo.
			photoUri = mMainActivity.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			intent.putExtra("crop", "true");// 设置裁剪
			// Avatars are cropped 1:1 to 200×200 and record images 2:1 to 1600×800, the same
			// choice pickPhoto makes.
			if (isUpHead) {
				intent.putExtra("aspectX", 1);// 输出图片的高度和宽度
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 200);
				intent.putExtra("outputY", 200);
			} else {
				intent.putExtra("aspectX", 2);// 输出图片的高度和宽度
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 1600);
				intent.putExtra("outputY", 800);
			}
			// return-data asks for the cropped bitmap in the "data" extra, which is where
			// setPicToView and setGrowTextToView look for it.
			intent.putExtra("return-data", true);
			startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
		} else {
			Toast.makeText(mMainActivity, "内存卡不存在", Toast.LENGTH_LONG).show();
		}
	}

	/** 通过图库获取图片 */
	private void pickPhoto() {

		// A generic content picker with the same crop extras as takePhoto. It uses its own request
		// code, but onActivityResult routes both codes the same way.
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.putExtra("crop", "true");// 设置裁剪
		if (isUpHead) {
			intent.putExtra("aspectX", 1);// 输出图片的高度和宽度比例
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 200);
			intent.putExtra("outputY", 200);
		} else {
			intent.putExtra("aspectX", 2);// 输出图片的高度和宽度比例
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 1600);
			intent.putExtra("outputY", 800);
		}
		intent.putExtra("return-data", true);
		startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
	}

	/** 上传头像并显示到界面 */
	@SuppressLint("NewApi")
	private void setPicToView(Intent picdata) {

		// A result without an Intent does nothing, and the current avatar stays.
		if (picdata != null) {
			Bitmap photo = picdata.getParcelableExtra("data");
			// Uploading needs mounted external storage, but the preview below is set either way.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// The bitmap is compressed to JPEG at quality 60. ZthzUtil.upLoacalImg stores
					// the bytes and returns the path that is uploaded next.
					photo.compress(Bitmap.CompressFormat.JPEG, 60, baos);

					byte[] bytes = baos.toByteArray();
					String path = ZthzUtil.upLoacalImg(bytes);

					// The upload runs asynchronously. Its callback saves the returned "message" as
					// BABY_HEAD, so initData loads it on the next visit.
					HttpTools.upLoadImgByAsync(path,
							new HttpTools.CallbackOfAsync() {

								@Override
								public void callback(JSONObject jo)
										throws JSONException {
									if (jo != null) {
										String url = jo.getString("message");
										Editor editor = sp.edit();

										editor.putString(StaticValues.BABY_HEAD,
												url);
										editor.commit();
									}
								}

							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The avatar is shown at once from the local bitmap, before the upload callback has
			// stored any URL.
			showImageView.setImageBitmap(photo);
		}
	}

	/** 显示成长记录配图 */
	private void setGrowTextToView(Intent picdata) {

		if (picdata != null) {
			// Declared final because the upload callback later wraps this same bitmap in an
			// ImageSpan.
			final Bitmap photo = picdata.getParcelableExtra("data");

			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.JPEG, 60, baos);

					byte[] bytes = baos.toByteArray();
					String path = ZthzUtil.upLoacalImg(bytes);

					HttpTools.upLoadImgByAsync(path,
							new HttpTools.CallbackOfAsync() {
								@SuppressLint("NewApi")
								@Override
								public void callback(JSONObject jo)
										throws JSONException {
									if (jo != null) {
										String url = jo.getString("message");
										if (url != null) {
											// Each URL gets a trailing comma. Starting from "",
											// uploads a.jpg and b.jpg give "a.jpg,b.jpg,".
											imgStr += url + ",";
											// The span covers all six characters of "<IMG/>", so
											// the remark box shows the picture instead of the
											// placeholder text.
											ImageSpan imageSpan = new ImageSpan(
													mMainActivity, photo);
											SpannableString spanString = new SpannableString(
													"<IMG/>");
											spanString
													.setSpan(
															imageSpan,
															0,
															6,
															Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
											// A newline is added before each image so every
											// picture starts on its own line in the remark.
											record_remark.append("\n");
											// 在 EdiText 中追加经过装饰的 图片字符串“<IMG/>”
											record_remark.append(spanString);
										}
									}
								}
							});
				} catch (Exception e) {

				}
			}
		}
	}

	/** 调用 相机拍照 或者 手机相册本地图片 的时候回调方法 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// resultCode is not checked. Routing depends only on the request code and the isUpHead
		// flag set when the popup was opened.
		switch (requestCode) {
		case SELECT_PIC_BY_TACK_PHOTO:// 拍照获取图片的返回
			if (isUpHead) {
				setPicToView(data);
			} else {
				setGrowTextToView(data);
			}
			break;
		case SELECT_PIC_BY_PICK_PHOTO:// 通过图库获取图片
			if (isUpHead) {
				setPicToView(data);
			} else {
				setGrowTextToView(data);
			}
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Delivers the background-loaded avatar to the UI thread, since views may only be changed
	 * there.
	 */
	class LoadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				showImageView.setImageBitmap(bitmap);
				break;
			default:
				break;
			}
		}
	}
}
