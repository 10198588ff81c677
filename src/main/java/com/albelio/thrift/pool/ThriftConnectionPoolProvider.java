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
	 * @param serverEntity
	 * @return
	 */
	public TTransport getConnection(ThriftServerEntity serverEntity);

	/**
	 * 释放一个链接
	 * @param serverEntity
	 * @param transport
	 */
	public void returnConnection(ThriftServerEntity serverEntity,
			TTransport transport);

	/**
	 * 使损坏的链接失效
	 * @param serverEntity
	 * @param transport
	 */
	public void returnBrokenConnection(
			ThriftServerEntity serverEntity, TTransport transport);

	/**
	 * 释放连接池
	 */
	public void close();

}
