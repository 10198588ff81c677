/*
 * Exercises two HTTP helpers against servers started in-process on the loopback address. start
 * gives every server the same handler, which answers with the server's name, the raw query and the
 * first line of the body, so each answer shows which server replied and what it received. The
 * first test spreads calls from a pooled client wrapper over two live servers and one closed port,
 * then checks that the wrapper refuses work after shutdown. The second test builds key and trust
 * stores with the JDK's keytool in a temporary directory and checks each HttpsUtil variant against
 * a one-way TLS server and a client-authenticating one that share one SSLContext.
 */
package com.albelio.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.albelio.common.util.http.PoolingHttpClientWapper;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;

public class HttpTest {

	/** Answers with the server's name, the query string and the request body; /slow answers after 4 s. */
	static <T extends HttpServer> T start(T server, String name) {
		// A context at "/" matches every request path, so /slow and /?q=1 both reach this one
		// handler.
		server.createContext("/", exchange -> {
			if (exchange.getRequestURI().getPath().equals("/slow")) {
				try {
					// The 4 s delay sits between the 3 s and 5 s timeouts named in the second
					// test, so a call to /slow shows which of them bounds the read.
					Thread.sleep(4000);
				} catch (InterruptedException e) {
				}
			}
			// readLine returns null on an empty body, so a GET answer ends in " null", while a
			// form POST of f=v ends in "f=v".
			String body = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), "utf-8")).readLine();
			// getRawQuery is null when the URL has no query, which is why the POST answers checked
			// below read "... null f=v0".
			byte[] answer = (name + " " + exchange.getRequestURI().getRawQuery() + " " + body).getBytes("utf-8");
			// The length given here must equal the bytes written next, because the exchange uses
			// it as a fixed Content-Length.
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		return server;
	}

	@Test
	public void pooledClientsTakeTurnsOnRunningServers() throws Exception {
		HttpServer a = start(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), "A");
		HttpServer b = start(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), "B");
		int dead;
		// Binding port 0 and closing the socket at once leaves a port with nothing listening,
		// which serves as the wrapper's dead third server.
		try (ServerSocket socket = new ServerSocket(0)) {
			dead = socket.getLocalPort();
		}
		String urlA = "http://127.0.0.1:" + a.getAddress().getPort() + "/";
		PoolingHttpClientWapper wapper = new PoolingHttpClientWapper(Arrays.asList(urlA,
				"http://127.0.0.1:" + b.getAddress().getPort() + "/", "http://127.0.0.1:" + dead + "/"));
		try {
			// Any live server may take the first call, so only the suffix is checked.
			assertTrue(wapper.httpGet("q=0").endsWith(" q=0 null"));
			Thread.sleep(4000);
			Field turn = PoolingHttpClientWapper.class.getDeclaredField("roundRobinIndex");
			turn.setAccessible(true);
			((AtomicInteger) turn.get(wapper)).set(Integer.MAX_VALUE);
			// The counter was just set to Integer.MAX_VALUE, so the loop runs the wrapper at the
			// top of the int range and past it, where an increment wraps negative.
			for (int i = 0; i < 6; i++) {
				String get = wapper.httpGet("q=" + i);
				String post = wapper.httpPost(Collections.singletonMap("f", "v" + i));
				assertTrue(get, get.endsWith(" q=" + i + " null"));
				assertTrue(post, post.endsWith(" null f=v" + i));
				// Only servers A and B can answer, so differing first characters show that a GET
				// and the POST after it went to different servers.
				assertTrue(get.charAt(0) != post.charAt(0));
			}
		} finally {
			// Shutting down and stopping in finally keeps the servers from outliving a failed
			// assertion.
			wapper.shutdown();
			a.stop(0);
			b.stop(0);
		}
		try {
			// After shutdown the per-URL client must throw IllegalStateException; fail() is
			// reached only if the call returns.
			wapper.getHttpClient(urlA).httpGet(null);
			fail();
		} catch (IllegalStateException e) {
		}
	}

	/**
	 * Runs the JDK's own keytool with dir as its working directory, so the relative store and
	 * certificate names used below all resolve there; any non-zero exit fails the test.
	 */
	private static void keytool(File dir, String... args) throws Exception {
		String[] command = new String[args.length + 1];
		command[0] = System.getProperty("java.home") + "/bin/keytool";
		System.arraycopy(args, 0, command, 1, args.length);
		assertEquals(0, new ProcessBuilder(command).directory(dir).inheritIO().start().waitFor());
	}

	private static KeyStore load(File file, String type) throws Exception {
		KeyStore store = KeyStore.getInstance(type);
		try (FileInputStream in = new FileInputStream(file)) {
			store.load(in, "changeit".toCharArray());
		}
		return store;
	}

	private static String keyPair(File dir, String alias, String store, String type, String dname) throws Exception {
		keytool(dir, "-genkeypair", "-alias", alias, "-keyalg", "RSA", "-keystore", store, "-storetype", type,
				"-storepass", "changeit", "-keypass", "changeit", "-dname", dname, "-ext",
				"SAN=dns:localhost,ip:127.0.0.1");
		keytool(dir, "-exportcert", "-alias", alias, "-keystore", store, "-storepass", "changeit", "-file", alias + ".cer");
		return alias + ".cer";
	}

	/**
	 * Imports the certificate into a JKS store, creating the store if it is absent; the
	 * certificate's file name doubles as its alias.
	 */
	private static void trust(File dir, String cert, String store) throws Exception {
		keytool(dir, "-importcert", "-noprompt", "-alias", cert, "-file", cert, "-keystore", store, "-storetype", "JKS",
				"-storepass", "changeit");
	}

	private static HttpsServer https(SSLContext context, boolean needClientAuth) throws Exception {
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// configure runs for each new connection and copies the context's default parameters
		// before setting client authentication, so both servers share one context and differ only
		// in that flag; their answers start with M or S.
		server.setHttpsConfigurator(new HttpsConfigurator(context) {
			@Override
			public void configure(HttpsParameters params) {
				SSLParameters parameters = context.getDefaultSSLParameters();
				parameters.setNeedClientAuth(needClientAuth);
				params.setSSLParameters(parameters);
			}
		});
		return start(server, needClientAuth ? "M" : "S");
	}

	@Test
	public void httpsUtilValidatesCertificates() throws Exception {
		File dir = Files.createTempDirectory("https").toFile();
		// server.jks holds the server key and trust.jks its certificate for clients; client.p12
		// holds the client key and clients.jks its certificate for the servers.
		trust(dir, keyPair(dir, "server", "server.jks", "JKS", "CN=localhost"), "trust.jks");
		trust(dir, keyPair(dir, "client", "client.p12", "PKCS12", "CN=client"), "clients.jks");
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(load(new File(dir, "server.jks"), "JKS"), "changeit".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The servers trust only clients.jks, so the mutual server accepts only the client.p12
		// key.
		tmf.init(load(new File(dir, "clients.jks"), "JKS"));
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		HttpsServer single = https(context, false);
		HttpsServer multi = https(context, true);
		String url = "https://127.0.0.1:" + single.getAddress().getPort() + "/?q=1";
		String multiUrl = "https://127.0.0.1:" + multi.getAddress().getPort() + "/?q=2";
		String trustStore = new File(dir, "trust.jks").getPath();
		// clients.jks lacks the server certificate, so a client trusting only it must reject the
		// server.
		String wrongStore = new File(dir, "clients.jks").getPath();
		String keyStore = new File(dir, "client.p12").getPath();
		Map<String, String> form = Collections.singletonMap("f", "v");
		try {
			assertEquals("S q=1 null", HttpsUtil.httpsGetWithoutValidate(url, false));
			assertEquals("S q=1 f=v", HttpsUtil.httpsPostWithoutValidate(form, url, true));
			// http.socket.timeout (5 s) bounds the read, not http.socket.request.timeout (3 s)
			assertEquals("S q=3 null", HttpsUtil.httpsGetWithoutValidate(url.replace("/?q=1", "/slow?q=3"), true));
			assertEquals("S q=1 null", HttpsUtil.httpsGetWithSingleValidate(url, "jks", trustStore, "changeit", false));
			assertEquals("S q=1 f=v", HttpsUtil.httpsPostWithSingleValidate(form, url, "jks", trustStore, "changeit", false));
			// Failed handshakes come back as null rather than as exceptions.
			assertNull(HttpsUtil.httpsGetWithSingleValidate(url, "jks", wrongStore, "changeit", false));
			// The multi server needs a client certificate, which single validation never sends, so
			// this call also returns null.
			assertNull(HttpsUtil.httpsGetWithSingleValidate(multiUrl, "jks", trustStore, "changeit", false));
			assertEquals("M q=2 null", HttpsUtil.httpsGetWithMultiValidate(multiUrl, "PKCS12", keyStore, "changeit", "jks",
					trustStore, "changeit", false));
			assertEquals("M q=2 f=v", HttpsUtil.httpsPostWithMultiValidate(form, multiUrl, "PKCS12", keyStore, "changeit",
					"jks", trustStore, "changeit", false));
		} finally {
			single.stop(0);
			multi.stop(0);
		}
	}
}
