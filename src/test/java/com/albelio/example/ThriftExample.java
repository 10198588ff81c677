/*
 * The server registers its processor under the name "echo" and speaks plain binary protocol. The
 * client reaches it through a multiplexed binary factory carrying that same name, registered under
 * the EchoService.Client class name that iface is later called with. Each reverse call prints the
 * server's name followed by the reversed text.
 */
package com.albelio.example;

import com.albelio.thrift.EchoService;
import com.albelio.thrift.ThriftClientServiceImpl;
import com.albelio.thrift.ThriftServerServiceImpl;
import com.albelio.thrift.protocol.ThriftMultiplexedBinaryProtocolFactory;
import com.albelio.thrift.protocol.ThriftProtocolFactory;

import java.net.ServerSocket;
import java.util.Collections;

import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TBinaryProtocol;

/**
 * Starts a Thrift server on a free port with the echo service, calls it through the pooled client
 * and stops both.
 */
public class ThriftExample {

	public static void main(String[] args) throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		ThriftServerServiceImpl server = new ThriftServerServiceImpl();
		server.setServicePort(port);
		server.setProtocolFactory(new TBinaryProtocol.Factory());
		// This key must match the name given to ThriftMultiplexedBinaryProtocolFactory below,
		// otherwise the call is addressed to a service the server does not host.
		server.setProcessorMap(Collections.<String, TProcessor> singletonMap("echo",
				new EchoService.Processor(new EchoService.Handler("server"))));
		server.open();

		ThriftClientServiceImpl client = new ThriftClientServiceImpl();
		client.setServerList(Collections.singletonList("127.0.0.1:" + port));
		client.setProtocolFactory(Collections.<String, ThriftProtocolFactory> singletonMap(
				EchoService.Client.class.getName(), new ThriftMultiplexedBinaryProtocolFactory("echo")));
		client.open();
		try {
			EchoService.Iface echo = (EchoService.Iface) client.iface(EchoService.Client.class);
			for (String text : new String[] { "hello", "thrift", "12345" }) {
				System.out.println("reverse(" + text + ") = " + echo.reverse(text));
			}
		} finally {
			// The client is destroyed before the server, both in finally, so a failed call still
			// releases them.
			client.destory();
			server.destory();
		}
	}
}
