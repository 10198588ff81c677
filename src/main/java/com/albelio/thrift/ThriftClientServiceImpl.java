/*
 * Builds Thrift client proxies. Each call asks the shared ThriftServerInfo for a server entity,
 * borrows a transport for it from a keyed pool, and builds a new client on that transport with the
 * protocol factory registered under the client class name. open turns serverList into server
 * entries, builds the pool from both pool configs, and starts a daemon check thread over the same
 * server info, pool and factories. destory stops that thread and closes the pool. poolProvider
 * stays null until open runs, so proxy calls need open first.
 */
package com.albelio.thrift;

import com.albelio.common.exception.ExceptionConstants;
import com.albelio.thrift.exception.SystemThriftException;
import com.albelio.thrift.pool.ThriftConnectionPoolConfig;
import com.albelio.thrift.pool.ThriftConnectionPoolProvider;
import com.albelio.thrift.pool.impl.DefaultThriftConnectionPoolImpl;
import com.albelio.thrift.protocol.ThriftProtocolFactory;
import com.albelio.thrift.server.ThriftServerEntity;
import com.albelio.thrift.server.ThriftServerInfo;
import com.albelio.thrift.thread.ThriftServerCheckThread;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.pool2.impl.GenericKeyedObjectPoolConfig;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TTransport;

/**
 * Calls the servers of serverList in turn through pooled transports; a check thread takes servers
 * online and offline. Call the setters before open.
 */
public class ThriftClientServiceImpl implements ThriftClientService {

	/**
	 * host:port
	 */
	private List<String> serverList = new ArrayList<String>();

	/**
	 * key=Client class name
	 */
	private Map<String, ThriftProtocolFactory> protocolFactory = new HashMap<String, ThriftProtocolFactory>();

	private GenericKeyedObjectPoolConfig poolConfig = new GenericKeyedObjectPoolConfig();

	private ThriftConnectionPoolConfig connectionPoolConfig = new ThriftConnectionPoolConfig();

	private ThriftServerInfo serverInfo = new ThriftServerInfo();

	private ThriftConnectionPoolProvider poolProvider;

	private ThriftServerCheckThread<TServiceClient> checkThread;

	public <T extends TServiceClient> Object iface(final Class<T> client) throws SystemThriftException {
		return new ThriftClientProxyFactory().createIface(client, new InvocationHandler() {

			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				// With no entity to call, the call fails before any transport is borrowed.
				ThriftServerEntity entity = serverInfo.getRandomRunnableServer();
				if (entity == null) {
					throw new SystemThriftException(ExceptionConstants.SYSTEM_THRIFT_ERROR);
				}
				TTransport transport = poolProvider.getConnection(entity);
				try {
					// The key must be the fully qualified name of the generated Client class. A
					// missing key gives a NullPointerException, which the catch below turns into
					// SystemThriftException after a broken-connection return.
					TProtocol protocol = protocolFactory.get(client.getName()).makeProtocol(transport);
					// A new client is built on the pooled transport for every call, and none is
					// kept between calls.
					T instance = client.getConstructor(TProtocol.class).newInstance(protocol);
					// Exceptions thrown by the remote method arrive wrapped in
					// InvocationTargetException, and the catch treats them like any other failure.
					Object result = method.invoke(instance, args);
					// The transport is returned as healthy only on success; on any exception it
					// goes through returnBrokenConnection instead.
					poolProvider.returnConnection(entity, transport);
					return result;
				} catch (Exception e) {
					poolProvider.returnBrokenConnection(entity, transport);
					throw new SystemThriftException(e, ExceptionConstants.SYSTEM_THRIFT_ERROR);
				}
			}
		});
	}

	public void open() throws SystemThriftException {
		for (String server : this.serverList) {
			// Each entry must be host:port, so "h1:9090" gives host h1 and port 9090. An entry
			// without a colon throws ArrayIndexOutOfBoundsException and a non-numeric port throws
			// NumberFormatException, both unchecked.
			String[] hostPort = server.split(":");
			this.serverInfo.of(hostPort[0], Integer.parseInt(hostPort[1]));
		}
		// The pool is built after all servers are registered. The check thread then shares the
		// same serverInfo, poolProvider and protocolFactory instances that the proxies use.
		this.poolProvider = new DefaultThriftConnectionPoolImpl(this.poolConfig, this.connectionPoolConfig);
		this.checkThread = new ThriftServerCheckThread<TServiceClient>(this.serverInfo, this.poolProvider,
				this.protocolFactory);
		Thread thread = new Thread(this.checkThread);
		// As a daemon, the check thread never keeps the JVM alive by itself.
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * The null checks let this run even if open was never called or failed part way. The thread
	 * only gets a flag: it is not interrupted or joined here.
	 */
	public void destory() throws SystemThriftException {
		if (this.checkThread != null) {
			this.checkThread.setRunning(false);
		}
		if (this.poolProvider != null) {
			this.poolProvider.close();
		}
	}

	public List<String> getServerList() {
		return serverList;
	}

	/**
	 * Replaces the list; open reads it, so entries take effect at the next open.
	 */
	public void setServerList(List<String> serverList) {
		this.serverList = serverList;
	}

	public Map<String, ThriftProtocolFactory> getProtocolFactory() {
		return protocolFactory;
	}

	/**
	 * Keys must equal client.getName() as used by the proxies built in iface.
	 */
	public void setProtocolFactory(Map<String, ThriftProtocolFactory> protocolFactory) {
		this.protocolFactory = protocolFactory;
	}

	public GenericKeyedObjectPoolConfig getPoolConfig() {
		return poolConfig;
	}

	public void setPoolConfig(GenericKeyedObjectPoolConfig poolConfig) {
		this.poolConfig = poolConfig;
	}

	public ThriftConnectionPoolConfig getConnectionPoolConfig() {
		return connectionPoolConfig;
	}

	public void setConnectionPoolConfig(ThriftConnectionPoolConfig connectionPoolConfig) {
		this.connectionPoolConfig = connectionPoolConfig;
	}
}
