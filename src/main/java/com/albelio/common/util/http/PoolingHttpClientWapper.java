/*
 * Spreads HTTP calls over a fixed list of server addresses. The constructor builds one client per
 * address and starts a daemon HttpServerCheckThread, which puts a server into runningServer when
 * its probe succeeds and removes it when the probe fails. httpGet and httpPost pick a running
 * server round-robin through getRandomHttpClient. Until the first probe succeeds no server is
 * running, so early calls wait and may return null.
 */
package com.albelio.common.util.http;

import com.google.common.collect.MapMaker;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PoolingHttpClientWapper {

	/**
	 * Every configured client, keyed by its address string; only the constructor writes to it, and
	 * nothing removes entries.
	 */
	private ConcurrentMap<String, PoolingHttpClient> allServer = new ConcurrentHashMap<String, PoolingHttpClient>();
	/**
	 * The healthy subset, keyed by getUrl(); its weak values stay reachable through the strong
	 * references held in allServer.
	 */
	private ConcurrentMap<String, PoolingHttpClient> runningServer = new MapMaker().weakValues().makeMap();
	
	/**
	 * Grows by one on each pick; floorMod keeps the derived index non-negative even after int
	 * overflow.
	 */
	private AtomicInteger roundRobinIndex = new AtomicInteger(0);
	
	private HttpServerCheckThread thread;
	

	/**
	 * 关闭
	 */
	public void shutdown() {
		this.thread.setRunning(false);
		
		// With the running set cleared, later picks find no server.
		this.runningServer.clear();
		
		Set<String> keys = this.getAllHttpClientUrl();
		Iterator<String> it = keys.iterator();
		while(it.hasNext()) {
			String key = it.next();
			PoolingHttpClient entity = this.getHttpClient(key);
			entity.shutdown();
		}
	}
	
	/**
	 * 构造方法
	 * @param address 服务器地址列表
	 */
	public PoolingHttpClientWapper(List<String> address) {
		for(int i=0; i<address.size(); i++) {
			PoolingHttpClient httpClient = new PoolingHttpClient(address.get(i));
			// putIfAbsent keeps the first client for a repeated address, so duplicates in the list
			// are ignored.
			this.allServer.putIfAbsent(address.get(i), httpClient);
		}
		
		//启动线程
		this.thread = new HttpServerCheckThread(this);
		Thread checkThread = new Thread(thread);
		// Daemon, so the check loop does not keep the JVM alive.
		checkThread.setDaemon(true);
		checkThread.start();
	}
	
	/**
	 * 获取所有的服务器地址
	 */
	public Set<String> getAllHttpClientUrl() {
		return this.allServer.keySet();
	}
	
	/**
	 * 获取所有的服务器个数
	 */
	public int getAllHttpClientSize() {
		return this.allServer.size();
	}
	
	/**
	 * 根据url取PoolingHttpClient
	 * @param key
	 */
	public PoolingHttpClient getHttpClient(String key) {
		return this.allServer.get(key);
	}
	
	/**
	 * 上线
	 */
	public void onlineHttpClient(PoolingHttpClient httpClient) {
		//先等1s
		try {Thread.sleep(1000L); } 
		catch (InterruptedException e) { e.printStackTrace();}
		//不存在就保存
		this.runningServer.putIfAbsent(httpClient.getUrl(), httpClient);
	}
	
	/**
	 * 下线
	 */
	public void offlineHttpClient(PoolingHttpClient httpClient) {
		this.runningServer.remove(httpClient.getUrl());
	}
	
	/**
	 * 获得轮询到的PoolingHttpClient对象
	 */
	public PoolingHttpClient getRandomHttpClient() {
		// Returns null if no client is picked in three attempts; each attempt waits 1 s when no
		// server is running.
		PoolingHttpClient entity = null;
		
		//取3次，能取到就返回，取不到就返回null
		for(int i=0; i<3; i++) {
			//没有可用的服务器，先等1秒
			int size = this.runningServer.size();
			if(size <= 0) {
				try {Thread.sleep(1000L); } 
				catch (InterruptedException e) { e.printStackTrace();}
			}else {
				try {
					//以轮询方式选择
					int index = Math.floorMod(this.roundRobinIndex.incrementAndGet(), size);
					// Example: with three running servers and the counter moving to 7, floorMod(7,
					// 3) = 1 selects the second key of a fresh key-set snapshot. If the map shrank
					// after size() was read, the index can fall outside the snapshot, and the
					// catch lets the next attempt retry.
					Object key = this.runningServer.keySet().toArray()[index];
					entity = this.runningServer.get(key);
					break;
				} catch (Exception e) {}//get(index)时发生异常要捕获
			}
		}
		
		return entity;
	}
	
	/**
	 * http get方法
	 * @param param
	 */
	public String httpGet(String param) throws Exception {
		String result = null;
		
		PoolingHttpClient httpClient = this.getRandomHttpClient();
		if(httpClient != null) {
			// Exceptions from the chosen client reach the caller; no other server is tried.
			result = httpClient.httpGet(param);
		}
		
		return result;
	}
	
	/**
	 * http post方法
	 * @param param
	 */
	public String httpPost(Map<String,String> param) throws Exception {
		String result = null;
		
		PoolingHttpClient httpClient = this.getRandomHttpClient();
		if(httpClient != null) {
			result = httpClient.httpPost(param);
		}
		
		return result;
	}
	
}
