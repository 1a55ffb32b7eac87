/*
 * Holds the upload endpoint as a public static, non-final String.
 */
package com.zennonix.shandsz.app.ui.web;

public class HttpConnectUtil {
    
    	public static String UPLOADURL = "http://m.upload.example/message/uploadpic.json";
}
