/*
 * Wraps a handler in a JDK dynamic proxy that implements every interface the given class declares
 * directly.
 */
package com.albelio.thrift;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public class ThriftClientProxy<T> {
	
	
	public Object createProxy(Class<T> clientClazz,  InvocationHandler handler){
		return  Proxy.newProxyInstance(clientClazz.getClassLoader(),  
	       		 clientClazz.getInterfaces(), handler);  
	}
 
}
