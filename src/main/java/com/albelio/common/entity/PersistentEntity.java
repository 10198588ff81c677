/*
 * Base class whose fields Hibernate maps into every subclass's table: a string id filled by the
 * distributedIdentifier generator, plus create and operate timestamps that validation requires to
 * be non-null. The mapping is on the fields, so the x-prefixed accessor names do not change the
 * mapped property names.
 */
package com.albelio.common.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.validation.constraints.NotNull;

import org.hibernate.annotations.GenericGenerator;

/**
 * 持久化实体基类，属性名id、createTime、operateTime供查询使用
 */
@MappedSuperclass
public class PersistentEntity {
	/** 主键，由分布式主键生成器生成 */
	@Id
	@GeneratedValue(generator = "distributedIdentifier")
	@GenericGenerator(name = "distributedIdentifier", strategy = "com.albelio.common.dao.hibernate.DistributedIdentifierGeneratorImpl")
	private String id;

	/** 创建时间 */
	@NotNull
	private Date createTime;

	/** 修改时间 */
	@NotNull
	private Date operateTime;

	/**
	 * No-argument constructor, which Hibernate needs to instantiate entities.
	 */
	public PersistentEntity() {
	}

	public String getxId() {
		return id;
	}

	public void setxId(String id) {
		this.id = id;
	}

	public Date getxCreateTime() {
		return createTime;
	}

	public void setxCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getxOperateTime() {
		return operateTime;
	}

	public void setxOperateTime(Date operateTime) {
		this.operateTime = operateTime;
	}
}
