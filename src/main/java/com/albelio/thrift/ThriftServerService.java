/*
 * Declares a server lifecycle of open and destory, both failing with SystemThriftException.
 */
package com.albelio.thrift;

import com.albelio.thrift.exception.SystemThriftException;

public interface ThriftServerService {

	
	
	public void open() throws SystemThriftException;
	
	public void destory() throws SystemThriftException;
}
