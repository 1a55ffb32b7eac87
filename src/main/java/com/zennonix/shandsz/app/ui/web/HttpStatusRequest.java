/*
 * Sends HTTP requests through HttpTools.getHtmlBy with a header map merged from per-instance
 * defaults, an optional token map and per-call headers, and posts one image file as multipart form
 * data. The request overloads differ only in GET versus POST, in whether a per-call header map and
 * charset are given, and fall back to defaultCharset when no charset is passed. A static isLogin
 * flag is set by login and cleared by logout, and no request method in this class reads it.
 */
package com.zennonix.shandsz.app.ui.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.StrictMode;

import com.zennonix.shandsz.app.ui.utils.StaticValues;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Instances carry header maps that every request overload merges, so settings made through the
 * setters apply to all later calls on the same instance.
 */
public class HttpStatusRequest {

	/** 有登录意向的请求，需设置loginToken */
	protected Map<String, String> loginToken;

    /** 每次请求都要发送的信息 */
    protected Map<String, String> everyRequestHeaders;

    /** 是否已登录 */
    public static boolean isLogin = false;
    /**
     * Charset handed to getHtmlBy when an overload takes none; getHtmlBy itself substitutes gbk
     * only when it receives null.
     */
    protected String defaultCharset = "utf-8";

	/**
	 * pars becomes request headers, while params is the body string, written as-is for POST.
	 */
	public Response requestHtmlByPost(String url, Map<String, String> pars, String params, String defaultCharsetIfNoDesignation) throws IOException {
		// 参数设置
		Map<String, String> sumPars = getSumParams(pars);

		return HttpTools.getHtmlBy(url, params, sumPars,true, defaultCharsetIfNoDesignation);
	}

	/**
	 * For GET, params is appended to the URL's query string by getHtmlBy rather than sent as a
	 * body.
	 */
	public Response requestHtmlByGet(String url, Map<String, String> pars, String params, String defaultCharsetIfNoDesignation) throws IOException {
		// 参数设置
		Map<String, String> sumPars = getSumParams(pars);

		return HttpTools.getHtmlBy(url, params, sumPars,false, defaultCharsetIfNoDesignation);
	}

    /**
     * Builds the same merged headers as requestHtmlByPost, so loginToken is still included
     * whenever it is set.
     */
    public Response requestNoLoginHtmlByPost(String url, Map<String, String> pars, String params, String defaultCharsetIfNoDesignation) throws IOException {
        // 参数设置
        Map<String, String> sumPars = getSumParams(pars);

        return HttpTools.getHtmlBy(url, params, sumPars,true, defaultCharsetIfNoDesignation);
    }

    public Response requestNoLoginHtmlByGet(String url, Map<String, String> pars, String params, String defaultCharsetIfNoDesignation) throws IOException {
        // 参数设置
        Map<String, String> sumPars = getSumParams(pars);

        return HttpTools.getHtmlBy(url, params, sumPars,false, defaultCharsetIfNoDesignation);
    }

    /**
     * Passing null to getSumParams leaves only the instance header and token maps.
     */
    public Response requestNoLoginHtmlByPost(String url, String params) throws IOException {
        // 参数设置
        Map<String, String> sumPars = getSumParams(null);

        return HttpTools.getHtmlBy(url, params, sumPars,true, defaultCharset);
    }

    public Response requestNoLoginHtmlByGet(String url, String params) throws IOException {
        // 参数设置
        Map<String, String> sumPars = getSumParams(null);

        return HttpTools.getHtmlBy(url, params, sumPars,false, defaultCharset);
    }

    public Response requestHtmlByPost(String url, String params, String defaultCharsetIfNoDesignation) throws IOException {
        // 参数设置
        Map<String, String> sumPars = getSumParams(null);

        return HttpTools.getHtmlBy(url, params, sumPars,true, defaultCharsetIfNoDesignation);
    }

    public Response requestHtmlByGet(String url, String params, String defaultCharsetIfNoDesignation) throws IOException {
        // 参数设置
        Map<String, String> sumPars = getSumParams(null);

        return HttpTools.getHtmlBy(url, params, sumPars,false, defaultCharsetIfNoDesignation);
    }

    public Response requestHtmlByPost(String url, Map<String, String> pars, String params) throws IOException {
        // 参数设置
        Map<String, String> sumPars = getSumParams(pars);

        return HttpTools.getHtmlBy(url, params, sumPars, true, defaultCharset);
    }

    public Response requestHtmlByGet(String url, Map<String, String> pars, String params) throws IOException {
        // 参数设置
        Map<String, String> sumPars = getSumParams(pars);

        return HttpTools.getHtmlBy(url, params, sumPars, false, defaultCharset);
    }

    /**
     * Overload used by the HttpTools JSON POST helpers: headers come only from the instance maps
     * and the charset is defaultCharset.
     */
    public Response requestHtmlByPost(String url, String params) throws IOException {
        // 参数设置
        Map<String, String> sumPars = getSumParams(null);
        return HttpTools.getHtmlBy(url, params, sumPars, true, defaultCharset);
    }

    /**
     * Overload used by the HttpTools GET helpers, with the same header and charset rules as the
     * POST one above.
     */
    public Response requestHtmlByGet(String url, String params) throws IOException {
        // 参数设置
        Map<String, String> sumPars = getSumParams(null);
        return HttpTools.getHtmlBy(url, params, sumPars, false, defaultCharset);
    }

    /**
     * 标记为已登录
     *
     * @throws IOException
     */
    public void login() throws IOException {
        // Only the static flag changes; no request is made despite the declared IOException.
        isLogin = true;
    }

    /**
     * 标记为未登录
     */
    public void logout() {
        isLogin = false;
    }

	public Map<String, String> getEveryRequestHeaders() {
		return everyRequestHeaders;
	}

	public void setEveryRequestHeaders(Map<String, String> everyRequestHeaders) {
		this.everyRequestHeaders = everyRequestHeaders;
	}

	public Map<String, String> getLoginToken() {
		return loginToken;
	}

	public void setLoginToken(Map<String, String> loginToken) {
		this.loginToken = loginToken;
	}

	/**
	 * Returns a new LinkedHashMap on each call, so getHtmlBy may add a Cookie entry without
	 * touching the instance maps. putAll order sets precedence: everyRequestHeaders {Cookie=a}
	 * with pars {Cookie=b} yields Cookie=b.
	 */
	private Map<String, String> getSumParams(Map<String, String> pars) {
		Map<String, String> sumPars = new LinkedHashMap<String, String>();
		if (everyRequestHeaders != null) {
			sumPars.putAll(everyRequestHeaders);
		}

		if (loginToken != null) {
			sumPars.putAll(loginToken);
		}

		if (pars != null) {
			sumPars.putAll(pars);
		}

		return sumPars;
	}

	/**
	 * Uploads the file at imgPath under the form field images and returns the reply body with each
	 * line ending in a newline. The result is an empty string when the path is null or blank, or
	 * when an exception occurs before the body has been read; exceptions are printed, not thrown.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static String formUpload(String imgPath) {
		String res = "";
		if (imgPath == null || imgPath.trim().equals("")) {
			return res;
		}

		// Allows network work on the calling thread by relaxing that thread's StrictMode policy,
		// which stays in effect for the thread after this method returns.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		HttpURLConnection conn = null;
		// Must match across the Content-Type header, the part header and the closing marker below.
		String BOUNDARY = "---------------------------123821742118716"; //boundary就是request头和上传文件内容的分隔符
		try {
			// One millisecond timestamp feeds both the token query parameter, via
			// StaticValues.getMD5Token, and the timespace header, so the two travel together.
			String time = String.valueOf(new Date().getTime());
			URL url = new URL(HttpConnectUtil.UPLOADURL + "?token="+ StaticValues.getMD5Token(time));
			conn = (HttpURLConnection) url.openConnection();
			// 5 s allowed to connect, 30 s between reads of the reply.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("User-Agent", "Android/5.0 (Linux; U; zh-CN;)");

			conn.setRequestProperty("timespace", time );
			conn.setRequestProperty("eid", StaticValues.EID );
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream out = new DataOutputStream(conn.getOutputStream());

			File file = new File(imgPath);
			String filename = file.getName();
			String contentType = null;
			// The suffix check is case-sensitive: photo.png gives image/png, while photo.JPG falls
			// through to application/octet-stream.
			if (filename.endsWith(".png")) {
				contentType = "image/png";
			}
			if (filename.endsWith(".jpg")) {
				contentType = "image/jpg";
			}
			if (contentType == null || contentType.equals("")) {
				contentType = "application/octet-stream";
			}

			StringBuffer sb = new StringBuffer();
			// Part header: boundary line, Content-Disposition, Content-Type, then a blank line
			// before the raw file bytes.
			sb.append("\r\n").append("--").append(BOUNDARY).append("\r\n");
			sb.append("Content-Disposition: form-data; name=\"images\"; " + "filename=\"" + filename + "\"" + "\r\n");
			sb.append("Content-Type:" + contentType + "\r\n\r\n");
			out.write(sb.toString().getBytes());

			// Copies the file in 1024-byte chunks; the finally block closes the file even if
			// writing to the connection fails.
			DataInputStream in = new DataInputStream(new FileInputStream(file)); //取文件输入流
			int bytes = 0;
			byte[] bufferOut = new byte[1024];
			try {
				while ((bytes = in.read(bufferOut)) != -1) {
					out.write(bufferOut, 0, bytes); //为HttpURLConnection输出二进制文件内容
				}
			} finally {
				in.close();
			}

			// The closing boundary with trailing dashes ends the multipart body; the output stream
			// is closed before the reply is requested.
			byte[] end_data = ("\r\n--" + BOUNDARY + "--\r\n").getBytes(); //finish flag
			out.write(end_data);
			out.flush();
			out.close();

			StringBuffer resultSb = new StringBuffer();
			// Decodes with the platform default charset, and readLine drops the original line
			// terminators.
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line = null;
			while ((line = reader.readLine()) != null) {
				resultSb.append(line).append("\n");
			}
			res = resultSb.toString();

			reader.close();
			reader = null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike.
			if (conn != null) {
				conn.disconnect();
				conn = null;
			}
		}

		return res;
	}
}
