/*
 * Declares open, destory and iface, which returns an object for a given Thrift client class; all
 * of them fail with SystemThriftException.
 */
package com.albelio.thrift;

import com.albelio.thrift.exception.SystemThriftException;

import org.apache.thrift.TServiceClient;

public interface ThriftClientService {

		
	public < T extends TServiceClient> Object iface(Class<T> client) throws SystemThriftException;
	
	public void open() throws SystemThriftException;
	
	public void destory() throws SystemThriftException;
	
	
}
