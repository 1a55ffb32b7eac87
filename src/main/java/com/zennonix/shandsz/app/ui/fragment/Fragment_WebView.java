/*
 * Shows a web page inside a fragment, sets the action bar's background and title, and watches the
 * page for a login token that is kept in the app's shared preferences. The host must call the
 * setters for the drawable id, title and address before the view is created, because onCreateView
 * and initViews read them. When a page on loadURL's host finishes loading, injected script hands
 * the page HTML to showSource, which passes it to catchHTML. catchHTML reads the token from a meta
 * tag and compares it with the stored token and user id. It reports the change through baohuo and
 * then starts an upload or a sync. Image picks and back navigation are routed between the WebView,
 * this fragment and the activity.
 */
package com.zennonix.shandsz.app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zennonix.shandsz.app.ui.R;
import com.zennonix.shandsz.app.ui.activity.MainActivity;
import com.zennonix.shandsz.app.ui.fragment.baby.Fragment_Baby_FaYu;
import com.zennonix.shandsz.app.ui.utils.Base64Coder;
import com.zennonix.shandsz.app.ui.utils.DataJiaoHuUtil;
import com.zennonix.shandsz.app.ui.utils.StaticValues;
import com.zennonix.shandsz.app.ui.web.HttpConnection;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@SuppressLint("NewApi")
public class Fragment_WebView extends Fragment {

	private View contentView;
	/**
	 * Drawable resource id for the action bar; it must be valid before onCreateView, which loads
	 * it with getDrawable.
	 */
	private int barBackground;
	/**
	 * Address of the first page; its host also decides which pages may use geolocation and have
	 * their HTML read.
	 */
	private String loadURL;
	private String titleText;
	private MainActivity mMainActivity;
	private ProgressDialog proDialog;
	/**
	 * Upload callback the WebView waits on while the image picker is open; onActivityResult
	 * answers it and clears it.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Written on the UI thread by page callbacks and read in showSource, which WebView calls on
	 * its own JavaScript bridge thread, hence volatile.
	 */
	private volatile String currentPageUrl;

	/**
	 * 设置是否需要返回到主页
	 */
	private boolean hasBabyFayu = false;

	/**
	 * 主页请求的header信息
	 */
	private Map<String, String> mapHeader = new HashMap<String, String>();
	private SharedPreferences sp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mMainActivity = (MainActivity) getActivity();
		sp = getActivity().getSharedPreferences(StaticValues.SHANDA_SP, Context.MODE_PRIVATE);

		mMainActivity.getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(barBackground));
		ImageButton ib_back = (ImageButton) mMainActivity.getSupportActionBar()
				.getCustomView().findViewById(R.id.ib_acb_main_back);
		TextView tv_acb_main_title = (TextView) mMainActivity
				.getSupportActionBar().getCustomView()
				.findViewById(R.id.tv_acb_main_title);
		tv_acb_main_title.setText(titleText);
		// When hasBabyFayu is set, the bar's back button shows Fragment_Baby_FaYu; otherwise it
		// steps back in the WebView history, or closes the activity when there is no history.
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasBabyFayu) {
					// 获得fragment的支持管理类
					FragmentTransaction t = mMainActivity
							.getSupportFragmentManager().beginTransaction();
					// 创建需要切换的fragment实例
					Fragment_Baby_FaYu frag_home = new Fragment_Baby_FaYu();
					// 使用该Fragment替换id为lin_home_frag的控件
					t.replace(R.id.lin_home_frag, frag_home);
					// 提交切换
					t.commit();
				} else {
					// 不能返回,关闭activity
					if (!webView.canGoBack()) {
						mMainActivity.finish();
						// 能回退则回退
					} else {
						webView.goBack();
					}
				}

			}
		});
		// The view is inflated once and reused when the fragment's view is created again.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_webview, null);
		} else {
			// 缓存的contentView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个contentview已经有parent的错误。
			ViewGroup vgp = (ViewGroup) contentView.getParent();
			if (vgp != null) {
				vgp.removeAllViews();
			}
		}
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		//嵌入一个WEBVIEW
		initViews();

		return contentView;
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initViews() {

		// With no stored token the header value is empty.
		String matevalue = sp.getString(StaticValues.MATENAME, "");
		// 设置请求头
		mapHeader.put(StaticValues.SHANDA_MATENAME, matevalue);
		mapHeader.put("eid", StaticValues.EID);
		// Taken once, when the view is built, not per request.
		mapHeader.put("timespace", String.valueOf((new Date()).getTime()));

		webView = (WebView) contentView.findViewById(R.id.webView);
		WebSettings websettings = webView.getSettings();
		// 设置JS确保支持JS
		websettings.setJavaScriptEnabled(true);
		// 添加JS接口
		webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		// 关闭缩放控件
		websettings.setBuiltInZoomControls(false);
		// 设置可以使用JS交互
		websettings.setJavaScriptEnabled(true);
		// 设置使用地理位置
		websettings.setGeolocationEnabled(true);
		// 允许JS自动打开窗口
		websettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 设置定位的数据库路径
		webView.getSettings()
				.setGeolocationDatabasePath(
						getActivity().getApplicationContext().getFilesDir()
								.getPath());

		// 设置不使用缓存
		websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				// Geolocation is granted only to origins whose host matches loadURL, and the
				// answer is not retained, so the next prompt is decided again.
				callback.invoke(origin, isLoadHost(origin), false);
			}

			// None of these three methods overrides a public WebChromeClient method; each keeps
			// the upload callback and opens a chooser limited to images, which is answered in
			// onActivityResult with FILECHOOSER_RESULTCODE.
			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, ""),
						FILECHOOSER_RESULTCODE);

			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType) {
				mUploadMessage = uploadMsg;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, ""),
						FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				mUploadMessage = uploadMsg;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, ""),
						FILECHOOSER_RESULTCODE);
			}

		});

		// 设置Web视图
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				} else {
					view.loadUrl(url);
				}
				// Handled here: a tel: link is not loaded, and a page link only once, by loadUrl above.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Recorded so showSource can check which page is showing when the HTML arrives.
				currentPageUrl = url;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				currentPageUrl = url;
				try {
					// The injected script wraps the document's html content in html tags and calls
					// showSource; pages on other hosts are never read.
					if (isLoadHost(url)) {
						view.loadUrl("javascript:window.local_obj.showSource('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
					}
				} catch (Exception e) {
					// 加载完毕关闭页面加载框
					proDialog.dismiss();
				}
				// 加载完毕关闭页面加载框
				proDialog.dismiss();
			}
		});
		// 监听手机返回键点击事件
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Consumes the back key only when the WebView has history; returning false lets
				// the activity handle the key.
				boolean flag = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK
						&& webView.canGoBack()) {
					webView.goBack(); // goBack()表示返回WebView的上一页面
					flag = true;
				}
				return flag;
			}
		});
		// 加载需要显示的网页
		webView.loadUrl(loadURL, mapHeader);

		// The dialog is created after loadUrl, but onPageFinished runs later on the UI thread, so
		// proDialog is set by then; because it is cancelable, the user can dismiss it before the
		// page ends.
		proDialog = ProgressDialog.show(contentView.getContext(), null,
				"页面加载中,请稍后....");
		// 设置是否能取消这进度对话框
		proDialog.setCancelable(true);

	}

	/**
	 * Request code that ties the picker result back to the pending upload.
	 */
	private static int FILECHOOSER_RESULTCODE = 100;
	private WebView webView;

	final class InJavaScriptLocalObj {
		@JavascriptInterface
		public void showSource(String html) {
			// Checked again because the page may have changed between the injection and this call.
			if (isLoadHost(currentPageUrl)) {
				catchHTML(html);
			}
		}
	}

	/**
	 * True when url's host equals loadURL's host, ignoring case, so addresses differing only in
	 * path or host case match; a null argument or a url with no host, such as a javascript:
	 * address, gives false.
	 */
	private boolean isLoadHost(String url) {
		if (url == null || loadURL == null) {
			return false;
		}
		String host = Uri.parse(loadURL).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
	}

	/**
	 * Base address for sendGet; baohuo supplies the query with the device id and login state.
	 */
	public static String SENDDEVICEIDURL = "https://m.clinic-app.example/index.php?controller=AppManage/";

	/**
	 * Only the first meta tag whose name equals MATENAME is handled; if there is none the method
	 * does nothing.
	 */
	private void catchHTML(String html) {
		Document doc = Jsoup.parse(html);
		if (doc == null)
			return;

		Elements metaItems = doc.select("meta");

		for (Element meta : metaItems) {
			String name = meta.attr("name");
			if (name.equals(StaticValues.MATENAME)) {
				String matevalue = meta.attr("content");
				if (matevalue == null)
					matevalue = "";

				// Read before baohuo may overwrite the stored token, so the branches below still
				// see the previous value.
				String oldMatevalue = sp.getString(StaticValues.MATENAME, "");
				// 获取当前用户的uid
				int uid = sp.getInt(StaticValues.UID, -1);
				int nowUid = getUid(matevalue);

				// baohuo runs in every case, including when both tokens are empty, before the
				// branches below.
				baohuo(oldMatevalue, matevalue);
				// 当前用户和旧用户都未登录
				if (matevalue.trim().equals("") && oldMatevalue.equals("")) {
					return;
				}
				// 旧用户已登录，但是当前用户未登录，说明该用户，从登录转变为注销状态
				else if (uid > 0 && !oldMatevalue.equals("")
						&& matevalue.equals("")) {
					DataJiaoHuUtil.upLoadData(mMainActivity);
				}
				// 当前用户已登录，而登录前uid与现在当前登录的uid不一致，则访问同步数据
				else if (!matevalue.trim().equals("") && uid != nowUid) {

					SharedPreferences.Editor editor = sp.edit();
					editor.putString(StaticValues.MATENAME, matevalue);
					editor.putInt(StaticValues.UID, nowUid);
					editor.commit();

					DataJiaoHuUtil.tongBuData(mMainActivity);
				}
				// 原sp中没有MATENAME，第一次登录
				else if (!matevalue.trim().equals("") && oldMatevalue.equals("")) {
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(StaticValues.MATENAME, matevalue);
					editor.commit();
				}
				return;
			}
		}
	}
	// 是否发送服务器检测该手机用
	private void baohuo(String oldMatevalue, String matevalue) {
		
		// If ANDROID_ID is null, String.valueOf puts the text null into the query.
		String mDeviceID = Settings.Secure.getString(mMainActivity.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		final String params;
		try {
			params = "checkLoginState&deviceid=sdsz/" + URLEncoder.encode(String.valueOf(mDeviceID), "UTF-8") + "&eid="
					+ StaticValues.EID + "&login_state=" + URLEncoder.encode(matevalue, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}

		// A request goes out only when the token differs from the stored one; a first login also
		// stores the new token before sending.
		if (oldMatevalue.equals("") && !matevalue.equals("")) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(StaticValues.MATENAME, matevalue);
			editor.commit();

			// Network calls run on a new thread because Android forbids them on the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpConnection.sendGet(SENDDEVICEIDURL, params);
				}
			}).start();
		} else if ((!oldMatevalue.equals("") &&  !oldMatevalue.equals(matevalue))) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpConnection.sendGet(SENDDEVICEIDURL, params);
				}
			}).start();
		}
	}

	/**
	 * 通过MATENAME获取用户的uid
	 */
	private Integer getUid(String code) {
		// Returns -1 when there is no token; otherwise the decoded token is split on | and the
		// second field is parsed, but only when there are at least three fields, so a decoded
		// a|42|b gives 42 and a|42 gives -1.
		Integer uid = -1;
		if (code == null || code.equals("")) {
			return uid;
		}

		String[] arr = Base64Coder.decodeString(code).split("\\|");
		if (arr != null && arr.length > 2) {
			uid = Integer.parseInt(arr[1]);
		}
		return uid;
	}

	/**
	 * 点击标题栏-返回 header背景图
	 */
	public int getBarBackground() {
		return barBackground;
	}

	/**
	 * 点击标题栏-返回 header背景图
	 */
	public void setBarBackground(int barBackground) {
		this.barBackground = barBackground;
	}

	/**
	 * header标题文字
	 */
	public String getTitleText() {
		return titleText;
	}

	/**
	 * header标题文字
	 */
	public void setTitleText(String titleText) {
		this.titleText = titleText;
	}

	/**
	 * 页面访问地址
	 */
	public String getLoadURL() {
		return loadURL;
	}

	/**
	 * 页面访问地址
	 */
	public void setLoadURL(String loadURL) {
		this.loadURL = loadURL;
	}

	public boolean isHasBabyFayu() {
		return hasBabyFayu;
	}

	public void setHasBabyFayu(boolean hasBabyFayu) {
		this.hasBabyFayu = hasBabyFayu;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A null intent or a cancelled pick sends null, which still answers the WebView's pending
		// request; clearing the field keeps a later result from reusing a finished callback.
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage)
				return;
			Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
					: intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;

		}
	}
}
