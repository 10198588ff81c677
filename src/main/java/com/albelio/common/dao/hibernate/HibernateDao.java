/*
 * Generic Hibernate implementation of PersistentDao. A subclass declared as extending
 * HibernateDao<SomeEntity> has that entity class picked up by the constructor, and all queries
 * target it. Every method uses the current session of the SessionFactory, so calls must run inside
 * the Spring transaction declared here. Write methods stamp the operate and create times before
 * handing entities to the session, and paged queries count first, then fetch one sorted page.
 */
package com.albelio.common.dao.hibernate;

import com.albelio.common.dao.PersistentDao;
import com.albelio.common.entity.PersistentEntity;
import com.albelio.common.page.Page;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Each method joins the caller's transaction or starts one, read-only by default; the save, update
 * and delete methods override this with readOnly = false.
 */
@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
public class HibernateDao<T extends PersistentEntity> implements PersistentDao<T> {
	@Resource
	private SessionFactory sessionFactory;

	/**
	 * Stays null when HibernateDao itself is instantiated rather than a parameterized subclass,
	 * and getRootDetachedCriteria then throws NullPointerException.
	 */
	protected Class<?> entityClass = null;

	public HibernateDao() {
		Class<?> c = this.getClass();
		Type t = c.getGenericSuperclass();
		// Only the direct superclass is inspected, and its first type argument must be a concrete
		// class, otherwise the cast throws ClassCastException.
		if (t instanceof ParameterizedType) {
			Type[] p = ((ParameterizedType) t).getActualTypeArguments();
			this.entityClass = (Class<?>) p[0];
		}
	}

	@Override
	public CustomerDetachedCriteria getRootDetachedCriteria() {
		return new CustomerDetachedCriteria(entityClass.getName());
	}

	@Override
	public CustomerDetachedCriteria getRootDetachedCriteria(String rootAlias) {
		return new CustomerDetachedCriteria(entityClass.getName(), rootAlias);
	}

	/**
	 * 查询主键查询
	 * 
	 * @param id
	 *            主键
	 * @return 返回持久化 对象
	 */
	@Override
	public T get(Serializable id) {
		// Returns null when no row has this id.
		return (T) sessionFactory.getCurrentSession().get(entityClass, id);
	}

	/**
	 * 简要条件查询
	 * 
	 * @param column
	 *            属性列
	 * @param value
	 *            属性值
	 * @return 返回查询单个值
	 */
	@Override
	public T get(String column, Object value) {
		DetachedCriteria dc = DetachedCriteria.forClass(entityClass);
		dc.add(Restrictions.eq(column, value));
		Criteria criteria = dc.getExecutableCriteria(sessionFactory.getCurrentSession());
		// uniqueResult returns null when nothing matches and throws when more than one row
		// matches.
		return (T) criteria.uniqueResult();
	}

	/**
	 * 根据id代理查询，加载到缓存
	 * 
	 * @param id
	 * @return
	 */
	@Override
	public T load(Serializable id) {
		// May return an uninitialized proxy without querying the database; a missing id only shows
		// up when the proxy is first accessed.
		return (T) sessionFactory.getCurrentSession().load(entityClass, id);
	}

	/**
	 * 插入持久对象
	 * 
	 * @param entity
	 *            持久化对象
	 */
	@Transactional(readOnly = false)
	@Override
	public void save(T entity) {
		Date date = new Date();
		// Timestamps the caller has already set are kept; missing ones both get the same instant.
		if (entity.getxOperateTime() == null) {
			entity.setxOperateTime(date);
		}
		if (entity.getxCreateTime() == null) {
			entity.setxCreateTime(date);
		}
		sessionFactory.getCurrentSession().save(entity);
	}

	/**
	 * 更新持久对象
	 * 
	 * @param entity
	 *            持久化对象
	 */
	@Transactional(readOnly = false)
	@Override
	public void update(T entity) {
		// Always overwrites the operate time and leaves the create time untouched.
		entity.setxOperateTime(new Date());
		sessionFactory.getCurrentSession().update(entity);
	}

	/**
	 * 插入或更新持久对象
	 * 
	 * @param entity
	 */
	@Transactional(readOnly = false)
	@Override
	public void saveOrUpdate(T entity) {
		Date date = new Date();
		if (entity.getxOperateTime() == null) {
			entity.setxOperateTime(date);
		}
		if (entity.getxCreateTime() == null) {
			entity.setxCreateTime(date);
		}
		sessionFactory.getCurrentSession().saveOrUpdate(entity);
	}

	/**
	 * 批量插入或更新持久对象
	 * 
	 * @param entitys
	 */
	@Transactional(readOnly = false)
	@Override
	public void batchSaveOrUpdate(List<T> entitys) {
		// A null or empty list does nothing.
		if (entitys != null && entitys.size() != 0) {
			Date date = new Date();
			Session session = sessionFactory.getCurrentSession();
			int i = 0;
			for (T t : entitys) {
				i++;
				if (t.getxOperateTime() == null) {
					t.setxOperateTime(date);
				}
				if (t.getxCreateTime() == null) {
					t.setxCreateTime(date);
				}
				session.saveOrUpdate(t);
				// 批量处理 ，防止内存溢出
				if (i % 200 == 0) {
					// Every 200th entity, pending SQL is written and the session is cleared, so
					// earlier entities are detached; with 450 entities this happens after the
					// 200th and 400th, and the last 50 stay pending.
					session.flush();
					session.clear();
				}
			}
		}
	}

	/**
	 * 根据id删除对象
	 * 
	 * @param id
	 *            主键id
	 */
	@Transactional(readOnly = false)
	@Override
	public void delete(Serializable id) {
		// Fetching first turns a missing id into a silent no-op.
		T t = get(id);
		if (t != null) {
			delete(t);
		}
	}

	/**
	 * 删除对象
	 * 
	 * @param entity
	 *            持久化对象
	 */
	@Transactional(readOnly = false)
	@Override
	public void delete(T entity) {
		sessionFactory.getCurrentSession().delete(entity);
	}

	/**
	 * 查询满足条件总数
	 * 
	 * @param dc
	 *            离线条件对象
	 * @return 返回总数
	 */
	@Override
	public Long findCount(CustomerDetachedCriteria dc) {
		// The row-count projection stays set on the caller's dc after this call.
		dc.setProjection(Projections.rowCount());
		Criteria criteria = dc.getExecutableCriteria(sessionFactory.getCurrentSession());
		Long totalCount = Long.valueOf(0);
		Object result = criteria.uniqueResult();
		// A null result is reported as 0.
		if (result != null) {
			totalCount = (Long) result;
		}
		return totalCount;
	}

	/**
	 * 条件查询集合
	 * 
	 * @param dc
	 *            离线条件对象
	 * @return 返回对象集合
	 */
	@Override
	public List<T> findList(CustomerDetachedCriteria dc) {
		Criteria criteria = dc.getExecutableCriteria(sessionFactory.getCurrentSession());
		// Orders are applied here because CustomerDetachedCriteria keeps them out of the parent
		// criteria.
		List<Order> orders = dc.getOrder();
		if (orders != null && orders.size() > 0) {
			for (int i = 0; i < orders.size(); i++) {
				criteria.addOrder(orders.get(i));
			}
		}
		return criteria.list();
	}

	/**
	 * 通过条件及分页查询
	 * 
	 * @param dc
	 * @param page
	 * @return
	 */
	@Override
	public List<T> findList(CustomerDetachedCriteria dc, Page page) {
		Criteria criteria = dc.getExecutableCriteria(sessionFactory.getCurrentSession());
		// The same Criteria first runs as a row count; afterwards the projection is cleared for
		// the page fetch.
		criteria.setProjection(Projections.rowCount());
		long totalCount = 0;
		Object result = criteria.uniqueResult();
		if (result != null) {
			totalCount = (Long) result;
			if (totalCount > 0) {
				page.setTotalCount(totalCount);
				// Orders are added only after counting, so the count query carries no sorting.
				List<Order> orders = dc.getOrder();
				if (orders != null && orders.size() > 0) {
					for (int i = 0; i < orders.size(); i++) {
						criteria.addOrder(orders.get(i));
					}
				}
				criteria.setProjection(null);
				// Clearing the projection alone would not restore entity results; ROOT_ENTITY
				// makes rows come back as entities again.
				criteria.setResultTransformer(Criteria.ROOT_ENTITY);
				// The offset comes from page.getFirstResult() and the row limit from
				// page.getPageSize().
				return criteria.setFirstResult(page.getFirstResult()).setMaxResults(page.getPageSize()).list();
			}
		}
		// With no rows the total is 0 and the method returns null, not an empty list.
		page.setTotalCount(0);
		return null;
	}

	/**
	 * map 加详细的条件 匹配返回一个对象
	 * 
	 * @param valueMap
	 *            key 查询条件字段
	 * @return
	 */
	@Override
	public T getByMap(Map<String, Object> valueMap) {
		DetachedCriteria dc = DetachedCriteria.forClass(entityClass);
		// Each map entry becomes an equality on that property, and the entries are joined with
		// AND; the call throws if several rows match.
		dc.add(Restrictions.allEq(valueMap));
		Criteria criteria = dc.getExecutableCriteria(sessionFactory.getCurrentSession());
		return (T) criteria.uniqueResult();
	}

	/**
	 * map 加详细的条件 匹配返回对象集合
	 * 
	 * @param valueMap
	 *            key 查询条件字段
	 * @return
	 */
	@Override
	public List<T> findByMap(Map<String, Object> valueMap) {
		DetachedCriteria dc = DetachedCriteria.forClass(entityClass);
		dc.add(Restrictions.allEq(valueMap));
		Criteria criteria = dc.getExecutableCriteria(sessionFactory.getCurrentSession());
		return criteria.list();
	}

	@Override
	public List<T> findByIn(String columnName, List<Serializable> idList) {
		DetachedCriteria dc = DetachedCriteria.forClass(entityClass);
		// Matches rows whose columnName value appears in idList.
		dc.add(Restrictions.in(columnName, idList));
		Criteria criteria = dc.getExecutableCriteria(sessionFactory.getCurrentSession());
		return criteria.list();
	}

	/**
	 * 查询列表分页，根据创建时间降序排序
	 * 
	 * @param valueMap
	 * @param page
	 * @return
	 */
	@Override
	public List<T> findList(Map<String, Object> valueMap, Page page) {
		// Non-blank values become filters: strings become case-insensitive contains matches and
		// other values become equality; null or blank values add no filter. For example,
		// {name:"ab", status:1, note:""} filters on name ilike %ab% and status = 1.
		CustomerDetachedCriteria dc = getRootDetachedCriteria();
		if (valueMap != null) {
			List<String> removeKeyList = new ArrayList<String>();
			Iterator<String> keyIt = valueMap.keySet().iterator();
			while (keyIt.hasNext()) {
				String type = keyIt.next();
				Object value = valueMap.get(type);
				if (value != null && !StringUtils.isBlank(value.toString())) {
					if (value instanceof String) {
						dc.add(Restrictions.ilike(type, value.toString(), MatchMode.ANYWHERE));
					} else {
						dc.add(Restrictions.eq(type, value));
					}
					continue;
				}
				removeKeyList.add(type);
			}
		}
		// Sorts newest first on the createTime property, so the entity must map that property.
		dc.addOrder(Order.desc("createTime"));
		return this.findList(dc, page);
	}

	@Override
	public Object callback(HibernateCallback<Object> hc) {
		// Hands the callback the current transactional session and returns its result untyped.
		Session session = sessionFactory.getCurrentSession();
		return hc.doExecute(session);
	}

}
