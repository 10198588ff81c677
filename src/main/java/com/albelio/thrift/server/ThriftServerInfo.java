/*
 * Registry of Thrift servers keyed by "host:port", split into every registered server and the
 * subset currently marked running. A health checker moves entities into and out of the running
 * map, while callers pick from it round-robin. The running map holds its values weakly, so an
 * entry can vanish once no other strong reference to its entity remains; entities stored in the
 * all-server map stay reachable.
 */
package com.albelio.thrift.server;

import com.google.common.collect.MapMaker;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thrift 服务器管理
 * 
 */
public class ThriftServerInfo {

	/**
	 * key=ip:port value=ThriftServerEntity
	 */
	private ConcurrentMap<String, ThriftServerEntity> allServer = new ConcurrentHashMap<String, ThriftServerEntity>();

	/**
	 * key=ip:port value=ThriftServerEntity
	 */
	private ConcurrentMap<String, ThriftServerEntity> runningServer = new MapMaker()
			.weakValues().makeMap();

	/**
	 * Shared counter that advances on each pick; only its value modulo the running count matters,
	 * and floorMod keeps the index non-negative after the counter wraps past Integer.MAX_VALUE.
	 */
	private AtomicInteger roundRobinIndex = new AtomicInteger(0);

	public Set<String> getAllServerName() {
		return allServer.keySet();
	}

	public int allServerSize() {
		return this.allServer.size();
	}

	public ThriftServerEntity of(String host, int port) {
		return this.allServer.putIfAbsent(host + ":" + port,
				new ThriftServerEntity(host, port));
	}

	public int runningServerSize() {
		return this.runningServer.size();
	}

	/**
	 * 获取一个服务
	 * 
	 * @param key
	 * @return
	 */
	public ThriftServerEntity getServer(String key) {
		return this.allServer.get(key);
	}

	/**
	 * 服务上线
	 * 
	 * @param entity
	 */
	public void onlineServer(ThriftServerEntity entity) {
		try {
			// Blocks the caller for one second before marking the server running; an interrupt is
			// printed and the entity is still added.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		this.runningServer.putIfAbsent(entity.getHost() + ":"
				+ entity.getPort(), entity);
	}

	/**
	 * 服务下线
	 * 
	 * @param entity
	 */
	public void offlineServer(ThriftServerEntity entity) {
		this.runningServer.remove(entity.getHost() + ":" + entity.getPort());
	}

	/**
	 * 所有服务下线
	 */
	public void offlineAllServer() {
		this.runningServer.clear();
	}

	/**
	 * 获取一个可用的服务
	 * 
	 * @return
	 */
	public ThriftServerEntity getRandomRunnableServer() {
		ThriftServerEntity entity = null;
		// Makes up to three attempts, and each one that finds the running map empty sleeps one
		// second, so with no running server this returns null after about three seconds.
		for (int i = 0; i < 3; i++) {
			int size = this.runningServerSize();
			if (size <= 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				try {
					// Example: with three running servers and the counter moving from 6 to 7, the
					// index is 7 mod 3 = 1, which selects the second key in the key set's current
					// iteration order.
					int index = Math.floorMod(roundRobinIndex.incrementAndGet(), size);
					// If the map shrinks between the size read and toArray, the index can fall
					// outside the array; the exception is swallowed and the loop tries again
					// without sleeping.
					Object key = this.runningServer.keySet().toArray()[index];
					entity = this.runningServer.get(key);
					return entity;
				} catch (Exception e) {
				}
			}
		}
		return entity;
	}
}
