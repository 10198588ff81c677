/*
 * Tests the Thrift server, the pooled client and the connection pool against EchoService over
 * loopback. server registers one processor per name, each handler named name@port, so an answer
 * such as "first@9090:cba" tells which processor on which server replied. reverse makes a single
 * raw framed call without the client library, and client builds the pooled client used by the
 * turn-taking and failure tests. The pool test drives DefaultThriftConnectionPoolImpl directly to
 * see how returned and broken transports are reused.
 */
package com.albelio.thrift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.albelio.thrift.exception.SystemThriftException;
import com.albelio.thrift.pool.impl.DefaultThriftConnectionPoolImpl;
import com.albelio.thrift.protocol.ThriftMultiplexedBinaryProtocolFactory;
import com.albelio.thrift.protocol.ThriftMultiplexedCompactProtocolFactory;
import com.albelio.thrift.protocol.ThriftProtocolFactory;
import com.albelio.thrift.server.ThriftServerEntity;
import com.albelio.thrift.server.ThriftServerInfo;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.pool2.impl.GenericKeyedObjectPoolConfig;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TProtocolFactory;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;
import org.junit.Test;

public class ThriftTest {

	/**
	 * The port is free only at the moment this returns; another process could take it before it is
	 * bound again.
	 */
	static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	static ThriftServerServiceImpl server(int port, TProtocolFactory factory, String... names) throws Exception {
		ThriftServerServiceImpl server = new ThriftServerServiceImpl();
		server.setServicePort(port);
		server.setProtocolFactory(factory);
		for (String name : names) {
			// getProcessorMap is filled in place, so open must run after every processor is added.
			server.getProcessorMap().put(name, new EchoService.Processor(new EchoService.Handler(name + "@" + port)));
		}
		server.open();
		return server;
	}

	static String reverse(int port, ThriftProtocolFactory factory, String text) throws Exception {
		// Each call opens and closes its own framed socket.
		TTransport transport = new TFramedTransport(new TSocket("127.0.0.1", port));
		transport.open();
		try {
			// The multiplexed factory tags the call with a processor name, which selects the
			// handler on the server.
			return new EchoService.Client(factory.makeProtocol(transport)).reverse(text);
		} finally {
			transport.close();
		}
	}

	static ThriftClientServiceImpl client(String... servers) throws Exception {
		ThriftClientServiceImpl client = new ThriftClientServiceImpl();
		client.setServerList(Arrays.asList(servers));
		// The factory is keyed by the client class name and carries "echo", the processor name
		// that these tests register.
		client.setProtocolFactory(Collections.<String, ThriftProtocolFactory> singletonMap(
				EchoService.Client.class.getName(), new ThriftMultiplexedBinaryProtocolFactory("echo")));
		client.open();
		return client;
	}

	@Test
	public void serverServesEveryProcessorOnOnePort() throws Exception {
		int port = freePort();
		int compactPort = freePort();
		ThriftServerServiceImpl binary = server(port, new TBinaryProtocol.Factory(), "first", "second");
		// The compact server is reached through the compact multiplexed factory; both servers host
		// the same two names.
		ThriftServerServiceImpl compact = server(compactPort, new TCompactProtocol.Factory(), "first", "second");
		try {
			assertEquals("first@" + port + ":cba", reverse(port, new ThriftMultiplexedBinaryProtocolFactory("first"), "abc"));
			assertEquals("second@" + port + ":cba", reverse(port, new ThriftMultiplexedBinaryProtocolFactory("second"), "abc"));
			assertEquals("first@" + compactPort + ":zyx",
					reverse(compactPort, new ThriftMultiplexedCompactProtocolFactory("first"), "xyz"));
			try {
				// A second server on a port already in use must fail with a SystemThriftException
				// carrying this code.
				server(port, new TBinaryProtocol.Factory(), "first");
				fail();
			} catch (SystemThriftException e) {
				assertEquals(1009000, e.getErrorCode());
			}
		} finally {
			binary.destory();
			compact.destory();
		}
		// After destory and a short pause, a new connection to the port must fail.
		Thread.sleep(500);
		try {
			reverse(port, new ThriftMultiplexedBinaryProtocolFactory("first"), "abc");
			fail();
		} catch (TTransportException e) {
		}
	}

	@Test
	public void clientCallsRunningServersInTurn() throws Exception {
		int portA = freePort();
		int portB = freePort();
		ThriftServerServiceImpl a = server(portA, new TBinaryProtocol.Factory(), "echo");
		ThriftServerServiceImpl b = server(portB, new TBinaryProtocol.Factory(), "echo");
		ThriftClientServiceImpl client = client("127.0.0.1:" + portA, "127.0.0.1:" + portB);
		try {
			EchoService.Iface echo = (EchoService.Iface) client.iface(EchoService.Client.class);
			Thread.sleep(4000);
			Field info = ThriftClientServiceImpl.class.getDeclaredField("serverInfo");
			Field turn = ThriftServerInfo.class.getDeclaredField("roundRobinIndex");
			info.setAccessible(true);
			turn.setAccessible(true);
			((AtomicInteger) turn.get(info.get(client))).set(Integer.MAX_VALUE);
			// The round-robin counter inside the client's server info was just set to
			// Integer.MAX_VALUE, so these calls run at the top of the int range and past it, where
			// an increment wraps negative. Two calls in a row must reach different servers, and
			// the third returns to the first.
			String first = echo.reverse("ab");
			String second = echo.reverse("ab");
			assertNotEquals(first, second);
			assertTrue(first.endsWith(":ba") && second.endsWith(":ba"));
			assertEquals(first, echo.reverse("ab"));
			// Once a stops, the loop needs four answers in a row from b within 20 s. Each
			// SystemThriftException resets the count and waits 0.5 s, until the client stops
			// picking the dead server.
			a.destory();
			long deadline = System.currentTimeMillis() + 20000;
			for (int answered = 0; answered < 4;) {
				assertTrue(System.currentTimeMillis() < deadline);
				try {
					assertEquals("echo@" + portB + ":dc", echo.reverse("cd"));
					answered++;
				} catch (SystemThriftException e) {
					answered = 0;
					Thread.sleep(500);
				}
			}
		} finally {
			client.destory();
			b.destory();
		}
	}

	@Test(expected = SystemThriftException.class)
	public void clientFailsWithoutRunningServer() throws Exception {
		// No server listens on the fresh port, so the call must throw SystemThriftException; the
		// client is still destroyed in finally.
		ThriftClientServiceImpl client = client("127.0.0.1:" + freePort());
		try {
			((EchoService.Iface) client.iface(EchoService.Client.class)).reverse("x");
		} finally {
			client.destory();
		}
	}

	@Test
	public void poolDropsBrokenTransports() throws Exception {
		int port = freePort();
		ThriftServerServiceImpl server = server(port, new TBinaryProtocol.Factory(), "echo");
		DefaultThriftConnectionPoolImpl pool = new DefaultThriftConnectionPoolImpl(new GenericKeyedObjectPoolConfig());
		try {
			// An unreachable server yields null, not an exception.
			assertNull(pool.getConnection(new ThriftServerEntity("127.0.0.1", freePort())));
			ThriftServerEntity entity = new ThriftServerEntity("127.0.0.1", port);
			TTransport transport = pool.getConnection(entity);
			// A transport returned normally is handed out again for the same entity, but one
			// returned as broken is not.
			pool.returnConnection(entity, transport);
			assertSame(transport, pool.getConnection(entity));
			pool.returnBrokenConnection(entity, transport);
			assertNotSame(transport, pool.getConnection(entity));
		} finally {
			pool.close();
			server.destory();
		}
	}
}
