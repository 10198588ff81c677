/*
 * Wraps one Apache HttpClient, with its own pooled connection manager, for a single base url.
 * httpGet appends an optional query string and httpPost sends a UTF-8 form body. Both go through
 * execute, which reads the whole response body as UTF-8 text and closes the response in a finally
 * block so its connection goes back to the pool. Every request uses the timeouts from
 * BaseWebConstant. Call shutdown once the instance is no longer used.
 */
package com.albelio.common.util.http;

import com.albelio.common.constant.BaseWebConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * One pooled http client for one server address.
 */
public class PoolingHttpClient {

	private String url;

	private CloseableHttpClient httpClient;

	public PoolingHttpClient(String url) {
		this.url = url;
		RequestConfig requestConfig = RequestConfig.custom()
				.setSocketTimeout(BaseWebConstant.HTTP_SOCKET_TIME_OUT)
				.setConnectTimeout(BaseWebConstant.HTTP_SOCKET_CONNECTION_TIME_OUT)
				.setConnectionRequestTimeout(BaseWebConstant.HTTP_SOCKET_REQUEST_TIME_OUT).build();
		// The new PoolingHttpClientConnectionManager keeps the library's default pool limits,
		// because none are set here.
		this.httpClient = HttpClients.custom().setConnectionManager(new PoolingHttpClientConnectionManager())
				.setDefaultRequestConfig(requestConfig).build();
	}

	public String getUrl() {
		return url;
	}

	/**
	 * http get方法
	 * @param param 查询字符串,为null时不带参数
	 */
	public String httpGet(String param) throws Exception {
		// param is appended exactly as given, so it must already be URL-encoded. For example, base
		// /x with param a=1&b=2 requests /x?a=1&b=2.
		return execute(new HttpGet(param == null ? url : url + "?" + param));
	}

	/**
	 * http post方法
	 * @param param 表单参数
	 */
	public String httpPost(Map<String, String> param) throws Exception {
		HttpPost post = new HttpPost(url);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		if (param != null) {
			for (Map.Entry<String, String> entry : param.entrySet()) {
				pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		// A null or empty map still sends a form body, which is then empty.
		post.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));
		return execute(post);
	}

	private String execute(HttpRequestBase request) throws Exception {
		CloseableHttpResponse response = httpClient.execute(request);
		try {
			// The status code is not checked, so an error page's body is returned like any other.
			return EntityUtils.toString(response.getEntity(), "utf-8");
		} finally {
			response.close();
		}
	}

	/**
	 * 关闭
	 */
	public void shutdown() {
		try {
			httpClient.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
