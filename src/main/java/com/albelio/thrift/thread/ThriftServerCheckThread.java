/*
 * Background task that repeatedly health-checks every registered server and records the result in
 * ThriftServerInfo. Each pass borrows a pooled transport per server and pings it through
 * reflectively built clients. It then returns or invalidates the transport and marks the server
 * online or offline, and it sleeps sleepTime milliseconds between passes. Once isRunning is false
 * the loop exits and every server is taken offline.
 */
package com.albelio.thrift.thread;

import com.albelio.thrift.pool.ThriftConnectionPoolProvider;
import com.albelio.thrift.protocol.ThriftProtocolFactory;
import com.albelio.thrift.server.ThriftServerEntity;
import com.albelio.thrift.server.ThriftServerInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.thrift.TServiceClient;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TTransport;

/**
 * 服务器状态检测
 * 
 */
@SuppressWarnings("hiding")
public class ThriftServerCheckThread<T extends TServiceClient> implements Runnable {

	/**
	 * True from construction, so a stop before run() starts is kept; setting it false ends the loop
	 * after the current sleep, at most sleepTime later.
	 */
	private volatile boolean isRunning = true;
	// 服务器信息
	private ThriftServerInfo serverInfo;
	// 连接池
	private ThriftConnectionPoolProvider poolProvider;
	// 协议
	private Map<String, ThriftProtocolFactory> protocolFactory;
	// 检测频率
	private long sleepTime = 10000;

	public boolean isRunning() {
		return isRunning;
	}

	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	public ThriftServerCheckThread(ThriftServerInfo serverInfo,
			ThriftConnectionPoolProvider poolProvider,
			Map<String, ThriftProtocolFactory> protocolFactory) {
		this.serverInfo = serverInfo;
		this.poolProvider = poolProvider;
		this.protocolFactory = protocolFactory;
	}

	@Override
	public void run() {
		// An interrupt during the sleep is only printed, so interrupting the thread does not stop
		// it; only setRunning(false) does.
		while (this.isRunning) {
			if (serverInfo != null && serverInfo.allServerSize() > 0) {
				Set<String> keys = serverInfo.getAllServerName();
				Iterator<String> it = keys.iterator();
				while (it.hasNext()) {
					String key = it.next();
					ThriftServerEntity entity = this.serverInfo.getServer(key);
					TTransport transport = null;
					boolean isOk = false;
					try {
						// If the borrow fails, getConnection returns null, check returns false and
						// returnConnection ignores the null, so an unreachable server is simply
						// marked offline.
						transport = poolProvider.getConnection(entity);
						isOk = check(transport);
					} catch (Exception e) {
						// Reached when check throws, for example on a failed ping or a class that
						// cannot be loaded; the transport is destroyed rather than reused.
						this.poolProvider.returnBrokenConnection(entity,
								transport);
						// already invalidated, must not be returned again
						transport = null;
					} finally {
						this.poolProvider.returnConnection(entity, transport);
					}
					if (isOk) {
						// onlineServer sleeps one second, so each healthy server adds a second to
						// the pass.
						serverInfo.onlineServer(entity);
					} else {
						serverInfo.offlineServer(entity);
					}
				}
			}
			try {
				Thread.sleep(this.sleepTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		serverInfo.offlineAllServer();
	}

	/**
	 * 检测服务端，任一服务ping返回"1"即视为可用
	 * 
	 * @param transport
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private boolean check(TTransport transport) throws Exception {
		boolean ok = false;
		if (transport != null) {
			Iterator<String> factoryIterator = this.protocolFactory.keySet()
					.iterator();
			while (factoryIterator.hasNext()) {
				String ifaceClassString = factoryIterator.next();
				// Each key must name a client class with a public constructor taking a TProtocol
				// and a public no-argument ping method. All the clients share the same transport,
				// and the first one in iteration order whose ping returns the string "1" ends the
				// loop.
				Class<T> ifaceClass = (Class<T>) Class
						.forName(ifaceClassString);
				ThriftProtocolFactory factory = this.protocolFactory
						.get(ifaceClassString);
				TProtocol protocol = factory.makeProtocol(transport);
				Constructor<T> constructor = ifaceClass
						.getConstructor(TProtocol.class);
				T client = constructor.newInstance(protocol);
				Method pingMethod = ifaceClass.getMethod("ping");
				// Any reflection or RPC failure propagates to run, which treats the transport as
				// broken, so the remaining services are not tried.
				Object pingResult = pingMethod.invoke(client);
				if ("1".equals(pingResult)) {
					ok = true;
					break;
				}
			}
		}
		return ok;
	}

}
