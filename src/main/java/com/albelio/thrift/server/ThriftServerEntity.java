/*
 * Immutable host and port of one Thrift server. With no equals or hashCode, instances compare by
 * identity.
 */
package com.albelio.thrift.server;

/**
 * Thrift 服务器地址
 * 
 */
public class ThriftServerEntity {

	private final String host;

	private final int port;

	public ThriftServerEntity(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

}
