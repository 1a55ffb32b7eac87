/*
 * Reads a whole stream into a string in the given charset.
 */
package com.zennonix.shandsz.app.ui.web;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class IOTools {
	public static String inputStream2String(InputStream is,String charset) throws IOException{
		// A null stream gives null; characters are appended one read at a time until end of
		// stream.
		if(is!=null){
			BufferedReader in = new BufferedReader(new InputStreamReader(is, charset));
			StringBuffer sb = new StringBuffer();
			int by;
			while ( (by=in.read())!=-1) {
				sb.append((char)by);
			}
			return sb.toString();
		}
		return null;
	}
}
