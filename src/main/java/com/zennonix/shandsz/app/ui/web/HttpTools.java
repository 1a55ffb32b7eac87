/*
 * Performs HTTP requests with HttpURLConnection and turns replies into Response objects, JSON
 * objects or strings. getHtmlBy does the exchange itself: it appends GET parameters to the URL,
 * sets headers, writes a POST body, follows 302 redirects by hand and decodes the body with a
 * fallback charset. The request helpers use one shared HttpStatusRequest instance, so its header
 * maps apply to each of them, while the upload helper calls its static formUpload. The helpers
 * catch failures and return or deliver null instead of throwing.
 */
package com.zennonix.shandsz.app.ui.web;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpTools {
    /**
     * Shared by every static helper; setting its everyRequestHeaders or loginToken changes the
     * headers of all later requests made through this class.
     */
    public static HttpStatusRequest httpStatusRequest = new HttpStatusRequest();

    /**
     * 同步请求
     *
     * @param url
     * @param par
     * @return ;
     */
    public static JSONObject getJsonBySynchronous(String url, String par) {
        // Runs on the calling thread; returns null when the request fails or the body is not a
        // JSON object.
        JSONObject jo = null;
        try {
            Response res = httpStatusRequest.requestHtmlByGet(url, par);
            jo = new JSONObject(res.getContent());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    /**
     * Same as getJsonBySynchronous but sends par as the POST body.
     */
    public static JSONObject postJsonBySynchronous(String url, String par) {
        JSONObject jo = null;

        try {
            Response res = httpStatusRequest.requestHtmlByPost(url, par);
            jo = new JSONObject(res.getContent());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    /**
     * 异步请求(json)
     *
     * @param url
     * @param par
     * @param callback
     */
    public static void getJsonByAsync(String url, String par, final CallbackOfAsync callback) {
        // doInBackground runs off the main thread; onPostExecute hands the result to callback on
        // the main thread, with null for a failed request or an unparsable body.
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... params) {
                JSONObject jo = null;
                try {
                    Response res = httpStatusRequest.requestHtmlByGet(params[0], params[1]);

                    jo = new JSONObject(res.getContent());
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return jo;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                // A JSONException thrown by the callback is printed and not passed on.
                try {
                    callback.callback(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute(url, par);
    }

    /**
     * 异步请求(json)
     *
     * @param url
     * @param par
     * @param callback
     */
    public static void postJsonByAsync(String url, String par, final CallbackOfAsync callback) {
        // Same flow as getJsonByAsync, with par sent as the POST body.
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... params) {
                JSONObject jo = null;
                try {
                    Response res = httpStatusRequest.requestHtmlByPost(params[0], params[1]);
                    jo = new JSONObject(res.getContent());
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jo;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                try {
                    callback.callback(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute(url, par);
    }

    /**
     * 异步请求(字符类型)
     *
     * @param url
     * @param par
     * @param callback
     */
    public static void getRawByAsync(String url, String par, final CallbackOfAsyncByRaw callback) {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                Response res = null;
                try {
                    res = httpStatusRequest.requestHtmlByGet(params[0], params[1]);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A failed request yields null; a non-200 reply still yields its body text, since
                // getHtmlBy reads the error stream.
                return res != null ? res.getContent() : null;
            }

            @Override
            protected void onPostExecute(String result) {
                callback.callback(result);
            }
        }.execute(url, par);
    }

    /**
     * 注销系统
     */
    public static void logout() {
        // The flag is cleared only when the task runs, so isLogin may still read true right after
        // this call returns.
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                httpStatusRequest.logout();
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
            }
        }.execute();
    }

    /**
     * Implementations may throw JSONException; the async helpers catch and print it.
     */
    public static interface CallbackOfAsync {
        /**
         * 异步请求获得的结果
         *
         * @param result
         * @throws JSONException
         */
        void callback(JSONObject result) throws JSONException;
    }

    public static interface CallbackOfAsyncByRaw {
        /**
         * 异步请求获得的结果
         *
         * @param result
         */
        void callback(String result);
    }

    /**
     * 异步上传图片(json)
     *
     * @param path
     * @param callback
     */
    public static void upLoadImgByAsync(String path, final CallbackOfAsync callback) {
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... params) {
                JSONObject jo = null;
                try {
                    // formUpload returns an empty string on failure, which JSONObject rejects, so
                    // the callback then receives null.
                    String res = HttpStatusRequest.formUpload(params[0]);
                    jo = new JSONObject(res);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jo;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                try {
                    callback.callback(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute(path);
    }

    /**
     * 发送请求，302时带上Set-Cookie跟随跳转
     *
     * @param url
     * @param par
     * @return
     * @throws IOException
     */
    public static Response getHtmlBy(String url, String par, Map<String, String> requestProperty, boolean isPost, String defaultCharsetIfNoDesignation) throws IOException {
        String getUrl = url;
        if (!isPost && par != null && par.trim().length() != 0) {
            if (getUrl.indexOf('?') == -1) {
                getUrl += '?' + par;
            } else {
                getUrl += '&' + par;
            }
        }


        // Logs the URL as passed in, without the appended GET parameters.
        Log.d("net_request", String.format("%s:%s", isPost ? "POST" : "GET", url));

        URL dUrl = new URL(getUrl);
        HttpURLConnection conn = (HttpURLConnection) dUrl.openConnection();
        // Automatic redirects are off so that a 302 can be handled below, carrying its Set-Cookie
        // value forward.
        conn.setInstanceFollowRedirects(false);


        if (requestProperty != null) {
            for (String key : requestProperty.keySet()) {
                String val = requestProperty.get(key);
                conn.setRequestProperty(key, val);
            }
        }

        if (isPost) {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);

            // par is encoded with the platform default charset and written before connect and
            // getResponseCode are called.
            if (par != null && par.length() > 0) {
                OutputStream os = conn.getOutputStream();
                DataOutputStream dos = new DataOutputStream(os);
                dos.write(par.getBytes());
                dos.flush();
                dos.close();
            }
        }
        conn.connect();

        // Only 302 is followed; other status codes, including other 3xx, are read as the reply.
        // Location is resolved against the current URL, so a relative /login keeps the same
        // scheme, host and port.
        if (conn.getResponseCode() == 302) {
            URL target = new URL(dUrl, conn.getHeaderField("Location"));
            String newUrl = target.toString();
            if (!isSameOrigin(dUrl, target)) {
                // 跳转到其他站点时不携带请求头、Cookie和参数
                conn.disconnect();
                // Cross-origin targets are fetched as a plain GET with no headers or parameters,
                // keeping only the fallback charset.
                return getHtmlBy(newUrl, null, null, false, defaultCharsetIfNoDesignation);
            }
            String setCookie = conn.getHeaderField("Set-Cookie");

            Map<String, String> maps;
            // The caller's map is reused and gains the Cookie entry, replacing any Cookie it
            // already held; maps from HttpStatusRequest are new on each call, so its instance maps
            // stay untouched.
            if (requestProperty != null) {
                maps = requestProperty;
            } else {
                maps = new HashMap<String, String>();
            }

            if (setCookie != null) {
                maps.put("Cookie", setCookie);
            }
            conn.disconnect();
            // Same-origin redirects repeat the original method, parameters and headers on the new
            // URL.
            return getHtmlBy(newUrl, par, maps, isPost, defaultCharsetIfNoDesignation);
        }

        InputStream is;
        // Non-200 replies are read from the error stream. If that throws or there is none (a
        // status below 400, or an error without a body), the input stream is tried, and as a last
        // resort the stack trace text becomes the body.
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            is = conn.getInputStream();
        } else {
            try {
                is = conn.getErrorStream();
                if (is == null) {
                    throw new IOException("no error stream");
                }
            } catch (Exception e) {
                try {
                    is = conn.getInputStream();
                } catch (Exception e2) {
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    PrintStream ps = new PrintStream(os);
                    e2.printStackTrace(ps);
                    is = new ByteArrayInputStream(os.toByteArray());
                }
            }
        }


        // A null charset falls back to gbk; the reply's Content-Type charset is not consulted
        // here.
        String result = IOTools.inputStream2String(is, defaultCharsetIfNoDesignation == null ? "gbk" : defaultCharsetIfNoDesignation);
        conn.disconnect();
        return new Response(conn.getResponseCode(), result, conn.getContentType());
    }

    private static boolean isSameOrigin(URL from, URL to) {
        if (from.getHost() == null || !from.getHost().equalsIgnoreCase(to.getHost())) {
            return false;
        }
        if (from.getProtocol().equalsIgnoreCase(to.getProtocol())) {
            int fromPort = from.getPort() == -1 ? from.getDefaultPort() : from.getPort();
            int toPort = to.getPort() == -1 ? to.getDefaultPort() : to.getPort();
            return fromPort == toPort;
        }
        return "http".equalsIgnoreCase(from.getProtocol()) && "https".equalsIgnoreCase(to.getProtocol());
    }
}
