/*
 * Sends blocking HTTP GET and POST requests with HttpURLConnection and returns the whole response
 * body as one String. Both methods read the body line by line and join the lines with no
 * separator, so line breaks are lost. Neither method throws: any failure is printed and whatever
 * was read so far, often an empty string, is returned, so callers cannot tell an error from an
 * empty reply.
 */
package com.zennonix.shandsz.app.ui.web;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnection {
	
	/**
	 * HttpURLConnection--get请求
	 */
	public static String sendGet(String url, String param) {
        String result = "";
        BufferedReader in = null;
        try {
            // No separator is added, so param must carry its own "?"; for example, a url ending in
            // "/list" with param "?id=3" gives ".../list?id=3".
            String urlNameString = url + param;
            URL realUrl = new URL(urlNameString);
            // 打开和URL之间的连接
            HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();
            connection.setRequestProperty("User-Agent", "HAOBABy4Android/1.0 (Android 4.1; haobaby)");
            connection.setRequestProperty("Accept-Language", "zh-CN");

            // 建立实际的连接
            connection.connect();
            // 获取所有响应头字段
            connection.getHeaderFields();

            // 定义 BufferedReader输入流来读取URL的响应
            in = new BufferedReader(
                    new InputStreamReader(connection.getInputStream()));
            String line;
            // The body is decoded with the platform default charset, since no charset is passed to
            // InputStreamReader.
            while ((line = in.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
            System.out.println("发送GET请求出现异常！" + e);
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return result;
    }
	
	
	public static String sendPost(String url, String param) {
		PrintWriter out = null;
	    BufferedReader in = null;
	    String result = "";
	    try {
	        URL realUrl = new URL(url);
	        // 打开和URL之间的连接
	        HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
	        // 设置通用的请求属性
	        conn.setRequestProperty("accept", "*/*");
	        conn.setRequestProperty("connection", "Keep-Alive");
	        conn.setRequestProperty("user-agent",
	                "HAOBABy/1.0 (compatible; MSIE 6.0; Android 1.1;SV1)");
	        // 发送POST请求必须设置如下两行
	        conn.setDoOutput(true);
	        // Enabling output is what makes HttpURLConnection send the request as POST, with param
	        // written verbatim as the body; no Content-Type header is set here.
	        conn.setDoInput(true);
	        // 获取URLConnection对象对应的输出流
	        out = new PrintWriter(conn.getOutputStream());
	        // 发送请求参数
	        out.print(param);
	        // flush输出流的缓冲
	        out.flush();
	        // 定义BufferedReader输入流来读取URL的响应
	        in = new BufferedReader(
	                new InputStreamReader(conn.getInputStream()));
	        String line;
	        while ((line = in.readLine()) != null) {
	            result += line;
	        }
	    } catch (Exception e) {
	        System.out.println("发送 POST 请求出现异常！" + e);
	        e.printStackTrace();
	    }
	    //使用finally块来关闭输出流、输入流
	    finally {
	        try {
	            // out is closed before in, and either may still be null if the failure happened
	            // before it was created.
	            if (out != null) {
	                out.close();
	            }
	            if (in != null) {
	                in.close();
	            }
	        } catch (IOException ex) {
	            ex.printStackTrace();
	        }
	    }
	    return result;
	}  
	
	
}
