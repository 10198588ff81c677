/*
 * Wraps a transport in a compact-encoded protocol tagged with a fixed service name, so several
 * services can share one connection to a multiplexing Thrift server. The name must match the one
 * registered on that server.
 */
package com.albelio.thrift.protocol;

import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TMultiplexedProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TTransport;

/**
 * Thrift RPC紧凑多路复用协议工厂
 * 
 */
public class ThriftMultiplexedCompactProtocolFactory implements
		ThriftProtocolFactory {

	private final String serviceName;

	public ThriftMultiplexedCompactProtocolFactory(String serviceName) {
		this.serviceName = serviceName;
	}

	@Override
	public TProtocol makeProtocol(TTransport transport) {
		return new TMultiplexedProtocol(new TCompactProtocol(transport), serviceName);
	}

}
