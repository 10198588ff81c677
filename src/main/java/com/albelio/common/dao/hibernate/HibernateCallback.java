package com.albelio.common.dao.hibernate;

import org.hibernate.Session;

/**
 * hibernate回调接口
 * 
 * <T> 外界包装对象
 */
public interface HibernateCallback<T> {
	/**
	 * 执行方法
	 * 
	 * @param session
	 * @return
	 */
	T doExecute(Session session);
}
