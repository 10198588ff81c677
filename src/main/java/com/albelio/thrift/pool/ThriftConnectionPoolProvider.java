package com.albelio.thrift.pool;

import com.albelio.thrift.server.ThriftServerEntity;

import org.apache.thrift.transport.TTransport;

/**
 * Thrift连接池
 * 
 */
public interface ThriftConnectionPoolProvider {

	/**
	 * 获取一个链接
	 * @param thriftServerInfo
	 * @return
	 */
	public TTransport getConnection(ThriftServerEntity thriftServerInfo);

	/**
	 * 释放一个链接
	 * @param thriftServerInfo
	 * @param transport
	 */
	public void returnConnection(ThriftServerEntity thriftServerInfo,
			TTransport transport);

	/**
	 * 使损坏的链接失效
	 * @param thriftServerInfo
	 * @param transport
	 */
	public void returnBrokenConnection(
			ThriftServerEntity thriftServerInfo, TTransport transport);

	/**
	 * 释放连接池
	 */
	public void close();

}
