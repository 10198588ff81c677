/*
 * Publishes a JAX-WS endpoint on a free loopback port and calls it by WSDL URL and operation name
 * through WebServiceClientUtil, checking the results, the client cache and an unknown operation.
 */
package com.albelio.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Map;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;

import org.junit.Test;

public class WebServiceClientUtilTest {

	@WebService(serviceName = "Calculator")
	public static class Calculator {
		public int multiply(int a, int b) {
			return a * b;
		}
	}

	/**
	 * Reads the private static cache keyed by WSDL URL; a missing entry makes this throw
	 * NullPointerException.
	 */
	private static Object cachedClient(String wsdl) throws Exception {
		Field field = WebServiceClientUtil.class.getDeclaredField("map");
		field.setAccessible(true);
		return ((Map<?, WebServiceClientUtil.WebServiceClientWapper>) field.get(null)).get(wsdl).getClient();
	}

	@Test
	public void callServiceInvokesTheOperation() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		String address = "http://127.0.0.1:" + port + "/calculator";
		Endpoint endpoint = Endpoint.publish(address, new Calculator());
		try {
			String wsdl = address + "?wsdl";
			assertEquals(42, WebServiceClientUtil.callService(wsdl, "multiply", 6, 7));
			Object client = cachedClient(wsdl);
			assertEquals(-15, WebServiceClientUtil.callService(wsdl, "multiply", 5, -3));
			// A second call with the same WSDL reuses the cached client.
			assertSame(client, cachedClient(wsdl));
			// An unknown operation yields null rather than an exception.
			assertNull(WebServiceClientUtil.callService(wsdl, "divide", 6, 7));
		} finally {
			endpoint.stop();
		}
	}
}
