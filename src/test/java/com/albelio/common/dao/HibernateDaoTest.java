/*
 * Runs HibernateDao against an in-memory H2 database whose schema comes from a small Customer
 * entity, with a new Spring context for each test. The first test goes through save, get, load
 * inside a session callback, update, saveOrUpdate, batch saving, counting and deletion. The second
 * builds criteria through getRootDetachedCriteria, with and without an alias, and checks
 * filtering, ordering, a self-join, paging into a Page, and map and IN lookups. Both tests rely on
 * the DAO filling the id and timestamps that the test leaves unset.
 */
package com.albelio.common.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.albelio.common.dao.hibernate.CustomerDetachedCriteria;
import com.albelio.common.dao.hibernate.HibernateDao;
import com.albelio.common.entity.PersistentEntity;
import com.albelio.common.page.Page;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.sql.DataSource;

import org.hibernate.SessionFactory;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.hibernate4.HibernateTransactionManager;
import org.springframework.orm.hibernate4.LocalSessionFactoryBean;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * Closing the context after each test also closes the SessionFactory, and create-drop drops the
 * tables. The next context creates them again, so each test starts with no rows even though
 * DB_CLOSE_DELAY=-1 keeps the H2 database open.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(classes = HibernateDaoTest.Config.class)
@DirtiesContext(classMode = DirtiesContext.ClassMode.AFTER_EACH_TEST_METHOD)
public class HibernateDaoTest {

	@Entity
	@Table(name = "customer")
	public static class Customer extends PersistentEntity {
		private String name;
		private int age;
		/**
		 * The self-reference lets the alias query join a customer to its referrer.
		 */
		@ManyToOne
		private Customer referrer;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getAge() {
			return age;
		}

		public void setAge(int age) {
			this.age = age;
		}

		public Customer getReferrer() {
			return referrer;
		}

		public void setReferrer(Customer referrer) {
			this.referrer = referrer;
		}
	}

	/**
	 * Empty subclass bound to Customer; it is injected below through the PersistentDao<Customer>
	 * field type.
	 */
	public static class CustomerDao extends HibernateDao<Customer> {
	}

	@Configuration
	@EnableTransactionManagement
	public static class Config {
		@Bean
		public DataSource dataSource() {
			return new DriverManagerDataSource("jdbc:h2:mem:dao;DB_CLOSE_DELAY=-1");
		}

		@Bean
		public LocalSessionFactoryBean sessionFactory() {
			LocalSessionFactoryBean factory = new LocalSessionFactoryBean();
			// Inside an @Configuration class, this call returns the dataSource singleton bean
			// rather than building a second data source.
			factory.setDataSource(dataSource());
			factory.setAnnotatedClasses(Customer.class);
			Properties properties = new Properties();
			properties.setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect");
			properties.setProperty("hibernate.hbm2ddl.auto", "create-drop");
			factory.setHibernateProperties(properties);
			return factory;
		}

		@Bean
		public HibernateTransactionManager transactionManager(SessionFactory sessionFactory) {
			return new HibernateTransactionManager(sessionFactory);
		}

		@Bean
		public CustomerDao customerDao() {
			return new CustomerDao();
		}
	}

	@Autowired
	private PersistentDao<Customer> dao;

	/**
	 * A createTime of 0 or less leaves the create time unset so that save must fill it. A positive
	 * value gives the rows distinct, ordered create times.
	 */
	private Customer customer(String name, int age, long createTime) {
		Customer customer = new Customer();
		customer.setName(name);
		customer.setAge(age);
		if (createTime > 0) {
			customer.setxCreateTime(new Date(createTime));
		}
		return customer;
	}

	@Test
	public void entitiesAreSavedReadUpdatedAndDeleted() throws Exception {
		Customer alice = customer("alice", 30, 0);
		dao.save(alice);
		String id = alice.getxId();
		assertNotNull(id);
		// save filled both the generated id and the create time that the test left null.
		assertNotNull(alice.getxCreateTime());
		assertEquals("alice", dao.get(id).getName());
		assertEquals(id, dao.get("name", "alice").getxId());
		dao.callback(session -> {
			Customer loaded = dao.load(id);
			assertEquals(30, loaded.getAge());
			// dao.load returns the same instance as session.load for this id, which shows that the
			// callback runs in the session the DAO itself uses.
			assertSame(loaded, session.load(Customer.class, id));
			return null;
		});
		long operateTime = alice.getxOperateTime().getTime();
		// The pause makes the new operate time measurably later than the one stored by save.
		Thread.sleep(20);
		alice.setAge(31);
		dao.update(alice);
		assertTrue(dao.get(id).getxOperateTime().getTime() > operateTime);
		assertEquals(31, dao.get(id).getAge());
		Customer bob = customer("bob", 20, 0);
		// The first call inserts bob and the second updates the same row, which the age of 21
		// confirms.
		dao.saveOrUpdate(bob);
		bob.setAge(21);
		dao.saveOrUpdate(bob);
		assertEquals(21, dao.get(bob.getxId()).getAge());
		List<Customer> batch = Arrays.asList(customer("carol", 1, 0), customer("dave", 2, 0), bob);
		dao.batchSaveOrUpdate(batch);
		// carol and dave are new and bob is already stored, so the batch adds two rows to alice
		// and bob, 4 in total.
		assertEquals(Long.valueOf(4), dao.findCount(dao.getRootDetachedCriteria()));
		dao.delete(id);
		dao.delete(bob);
		assertNull(dao.get(id));
		assertNull(dao.get(bob.getxId()));
		// Only the two deleted rows are gone; carol is still there.
		assertNotNull(dao.get(batch.get(0).getxId()));
	}

	@Test
	public void queriesFilterOrderAndPage() {
		long now = System.currentTimeMillis();
		Customer alice = customer("alice", 30, now);
		Customer bob = customer("bob", 25, now + 1000);
		bob.setReferrer(alice);
		dao.batchSaveOrUpdate(Arrays.asList(alice, bob, customer("Alicia", 40, now + 2000)));
		// The root is aliased c, so property paths need the c. prefix.
		CustomerDetachedCriteria dc = dao.getRootDetachedCriteria("c");
		dc.add(Restrictions.gt("c.age", 26));
		// alice (30) and Alicia (40) are older than 26; bob (25) is not.
		assertEquals(Long.valueOf(2), dao.findCount(dc));
		dc = dao.getRootDetachedCriteria();
		dc.add(Restrictions.gt("age", 26));
		dc.addOrder(Order.desc("age"));
		assertEquals("Alicia", dao.findList(dc).get(0).getName());
		Page page = new Page(2, 1);
		dc = dao.getRootDetachedCriteria();
		dc.addOrder(Order.asc("age"));
		// Ordered by age the rows are bob 25, alice 30, Alicia 40, so page 2 of size 1 holds only
		// alice, and findList sets the total to 3.
		List<Customer> rows = dao.findList(dc, page);
		assertEquals(3, page.getTotalCount());
		assertEquals(1, rows.size());
		assertEquals("alice", rows.get(0).getName());
		dc = dao.getRootDetachedCriteria("c");
		// Joins each customer to its referrer as r; only bob has one.
		dc.createAlias("c.referrer", "r");
		dc.add(Restrictions.eq("r.name", "alice"));
		assertEquals("bob", dao.findList(dc, new Page(1, 10)).get(0).getName());
		dc = dao.getRootDetachedCriteria();
		dc.add(Restrictions.eq("name", "zed"));
		page.setTotalCount(9);
		// With no matches, findList returns null rather than an empty list, and it still resets
		// the total from 9 to 0.
		assertNull(dao.findList(dc, page));
		assertEquals(0, page.getTotalCount());
		page = new Page(1, 10);
		// ALI matches both alice and Alicia, so this string match ignores case and is not exact.
		// Alicia, created at now+2000, must come before alice, created at now.
		rows = dao.findList(Collections.<String, Object> singletonMap("name", "ALI"), page);
		assertEquals(2, page.getTotalCount());
		assertEquals("Alicia", rows.get(0).getName());
		assertEquals("alice", rows.get(1).getName());
		// The integer 30 finds only alice.
		rows = dao.findList(Collections.<String, Object> singletonMap("age", 30), page);
		assertEquals(1, page.getTotalCount());
		assertEquals("alice", rows.get(0).getName());
		assertEquals(25, dao.getByMap(Collections.<String, Object> singletonMap("name", "bob")).getAge());
		assertEquals(1, dao.findByMap(Collections.<String, Object> singletonMap("age", 30)).size());
		// findByIn matches any of the listed names, here two rows.
		assertEquals(2, dao.findByIn("name", Arrays.<Serializable> asList("alice", "bob")).size());
	}
}
