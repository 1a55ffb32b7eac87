package com.zennonix.shandsz.app.ui.utils;

import android.util.Base64;

import java.nio.charset.Charset;

public class Base64Coder {

	/**
	 * Decodes Base64 text (the login token of the MATENAME meta) to a UTF-8 string.
	 */
	public static String decodeString(String s) {
		return new String(Base64.decode(s, Base64.DEFAULT), Charset.forName("UTF-8"));
	}
}
