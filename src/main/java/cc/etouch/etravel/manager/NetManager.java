/*
 * Wraps HttpURLConnection for GET and POST. Each public method opens a connection with a 20 s
 * connect timeout and a 30 s read timeout, sends the form body for POST, and then requires status
 * 200 before it hands back the body as a stream or as a decoded string. Any other status throws a
 * ProtocolException that names the code and the URL. One instance is shared through getInstance,
 * and it keeps the context passed on the first call.
 */
package cc.etouch.etravel.manager;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 网络访问: HTTP GET 与 POST, 出错时抛出异常
 */
public class NetManager {
	private static NetManager instance = null;
	private Context context;

	private NetManager(Context context) {
		this.context = context;
	}

	public static NetManager getInstance(Context context) {
		if (instance == null) {
			instance = new NetManager(context);
		}
		return instance;
	}

	/**
	 * 打开连接, 尚未连接: 调用者可以先设置方法和请求头
	 */
	public HttpURLConnection getURLConnection(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(30000);
		return conn;
	}

	public InputStream dogetAsStream(String url) throws Exception {
		return response(getURLConnection(url));
	}

	public String dogetAsString(String url) throws Exception {
		HttpURLConnection conn = getURLConnection(url);
		return read(response(conn), conn);
	}

	public InputStream dopostAsStream(String url, Hashtable<String, String> params) throws Exception {
		return response(post(url, params));
	}

	public String dopostAsString(String url, Hashtable<String, String> params) throws Exception {
		HttpURLConnection conn = post(url, params);
		return read(response(conn), conn);
	}

	/**
	 * Builds an application/x-www-form-urlencoded body from the table, UTF-8 encoding each key and
	 * value and joining the pairs with &; for example {a=1, b=x y} gives a=1&b=x+y, in the table's
	 * enumeration order. The body is written and the stream closed before the response is read.
	 */
	private HttpURLConnection post(String url, Hashtable<String, String> params) throws Exception {
		StringBuffer data = new StringBuffer();
		Enumeration<String> keys = params.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			if (data.length() > 0) {
				data.append("&");
			}
			data.append(URLEncoder.encode(key, "UTF-8")).append("=")
					.append(URLEncoder.encode(params.get(key), "UTF-8"));
		}
		byte[] body = data.toString().getBytes("UTF-8");
		HttpURLConnection conn = getURLConnection(url);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body);
		out.close();
		return conn;
	}

	private InputStream response(HttpURLConnection conn) throws Exception {
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			throw new java.net.ProtocolException("HTTP " + code + " " + conn.getURL());
		}
		return conn.getInputStream();
	}

	private String read(InputStream in, HttpURLConnection conn) throws Exception {
		String charset = "UTF-8";
		String type = conn.getContentType();
		// The charset is the text after charset= in Content-Type, so text/xml; charset=GBK gives
		// GBK; without it the body is decoded as UTF-8.
		if (type != null && type.toLowerCase().indexOf("charset=") >= 0) {
			charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).trim();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) > 0) {
			out.write(buffer, 0, count);
		}
		in.close();
		return new String(out.toByteArray(), charset);
	}
}
