/*
 * Sends HTTPS GET and form POST requests with Apache HttpClient and returns the response body as
 * text, or null after printing any exception. The method pairs differ only in how the SSL context
 * is built: accept any server certificate, accept certificates from a trust store file, or also
 * present a client key from a key store file. Each call builds its own client with the shared
 * timeout settings and runs one request. In finally it closes any opened store streams, then
 * passes the client, request, response and entity to closeClient.
 */
package com.albelio.common.util;

import com.albelio.common.constant.BaseWebConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContextBuilder;
import org.apache.http.conn.ssl.TrustStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * <b>功能描述：</b>发送https请求
 */
public class HttpsUtil {
	/**
	 * Read from BaseWebConstant when the class loads; RequestConfig treats these as milliseconds
	 * for every request here.
	 */
	private static final Integer DEFAULT_SOCKET_TIME_OUT = BaseWebConstant.HTTP_SOCKET_TIME_OUT;
	private static final Integer DEFAULT_SOCKET_CONNECTION_TIME_OUT = BaseWebConstant.HTTP_SOCKET_CONNECTION_TIME_OUT;
	/**
	 * Used as the connection request timeout, the wait to lease a connection from the client's
	 * pool.
	 */
	private static final Integer DEFAULT_SOCKET_CONNECTION_REQUEST_TIME_OUT = BaseWebConstant.HTTP_SOCKET_REQUEST_TIME_OUT;

	/**
	 * Runs one GET in each of the three trust modes and prints each body, or null when a request
	 * fails.
	 */
	public static void main(String[] args) {
		// 直接发起https请求,不效验服务端及客户端证书
		String s = HttpsUtil.httpsGetWithoutValidate("https://server.example:8443/docs/appdev/index.html", false);
		System.out.println(s);
		// 效验单向(服务端)证书
		String ss = HttpsUtil.httpsGetWithSingleValidate("https://server.example:8443/docs/appdev/index.html", "jks", "D:/client.jks", "keystore-password", false);
		System.out.println(ss);
		// 效验双向证书
		String sss = HttpsUtil.httpsGetWithMultiValidate("https://server.example:8443/docs/appdev/index.html", "PKCS12", "D:/client.p12", "keystore-password", "jks", "D:/client.jks", "keystore-password", true);
		System.out.println(sss);
	}

	/**
	 * <b>功能描述：</b>直接发起https请求,不效验服务端和客户端证书
	 * <p>
	 * 
	 * @param url - 请求路径
	 * @param ignoreIpValidate - 是否忽略ip效验,true-忽略域名效验,false-开启域名效验
	 * @return 响应内容,失败时返回null
	 */
	public static String httpsGetWithoutValidate(String url, boolean ignoreIpValidate) {
		// These start null so the finally block can tell which objects were created before a
		// failure; closeClient skips the null ones.
		CloseableHttpClient httpclient = null;
		HttpGet get = null;
		CloseableHttpResponse response = null;
		HttpEntity resEntity = null;
		try {
			// 用于验证
			SSLContext sslContext = new SSLContextBuilder().loadTrustMaterial(null, new TrustStrategy() {
				// Accepting every chain means this method and httpsPostWithoutValidate check no
				// server certificate.
				public boolean isTrusted(X509Certificate[] chain, String authType) throws CertificateException {
					// 信任所有
					return true;
				}
			}).build();

			// 创建套接字工厂
			SSLConnectionSocketFactory sslsf = null;
			// true uses a verifier that accepts any host name; false keeps the library's default
			// check of the certificate name against the URL host.
			if (ignoreIpValidate) {
				sslsf = new SSLConnectionSocketFactory(sslContext, SSLConnectionSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
			} else {
				sslsf = new SSLConnectionSocketFactory(sslContext);
			}

			// A new client per call, closed in finally, so no connection is reused between calls.
			httpclient = HttpClients.custom().setSSLSocketFactory(sslsf).build();

			// Applies the three class-level timeouts to this request.
			RequestConfig requestConfig = RequestConfig.custom().setConnectionRequestTimeout(DEFAULT_SOCKET_CONNECTION_REQUEST_TIME_OUT).setConnectTimeout(DEFAULT_SOCKET_CONNECTION_TIME_OUT).setSocketTimeout(DEFAULT_SOCKET_TIME_OUT).build();

			get = new HttpGet(url);
			get.setConfig(requestConfig);

			// The status code is not checked, so the body of an error response is returned just
			// like a success.
			response = httpclient.execute(get);
			resEntity = response.getEntity();
			// UTF-8 applies only when the response's content type names no charset; a response
			// with no entity makes this throw, which the catch turns into null.
			String result = EntityUtils.toString(resEntity, "utf-8");
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on both the return path and the null path, so the client is closed either way.
			closeClient(httpclient, get, response, resEntity);
		}
	}

	/**
	 * Form-encoded POST counterpart of httpsGetWithoutValidate, using the same accept-all context.
	 */
	public static String httpsPostWithoutValidate(Map<String, String> param, String url, boolean ignoreIpValidate) {
		CloseableHttpClient httpclient = null;
		HttpPost post = null;
		CloseableHttpResponse response = null;
		HttpEntity resEntity = null;
		try {
			// 用于验证
			SSLContext sslContext = new SSLContextBuilder().loadTrustMaterial(null, new TrustStrategy() {
				public boolean isTrusted(X509Certificate[] chain, String authType) throws CertificateException {
					// 信任所有
					return true;
				}
			}).build();

			// 创建套接字工厂
			SSLConnectionSocketFactory sslsf = null;
			if (ignoreIpValidate) {
				sslsf = new SSLConnectionSocketFactory(sslContext, SSLConnectionSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
			} else {
				sslsf = new SSLConnectionSocketFactory(sslContext);
			}

			httpclient = HttpClients.custom().setSSLSocketFactory(sslsf).build();

			RequestConfig requestConfig = RequestConfig.custom().setConnectionRequestTimeout(DEFAULT_SOCKET_CONNECTION_REQUEST_TIME_OUT).setConnectTimeout(DEFAULT_SOCKET_CONNECTION_TIME_OUT).setSocketTimeout(DEFAULT_SOCKET_TIME_OUT).build();

			post = new HttpPost(url);
			post.setConfig(requestConfig);

			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			// A null map leaves the list empty, so an empty form body is sent; otherwise pairs
			// follow the map's own iteration order.
			if (param != null) {
				Iterator<String> it = param.keySet().iterator();
				while (it.hasNext()) {
					String name = it.next();
					String value = param.get(name);
					pairs.add(new BasicNameValuePair(name, value));
				}
			}

			// Names and values are URL-encoded as UTF-8 into an application/x-www-form-urlencoded
			// body.
			post.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));

			// Any I/O or TLS failure, including a rejected certificate or a timeout, is caught
			// below and returns null.
			response = httpclient.execute(post);
			resEntity = response.getEntity();
			String result = EntityUtils.toString(resEntity, "utf-8");
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeClient(httpclient, post, response, resEntity);
		}
	}

	/**
	 * <b>功能描述：</b>效验服务端https证书
	 * <p>
	 * 
	 * @param url - 请求路径
	 * @param trustKeyStoreType - 证书类型
	 * @param trustKeyStorePath - 安全证书路径
	 * @param trustKeyStorePassword - 安全证书密码
	 * @param ignoreIpValidate - 是否忽略ip效验,true-忽略域名效验,false-开启域名效验
	 * @return 响应内容,失败时返回null
	 */
	public static String httpsGetWithSingleValidate(String url, String trustKeyStoreType, String trustKeyStorePath, String trustKeyStorePassword, boolean ignoreIpValidate) {
		CloseableHttpClient httpclient = null;
		HttpGet get = null;
		CloseableHttpResponse response = null;
		HttpEntity resEntity = null;
		InputStream tsIn = null;
		try {
			// 导入信任证书(服务端及被信任服务端证书)
			KeyStore trustStore = KeyStore.getInstance(trustKeyStoreType);
			// A missing file or a wrong password fails here and returns null; a null password
			// throws NullPointerException, which is caught the same way.
			tsIn = new FileInputStream(new File(trustKeyStorePath));
			trustStore.load(tsIn, trustKeyStorePassword.toCharArray());

			// 用于验证
			SSLContext sslContext = new SSLContextBuilder().loadTrustMaterial(trustStore).build();

			// 创建套接字工厂
			SSLConnectionSocketFactory sslsf = null;
			if (ignoreIpValidate) {
				sslsf = new SSLConnectionSocketFactory(sslContext, SSLConnectionSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
			} else {
				sslsf = new SSLConnectionSocketFactory(sslContext);
			}

			httpclient = HttpClients.custom().setSSLSocketFactory(sslsf).build();

			RequestConfig requestConfig = RequestConfig.custom().setConnectionRequestTimeout(DEFAULT_SOCKET_CONNECTION_REQUEST_TIME_OUT).setConnectTimeout(DEFAULT_SOCKET_CONNECTION_TIME_OUT).setSocketTimeout(DEFAULT_SOCKET_TIME_OUT).build();

			get = new HttpGet(url);
			get.setConfig(requestConfig);

			response = httpclient.execute(get);
			resEntity = response.getEntity();
			String result = EntityUtils.toString(resEntity, "utf-8");
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				// If the file was never opened, tsIn is null, and the empty catch swallows the
				// resulting NullPointerException.
				tsIn.close();
			} catch (Exception e) {
			}
			closeClient(httpclient, get, response, resEntity);
		}
	}

	/**
	 * POST counterpart of httpsGetWithSingleValidate: accepts only server certificates from the
	 * given trust store and sends param as a UTF-8 form body.
	 */
	public static String httpsPostWithSingleValidate(Map<String, String> param, String url, String trustKeyStoreType, String trustKeyStorePath, String trustKeyStorePassword, boolean ignoreIpValidate) {
		CloseableHttpClient httpclient = null;
		HttpPost post = null;
		CloseableHttpResponse response = null;
		HttpEntity resEntity = null;
		InputStream tsIn = null;
		try {
			// 导入信任证书(服务端及被信任服务端证书)
			KeyStore trustStore = KeyStore.getInstance(trustKeyStoreType);
			tsIn = new FileInputStream(new File(trustKeyStorePath));
			trustStore.load(tsIn, trustKeyStorePassword.toCharArray());

			// 用于验证
			SSLContext sslContext = new SSLContextBuilder().loadTrustMaterial(trustStore).build();

			// 创建套接字工厂
			SSLConnectionSocketFactory sslsf = null;
			if (ignoreIpValidate) {
				sslsf = new SSLConnectionSocketFactory(sslContext, SSLConnectionSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
			} else {
				sslsf = new SSLConnectionSocketFactory(sslContext);
			}

			httpclient = HttpClients.custom().setSSLSocketFactory(sslsf).build();

			RequestConfig requestConfig = RequestConfig.custom().setConnectionRequestTimeout(DEFAULT_SOCKET_CONNECTION_REQUEST_TIME_OUT).setConnectTimeout(DEFAULT_SOCKET_CONNECTION_TIME_OUT).setSocketTimeout(DEFAULT_SOCKET_TIME_OUT).build();

			post = new HttpPost(url);
			post.setConfig(requestConfig);

			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			if (param != null) {
				Iterator<String> it = param.keySet().iterator();
				while (it.hasNext()) {
					String name = it.next();
					String value = param.get(name);
					pairs.add(new BasicNameValuePair(name, value));
				}
			}

			post.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));

			response = httpclient.execute(post);
			resEntity = response.getEntity();
			String result = EntityUtils.toString(resEntity, "utf-8");
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				tsIn.close();
			} catch (Exception e) {
			}
			closeClient(httpclient, post, response, resEntity);
		}
	}

	/**
	 * <b>功能描述：</b>效验服务端和客户端https证书
	 * <p>
	 * 
	 * @param url - 请求路径
	 * @param keyStoreType - 证书类型
	 * @param keyStorePath - 客户端安全证书路径
	 * @param keyStorePassword - 客户端安全证书密码
	 * @param trustKeyStoreType - 证书类型
	 * @param trustKeyStorePath - 服务端安全证书路径
	 * @param trustKeyStorePassword - 服务端安全证书密码
	 * @param ignoreIpValidate - 是否忽略ip效验,true-忽略域名效验,false-开启域名效验
	 * @return 响应内容,失败时返回null
	 */
	public static String httpsGetWithMultiValidate(String url, String keyStoreType, String keyStorePath, String keyStorePassword, String trustKeyStoreType, String trustKeyStorePath, String trustKeyStorePassword, boolean ignoreIpValidate) {
		// Uses two stores: the trust store decides which server certificates are accepted, and the
		// key store supplies the client certificate that is presented when the server asks for
		// one.
		CloseableHttpClient httpclient = null;
		HttpGet get = null;
		CloseableHttpResponse response = null;
		HttpEntity resEntity = null;
		InputStream ksIn = null;
		InputStream tsIn = null;
		try {
			// 导入客户端证书(客户端)
			KeyStore keyStore = KeyStore.getInstance(keyStoreType);
			// 导入信任证书(服务端及被信任服务端证书)
			KeyStore trustStore = KeyStore.getInstance(trustKeyStoreType);

			// Both files are opened before either store is loaded; finally closes whichever stream
			// was opened.
			ksIn = new FileInputStream(keyStorePath);// p12文件地址
			tsIn = new FileInputStream(trustKeyStorePath);// keystore文件地址
			// keyStorePassword also unlocks the private key in the next step, so the key must use
			// the same password as its store.
			keyStore.load(ksIn, keyStorePassword.toCharArray());
			trustStore.load(tsIn, trustKeyStorePassword.toCharArray());

			// 用于验证
			SSLContext sslContext = new SSLContextBuilder().loadTrustMaterial(trustStore).loadKeyMaterial(keyStore, keyStorePassword.toCharArray()).build();

			// 创建套接字工厂
			SSLConnectionSocketFactory sslsf = null;
			if (ignoreIpValidate) {
				sslsf = new SSLConnectionSocketFactory(sslContext, SSLConnectionSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
			} else {
				sslsf = new SSLConnectionSocketFactory(sslContext);
			}

			httpclient = HttpClients.custom().setSSLSocketFactory(sslsf).build();

			RequestConfig requestConfig = RequestConfig.custom().setConnectionRequestTimeout(DEFAULT_SOCKET_CONNECTION_REQUEST_TIME_OUT).setConnectTimeout(DEFAULT_SOCKET_CONNECTION_TIME_OUT).setSocketTimeout(DEFAULT_SOCKET_TIME_OUT).build();

			get = new HttpGet(url);
			get.setConfig(requestConfig);

			response = httpclient.execute(get);
			resEntity = response.getEntity();
			String result = EntityUtils.toString(resEntity, "utf-8");
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				// Each stream is closed in its own try, so a null or failing ksIn does not stop
				// tsIn from being closed.
				ksIn.close();
			} catch (Exception e) {
			}
			try {
				tsIn.close();
			} catch (Exception e) {
			}
			closeClient(httpclient, get, response, resEntity);
		}
	}

	/**
	 * POST counterpart of httpsGetWithMultiValidate, with the same two stores and the same key
	 * password rule.
	 */
	public static String httpsPostWithMultiValidate(Map<String, String> param, String url, String keyStoreType, String keyStorePath, String keyStorePassword, String trustKeyStoreType, String trustKeyStorePath, String trustKeyStorePassword, boolean ignoreIpValidate) {
		CloseableHttpClient httpclient = null;
		HttpPost post = null;
		CloseableHttpResponse response = null;
		HttpEntity resEntity = null;
		InputStream ksIn = null;
		InputStream tsIn = null;
		try {
			// 导入客户端证书(客户端)
			KeyStore keyStore = KeyStore.getInstance(keyStoreType);

			// 导入信任证书(服务端及被信任服务端证书)
			KeyStore trustStore = KeyStore.getInstance(trustKeyStoreType);

			ksIn = new FileInputStream(keyStorePath);// p12文件地址
			tsIn = new FileInputStream(trustKeyStorePath);// keystore文件地址
			keyStore.load(ksIn, keyStorePassword.toCharArray());
			trustStore.load(tsIn, trustKeyStorePassword.toCharArray());

			// 用于验证
			SSLContext sslContext = new SSLContextBuilder().loadTrustMaterial(trustStore).loadKeyMaterial(keyStore, keyStorePassword.toCharArray()).build();

			// 创建套接字工厂
			SSLConnectionSocketFactory sslsf = null;
			if (ignoreIpValidate) {
				sslsf = new SSLConnectionSocketFactory(sslContext, SSLConnectionSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
			} else {
				sslsf = new SSLConnectionSocketFactory(sslContext);
			}

			httpclient = HttpClients.custom().setSSLSocketFactory(sslsf).build();

			RequestConfig requestConfig = RequestConfig.custom().setConnectionRequestTimeout(DEFAULT_SOCKET_CONNECTION_REQUEST_TIME_OUT).setConnectTimeout(DEFAULT_SOCKET_CONNECTION_TIME_OUT).setSocketTimeout(DEFAULT_SOCKET_TIME_OUT).build();

			post = new HttpPost(url);
			post.setConfig(requestConfig);

			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			if (param != null) {
				Iterator<String> it = param.keySet().iterator();
				while (it.hasNext()) {
					String name = it.next();
					String value = param.get(name);
					pairs.add(new BasicNameValuePair(name, value));
				}
			}

			post.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));

			response = httpclient.execute(post);
			resEntity = response.getEntity();
			String result = EntityUtils.toString(resEntity, "utf-8");
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				ksIn.close();
			} catch (Exception e) {
			}
			try {
				tsIn.close();
			} catch (Exception e) {
			}
			closeClient(httpclient, post, response, resEntity);
		}
	}

	/**
	 * Releases one GET's resources in order: drain the entity so its stream is finished, close the
	 * response, release the connection, then close the client. Each step has its own try, so a
	 * failure is printed and the later steps still run.
	 */
	private static void closeClient(CloseableHttpClient httpclient, HttpGet get, CloseableHttpResponse response, HttpEntity resEntity) {
		try {
			// Null when the request failed before a response arrived.
			if (resEntity != null) {
				EntityUtils.consume(resEntity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (response != null) {
				response.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (get != null) {
				get.releaseConnection();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Closing the client also shuts down the connection manager it built for this call.
			if (httpclient != null) {
				httpclient.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same sequence as the GET overload, applied to a POST request.
	 */
	private static void closeClient(CloseableHttpClient httpclient, HttpPost post, CloseableHttpResponse response, HttpEntity resEntity) {
		try {
			if (resEntity != null) {
				EntityUtils.consume(resEntity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (response != null) {
				response.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (post != null) {
				post.releaseConnection();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (httpclient != null) {
				httpclient.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
