/*
 * Strategy that wraps a transport in the protocol a client speaks over it.
 */
package com.albelio.thrift.protocol;

import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TTransport;

/**
 * Thrift 协议工厂
 * 
 */
public interface ThriftProtocolFactory {

	public TProtocol makeProtocol(TTransport transport);

}
