/*
 * Runs a background health check for a PoolingHttpClientWapper: on each pass it probes every
 * configured server with an empty GET, then adds it to or removes it from the wrapper's running
 * set, which the wrapper's request methods pick from.
 */
package com.albelio.common.util.http;

import java.util.Iterator;
import java.util.Set;

public class HttpServerCheckThread implements Runnable {
	/**
	 * 每次检测1次的间隔时长
	 */
	private long sleepTime = 10 * 1000L;
	
	private PoolingHttpClientWapper wapper = null;
	
	/**
	 * Volatile so that setRunning(false) from another thread is seen here; the loop reads it only
	 * before each pass, so a stop takes effect after the current pass and its sleep.
	 */
	private volatile boolean isRunning = true;
	
	public HttpServerCheckThread(PoolingHttpClientWapper wapper) {
		this.wapper = wapper;
	}
	
	public boolean isRunning() {
		return isRunning;
	}

	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	@Override
	public void run() {
		while(isRunning) {
			int size = wapper.getAllHttpClientSize();
			
			if(size > 0) {
				Set<String> keys = wapper.getAllHttpClientUrl();
				Iterator<String> it = keys.iterator();
				while(it.hasNext()) {
					String key = it.next();
					PoolingHttpClient entity = wapper.getHttpClient(key);
					
					boolean isOk = false;
					try {
						// Any exception from this probe marks the server as down.
						entity.httpGet(null);
						isOk = true;
					} catch (Exception e) { e.printStackTrace(); }
					
					if(isOk) {//服务器正常要上线
						wapper.onlineHttpClient(entity);
					}else {//服务器死机要下线
						wapper.offlineHttpClient(entity);
					}
				}
				
			}
			
			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

}
