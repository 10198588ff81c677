/*
 * Generic persistence contract for PersistentEntity types: lookup by id or by a column value,
 * save, update and delete, and criteria-based or map-based queries with optional paging through
 * Page. Criteria queries start from getRootDetachedCriteria, whose CustomerDetachedCriteria also
 * carries sort orders, and callback gives caller code direct access to the session.
 */
package com.albelio.common.dao;

import com.albelio.common.dao.hibernate.CustomerDetachedCriteria;
import com.albelio.common.dao.hibernate.HibernateCallback;
import com.albelio.common.entity.PersistentEntity;
import com.albelio.common.page.Page;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 持久化DAO接口
 * 
 * @param <T> 持久化实体包装
 */
public interface PersistentDao<T extends PersistentEntity> {
	public CustomerDetachedCriteria getRootDetachedCriteria();

	public CustomerDetachedCriteria getRootDetachedCriteria(String rootAlias);

	public T get(Serializable id);

	public T get(String column, Object value);

	public T load(Serializable id);

	public void save(T entity);

	public void update(T entity);

	public void saveOrUpdate(T entity);

	public void batchSaveOrUpdate(List<T> entitys);

	public void delete(Serializable id);

	public void delete(T entity);

	public Long findCount(CustomerDetachedCriteria dc);

	public List<T> findList(CustomerDetachedCriteria dc);

	/**
	 * In HibernateDao, page supplies the offset and size and also receives the total row count.
	 */
	public List<T> findList(CustomerDetachedCriteria dc, Page page);

	public T getByMap(Map<String, Object> map);

	public List<T> findByMap(Map<String, Object> map);

	public List<T> findByIn(String columnName, List<Serializable> idList);

	public List<T> findList(Map<String, Object> map, Page page);

	public Object callback(HibernateCallback<Object> hc);

}
