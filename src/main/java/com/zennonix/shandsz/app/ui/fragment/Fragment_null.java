package com.zennonix.shandsz.app.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * 空白页：没有对应内容的底部标签显示它
 */
public class Fragment_null extends Fragment {

}
