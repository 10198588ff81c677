/*
 * Adapter that exposes ThriftConnectionPool through ThriftConnectionPoolProvider and turns every
 * pool exception into a printed stack trace. Callers therefore see a failure only as a null from
 * getConnection. A borrowed transport goes back through returnConnection, or through
 * returnBrokenConnection after it failed; the latter invalidates it, so the factory closes it
 * instead of handing it out again.
 */
package com.albelio.thrift.pool.impl;

import com.albelio.thrift.pool.ThriftConnectionPool;
import com.albelio.thrift.pool.ThriftConnectionPoolConfig;
import com.albelio.thrift.pool.ThriftConnectionPoolProvider;
import com.albelio.thrift.server.ThriftServerEntity;

import org.apache.commons.pool2.impl.GenericKeyedObjectPoolConfig;
import org.apache.thrift.transport.TTransport;

/**
 * Thrift连接池
 * 
 */
public final class DefaultThriftConnectionPoolImpl implements
		ThriftConnectionPoolProvider {

	private final ThriftConnectionPool connections;

	public DefaultThriftConnectionPoolImpl(GenericKeyedObjectPoolConfig config) {
		connections = new ThriftConnectionPool(config);
	}

	public DefaultThriftConnectionPoolImpl(GenericKeyedObjectPoolConfig config,
			ThriftConnectionPoolConfig poolConfig) {
		connections = new ThriftConnectionPool(config, poolConfig);
	}

	@Override
	public TTransport getConnection(ThriftServerEntity serverEntity) {
		try {
			// When the server's sub-pool is exhausted this waits as the pool config dictates; a
			// wait timeout, a failed connect or any other error yields null.
			return connections.borrowObject(serverEntity);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void returnConnection(ThriftServerEntity serverEntity,
			TTransport transport) {
		try {
			// Null is ignored, so a caller can return unconditionally in a finally block even
			// after a failed borrow.
			if(transport!=null) {
				connections.returnObject(serverEntity, transport);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void returnBrokenConnection(ThriftServerEntity serverEntity,
			TTransport transport) {
		try {
			if(transport!=null) {
				connections.invalidateObject(serverEntity, transport);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void close() {
		try {
			connections.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
