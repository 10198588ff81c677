/*
 * DetachedCriteria subclass that keeps sort orders in its own list instead of passing them to the
 * parent. This lets HibernateDao apply them to the executable criteria only after a count query
 * has run.
 */
package com.albelio.common.dao.hibernate;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;

/**
 * hibernate离线查询，主要创建hibernate离线查询排序对象
 * 
 */
public class CustomerDetachedCriteria extends DetachedCriteria implements CriteriaSpecification {
	private List<Order> orderList = new ArrayList<Order>(10);
	private static final long serialVersionUID = 1L;

	/**
	 * Protected, so instances come from getRootDetachedCriteria in HibernateDao (same package) or
	 * from subclasses.
	 */
	protected CustomerDetachedCriteria(String entityName) {
		super(entityName);
	}

	protected CustomerDetachedCriteria(String entityName, String alias) {
		super(entityName, alias);
	}

	/**
	 * Returns this so calls can be chained; orders keep their insertion order, and duplicate
	 * orders are kept.
	 */
	public DetachedCriteria addOrder(Order order) {
		if (orderList != null) {
			orderList.add(order);
		}
		return this;
	}

	public List<Order> getOrder() {
		return orderList;
	}
}
