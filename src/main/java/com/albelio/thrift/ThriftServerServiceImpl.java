/*
 * Hosts several Thrift services on one nonblocking port. Setters configure the port, thread
 * counts, protocol factory and a name-to-processor map, and open reads them once. open binds the
 * socket, registers each processor under its map key on a multiplexed processor, and builds a
 * threaded-selector server with framed transport and a fixed worker pool. It then serves on a new
 * thread, and destory stops the server and shuts the pool down.
 */
package com.albelio.thrift;

import com.albelio.common.exception.ExceptionConstants;
import com.albelio.thrift.exception.SystemThriftException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.thrift.TMultiplexedProcessor;
import org.apache.thrift.TProcessor;
import org.apache.thrift.TProcessorFactory;
import org.apache.thrift.protocol.TProtocolFactory;
import org.apache.thrift.server.TThreadedSelectorServer;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TNonblockingServerSocket;

public class ThriftServerServiceImpl implements  ThriftServerService {
	
	/**
	 * Defaults apply unless a setter runs before open: port 10009, one selector thread per
	 * available processor, and 150 worker threads.
	 */
	private int servicePort = 10009;
	private int networkThreadCount = Runtime.getRuntime().availableProcessors();
	private int businessThreadCount = 150;
	
	private TThreadedSelectorServer server = null;
	
	/**
	 * The keys become the service names that clients must use with a multiplexed protocol.
	 */
	private Map<String,TProcessor>processorMap = new HashMap<String, TProcessor>();
	private TProtocolFactory protocolFactory;
	
	private ExecutorService pool;

	public int getServicePort() {
		return servicePort;
	}

	public void setServicePort(int servicePort) {
		this.servicePort = servicePort;
	}

	public void open() throws SystemThriftException {
		try {
			
			// The port is bound here, before anything else is built.
			TNonblockingServerSocket tNonblockingServerSocket = new TNonblockingServerSocket(this.servicePort);
			
	        TMultiplexedProcessor processor =  new TMultiplexedProcessor();
	        
	        Iterator<String> it = this.processorMap.keySet().iterator();
	        while(it.hasNext()){
	        	String key = it.next();
	        	TProcessor p = this.processorMap.get(key);
	        	processor.registerProcessor(key, p);
	        }
	        
	          
	        // 参数设置 
	        TThreadedSelectorServer.Args args = new TThreadedSelectorServer.Args(tNonblockingServerSocket);  
	        args.processorFactory(new TProcessorFactory(processor));  
	        // This field starts null and only setProtocolFactory assigns it; clients must use the
	        // same protocol.
	        args.protocolFactory(this.protocolFactory);  
	        // Nonblocking servers read whole frames, so clients must wrap their transport in
	        // TFramedTransport too.
	        args.transportFactory(new  TFramedTransport.Factory());  
	        args.selectorThreads(this.networkThreadCount); //selector thread
	        

	        // Decoded calls run on this pool, separate from the selector threads that handle
	        // network I/O.
	        pool = Executors.newFixedThreadPool(this.businessThreadCount);  
	        args.executorService(pool);  
	        server = new  TThreadedSelectorServer(args);  
	        
			}catch(Exception e) {
				// Setup failures, such as the port already being in use, are wrapped with code
				// SYSTEM_THRIFT_ERROR.
				throw new SystemThriftException(e, ExceptionConstants.SYSTEM_THRIFT_ERROR);
			}  
			
        // serve() blocks until stop(), so it runs on its own thread and open returns at once;
        // errors while serving are only printed.
        Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					server.serve();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
        	
        });
        t.start();
	}

	public void destory() throws SystemThriftException {
		try {
			if(server != null) {
				// stop() ends serve(); the pool is then shut down, which lets queued calls finish
				// but accepts no new ones.
				server.stop();
			}
			
			if(pool != null) {
				pool.shutdown();
			}
			
			pool=null;
		}catch(Exception e) {
			throw new SystemThriftException(e, ExceptionConstants.SYSTEM_THRIFT_ERROR);
		}
		
	}

	public TProtocolFactory getProtocolFactory() {
		return protocolFactory;
	}

	public void setProtocolFactory(TProtocolFactory protocolFactory) {
		this.protocolFactory = protocolFactory;
	}

	public int getNetworkThreadCount() {
		return networkThreadCount;
	}

	public void setNetworkThreadCount(int networkThreadCount) {
		this.networkThreadCount = networkThreadCount;
	}

	public int getBusinessThreadCount() {
		return businessThreadCount;
	}

	public void setBusinessThreadCount(int businessThreadCount) {
		this.businessThreadCount = businessThreadCount;
	}

	public Map<String, TProcessor> getProcessorMap() {
		return processorMap;
	}

	public void setProcessorMap(Map<String, TProcessor> processorMap) {
		this.processorMap = processorMap;
	}
}
