/*
 * Limits proxy creation to Thrift service client classes and hands off to a new ThriftClientProxy,
 * so every interface call reaches the handler.
 */
package com.albelio.thrift;

import java.lang.reflect.InvocationHandler;

import org.apache.thrift.TServiceClient;

public class ThriftClientProxyFactory  {
	
	public < T extends TServiceClient> Object createIface(Class<T> clientClazz, InvocationHandler handler){
		ThriftClientProxy<T> proxy = new ThriftClientProxy<T>();
		return proxy.createProxy(clientClazz, handler);
	}
	
}
