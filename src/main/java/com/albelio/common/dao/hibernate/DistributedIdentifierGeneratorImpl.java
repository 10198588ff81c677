/*
 * Hibernate identifier generator that gives each new entity a primary key from
 * DistributedIdentifierUtil.generateSequenceId. It ignores the session and the entity it is
 * passed.
 */
package com.albelio.common.dao.hibernate;

import com.albelio.common.util.DistributedIdentifierUtil;

import java.io.Serializable;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.MappingException;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.id.Configurable;
import org.hibernate.id.IdentifierGenerator;
import org.hibernate.type.Type;

/**
 * 分布式主键生成器
 */
public class DistributedIdentifierGeneratorImpl implements IdentifierGenerator, Configurable {
	/**
	 * Mapping parameters are ignored, because the key source takes no settings.
	 */
	@Override
	public void configure(Type type, Properties properties, Dialect dialect) throws MappingException {
	}

	@Override
	public Serializable generate(SessionImplementor sessionImplementor, Object obj) throws HibernateException {
		return DistributedIdentifierUtil.generateSequenceId();
	}
}
