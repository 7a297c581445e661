/*
 * Performs one blocking HTTP exchange through HttpURLConnection and returns the response body as
 * text. The path is resolved by ServerSetting, and the JSON is URL-encoded under the reqJson
 * parameter, sent as a form body for POST or as a query string for GET. The body is read by
 * StreamUtils, and the writer and connection are closed in finally even when reading fails.
 */
package cn.mr.venus.http;

import android.text.TextUtils;

import cn.mr.venus.utils.StreamUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 网络请求构造器
 * 
 */
public class HttpBuilder {

	/**
	 * Compared with equals in request, so callers must pass these exact uppercase values.
	 */
	public final static String HTTP_METHOD_GET = "GET";
	public final static String HTTP_METHOD_POST = "POST";

	// HTTP请求参数名
	private final static String HTTP_REQUEST_PARAM = "reqJson=";

	// 编码格式
	private final static String CHARSET = "UTF-8";

	public final static String TAG = "HTTP_BUILDER";

	/**
	 * Sends jsonData and returns the response body. For POST the form body is the prefix plus the
	 * URL-encoded JSON, for example reqJson=%7B%22a%22%3A1%7D. Methods other than POST send no body.
	 */
	public String request(String urlStr, String method, String jsonData)
			throws MalformedURLException, IOException {
		HttpURLConnection conn = null;
		StringBuilder sb = new StringBuilder();
		PrintWriter out = null;
		String result = "";

		// 通过URL创建一个HTTP链接
		URL url = new URL(ServerSetting.resolve(urlStr));
		conn = (HttpURLConnection) url.openConnection();
		try {
			// 设置请求方式
			conn.setRequestMethod(method);

			// 设置编码
			conn.setRequestProperty("Accept-Charset", CHARSET);

			// 判断请求方式
			if (HTTP_METHOD_POST.equals(method)) {

				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded;charset=" + CHARSET);
				out = new PrintWriter(conn.getOutputStream());
				out.write(HTTP_REQUEST_PARAM + URLEncoder.encode(jsonData, CHARSET));
				out.flush();
			} else if (HTTP_METHOD_GET.equals(method)) {
				// 拼接请求地址
				if (!TextUtils.isEmpty(jsonData)) {
					sb.append(ServerSetting.resolve(urlStr)).append("?").append(HTTP_REQUEST_PARAM)
							.append(URLEncoder.encode(jsonData, CHARSET));
					// Replaces the first connection with one carrying the query, which keeps the
					// default GET method; with empty jsonData the original connection is used
					// without parameters.
					conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
					conn.setRequestProperty("Accept-Charset", CHARSET);
				}
			}

			// An HTTP error status makes getInputStream throw an IOException, which reaches the
			// caller after finally runs.
			conn.connect();

			// 返回结果
			result = StreamUtils.convertInputStreamLineToString(conn
					.getInputStream());

			return result;
		} finally {
			if (out != null) {
				out.close();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
