/*
 * Holds the socket read timeout and connect timeout for pooled Thrift connections. Each is 3000 ms
 * unless its setter changes it.
 */
package com.albelio.thrift.pool;

/**
 * Thrift连接配置，超时单位为毫秒
 * 
 */
public class ThriftConnectionPoolConfig {

	private int socketTimeout = 3000;

	private int connectTimeout = 3000;

	public int getSocketTimeout() {
		return socketTimeout;
	}

	public void setSocketTimeout(int socketTimeout) {
		this.socketTimeout = socketTimeout;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

}
