/*
 * Wraps a transport in a binary-encoded protocol tagged with a fixed service name, so several
 * services can share one connection to a multiplexing Thrift server. The name must match the one
 * registered on that server.
 */
package com.albelio.thrift.protocol;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TMultiplexedProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TTransport;

/**
 * Thrift RPC二进制多路复用协议工厂
 * 
 */
public class ThriftMultiplexedBinaryProtocolFactory implements
		ThriftProtocolFactory {

	private final String serviceName;

	public ThriftMultiplexedBinaryProtocolFactory(String serviceName) {
		this.serviceName = serviceName;
	}

	@Override
	public TProtocol makeProtocol(TTransport transport) {
		return new TMultiplexedProtocol(new TBinaryProtocol(transport), serviceName);
	}

}
