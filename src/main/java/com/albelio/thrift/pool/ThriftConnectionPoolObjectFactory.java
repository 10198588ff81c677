/*
 * Lifecycle callbacks that the keyed pool calls to make, validate and destroy framed Thrift
 * transports for a given server. create opens a TSocket to the key's host and port with the
 * timeouts held in poolConfig and wraps it in a frame transport. destroyObject closes that
 * transport, and validateObject reports only whether it is still open. Activation and passivation
 * add nothing to the base class.
 */
package com.albelio.thrift.pool;

import com.albelio.common.exception.ExceptionConstants;
import com.albelio.thrift.exception.SystemThriftException;
import com.albelio.thrift.server.ThriftServerEntity;

import org.apache.commons.pool2.BaseKeyedPooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;

/**
 * Thrift连接池对象工厂，用于管理连接池
 * 
 */
public class ThriftConnectionPoolObjectFactory extends
		BaseKeyedPooledObjectFactory<ThriftServerEntity, TTransport> {

	/**
	 * Read on every create, not at construction, to get the socket and connect timeouts.
	 */
	private ThriftConnectionPoolConfig poolConfig;

	public ThriftConnectionPoolConfig getPoolConfig() {
		return poolConfig;
	}

	public ThriftConnectionPoolObjectFactory(ThriftConnectionPoolConfig poolConfig) {
		this.poolConfig = poolConfig;
	}

	/**
	 * Opens the socket right away, so a borrowed transport is already connected. Any failure,
	 * including an unreachable host, is rethrown as SystemThriftException with code
	 * SYSTEM_THRIFT_ERROR and the original cause is not kept.
	 */
	@Override
	public TTransport create(ThriftServerEntity key) throws Exception {
		try {
			TFramedTransport tFramedTransport = new TFramedTransport(
					new TSocket(key.getHost(), key.getPort(),
							poolConfig.getSocketTimeout(), 
							poolConfig.getConnectTimeout()));
			tFramedTransport.open();
			return tFramedTransport;
		} catch (Exception e) {
			throw new SystemThriftException("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
					ExceptionConstants.SYSTEM_THRIFT_ERROR);
		}
	}

	@Override
	public PooledObject<TTransport> wrap(TTransport transport) {
		return new DefaultPooledObject<TTransport>(transport);
	}

	@Override
	public void destroyObject(ThriftServerEntity key,
			PooledObject<TTransport> p) throws Exception {
		try {
			TTransport transport = p.getObject();
			// Closing only when open skips transports that are already closed; a failure while
			// closing is rethrown as SystemThriftException and the cause is dropped.
			if (transport != null && transport.isOpen()) {
				transport.close();
			}
		} catch (Exception e) {
			throw new SystemThriftException("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
					ExceptionConstants.SYSTEM_THRIFT_ERROR);
		}
	}

	@Override
	public void activateObject(ThriftServerEntity key,
			PooledObject<TTransport> p) throws Exception {
		super.activateObject(key, p);
	}

	@Override
	public boolean validateObject(ThriftServerEntity key,
			PooledObject<TTransport> p) {
		boolean valid = true;
		try {
			// isOpen checks only the local transport state and sends nothing to the server. Any
			// throwable, such as one from a null pooled object, counts as invalid. The pool calls
			// this only when its borrow, return or idle tests are enabled.
			valid = p.getObject().isOpen();
		} catch (Throwable e) {
			valid = false;
		}
		return valid;
	}

	@Override
	public void passivateObject(ThriftServerEntity key,
			PooledObject<TTransport> p) throws Exception {
		super.passivateObject(key, p);
	}

}
