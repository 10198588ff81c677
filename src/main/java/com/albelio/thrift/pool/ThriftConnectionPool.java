/*
 * Keyed commons-pool of open Thrift transports, with one sub-pool per ThriftServerEntity, whose
 * transports are built, checked and closed by ThriftConnectionPoolObjectFactory. Constructors
 * without a ThriftConnectionPoolConfig fall back to a default one for the socket and connect
 * timeouts. The no-argument constructor also uses the default pool settings.
 */
package com.albelio.thrift.pool;

import com.albelio.thrift.server.ThriftServerEntity;

import org.apache.commons.pool2.impl.GenericKeyedObjectPool;
import org.apache.commons.pool2.impl.GenericKeyedObjectPoolConfig;
import org.apache.thrift.transport.TTransport;

/**
 * Thrift连接池
 * 
 */
public class ThriftConnectionPool extends
		GenericKeyedObjectPool<ThriftServerEntity, TTransport> {

	public ThriftConnectionPool() {
		super(new ThriftConnectionPoolObjectFactory(
				new ThriftConnectionPoolConfig()));
	}

	public ThriftConnectionPool(GenericKeyedObjectPoolConfig config) {
		super(new ThriftConnectionPoolObjectFactory(
				new ThriftConnectionPoolConfig()), config);
	}

	public ThriftConnectionPool(GenericKeyedObjectPoolConfig config,
			ThriftConnectionPoolConfig poolConfig) {
		super(new ThriftConnectionPoolObjectFactory(poolConfig), config);
	}

}
