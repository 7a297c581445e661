package cn.mr.venus.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The one setting that points the app's requests at a server of the runner's choosing: the system
 * property "venus.server" (for instance http://127.0.0.1:8080). Set, every request keeps its path
 * and query and goes to that server; unset, each URL goes where it names.
 */
public class ServerSetting implements Interceptor {

	public static final String PROPERTY = "venus.server";

	public static String resolve(String url) {
		String server = System.getProperty(PROPERTY);
		int host = url.indexOf("://");
		if (server == null || server.isEmpty() || host < 0) {
			return url;
		}
		int path = url.indexOf('/', host + 3);
		return server + (path < 0 ? "" : url.substring(path));
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		return chain.proceed(request.newBuilder().url(resolve(request.url().toString())).build());
	}
}
