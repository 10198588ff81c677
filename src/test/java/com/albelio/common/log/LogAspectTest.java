/*
 * Loads log-context.xml and captures everything written to the systemLog log4j logger as "%p %m"
 * lines in a StringWriter. It then parses the JSON records produced around annotated methods of a
 * job, a service bean and an action bean, the action bean having a mock web request bound to the
 * thread. It also checks LocalLogExecuter's plain level methods and its business records. Each
 * test gets a new context and the same appender reattached, and lines() drains the buffer so that
 * every assertion sees only output written since the previous call.
 */
package com.albelio.common.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.albelio.common.entity.PersistentEntity;
import com.albelio.common.job.CommonJob;
import com.albelio.common.log.executer.LocalLogExecuter;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.StringWriter;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class LogAspectTest {

	/**
	 * The class-level annotation gives module and function names, and the method-level one adds
	 * the operation name and description.
	 */
	@LogAnnotation(moduleName = "测试", functionName = "动作")
	public static class TestAction {
		@LogAnnotation(operationName = "转大写", operatetionDescription = "upper")
		public String upper(String text) {
			if (text == null) {
				throw new IllegalArgumentException("no text");
			}
			return text.toUpperCase();
		}

		/**
		 * Unannotated, and calls upper on this rather than through the Spring proxy, so the test
		 * expects no log line from it.
		 */
		public String ping(String text) {
			return upper(text);
		}
	}

	private ClassPathXmlApplicationContext context;
	private StringWriter log = new StringWriter();
	private WriterAppender appender = new WriterAppender(new PatternLayout("%p %m%n"), log);

	@Before
	public void open() {
		Logger.getLogger("systemLog").addAppender(appender);
		context = new ClassPathXmlApplicationContext("log-context.xml");
	}

	@After
	public void close() {
		context.close();
		Logger.getLogger("systemLog").removeAppender(appender);
		// Unbinds the request set by actionAspectLogsTheRequest so that it does not carry over to
		// later tests on this thread.
		RequestContextHolder.resetRequestAttributes();
	}

	private String[] lines() {
		String text = log.toString();
		// The writer is emptied after reading, so the next call returns only newer lines. An empty
		// buffer gives zero lines, where split would have given one empty string.
		log.getBuffer().setLength(0);
		return text.isEmpty() ? new String[0] : text.split("\n");
	}

	private Map<?, ?> json(String level, String line) throws Exception {
		assertTrue(line, line.startsWith(level + " {"));
		// Strips the level and one space: "INFO {...}" leaves the JSON object starting at index
		// 4+1 = 5.
		return new ObjectMapper().readValue(line.substring(level.length() + 1), Map.class);
	}

	/**
	 * Passes only if the call throws IllegalArgumentException. The AssertionError from fail() is
	 * not caught, so a call that returns normally fails the test.
	 */
	private void assertFails(Runnable call) {
		try {
			call.run();
			fail();
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void systemAspectLogsAnnotatedMethods() throws Exception {
		CommonJob job = context.getBean(CommonJob.class);
		job.execute();
		String[] lines = lines();
		// One execute call produces exactly one INFO record.
		assertEquals(1, lines.length);
		Map<?, ?> ldo = json("INFO", lines[0]);
		assertEquals("系统内置", ldo.get("moduleName"));
		assertEquals("任务", ldo.get("functionName"));
		assertEquals("默认任务", ldo.get("operationName"));
		assertEquals("system", ldo.get("logType"));
		assertEquals("1", ldo.get("resultState"));
		assertNotNull(ldo.get("transactionId"));
		assertNotNull(job.getSystemLogExecuter());
		// The getter call above wrote nothing.
		assertEquals(0, lines().length);
		assertFails(() -> context.getBean("service", TestAction.class).upper(null));
		ldo = json("INFO", lines()[0]);
		assertEquals("0", ldo.get("resultState"));
		// A failure records state "0" and puts the exception message, wrapped as JSON text, in
		// resultContent.
		assertEquals("{\"errorMessage\":\"no text\"}", ldo.get("resultContent"));
	}

	@Test
	public void actionAspectLogsTheRequest() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/test.action");
		request.setParameter("text", "abc");
		PersistentEntity user = new PersistentEntity();
		user.setxId("u1");
		request.getSession().setAttribute("userInfo", user);
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
		TestAction action = context.getBean("action", TestAction.class);
		assertEquals("ABC", action.upper("abc"));
		Map<?, ?> ldo = json("INFO", lines()[0]);
		assertEquals("/test.action", ldo.get("requestPath"));
		// Request parameters are serialized as a map from name to array of values.
		assertEquals("{\"text\":[\"abc\"]}", ldo.get("requestParameter"));
		// userId comes from the id of the session's userInfo entity.
		assertEquals("u1", ldo.get("userId"));
		assertEquals("转大写", ldo.get("operationName"));
		assertEquals("1", ldo.get("resultState"));
		// The return value is stored as JSON, so the string ABC keeps its quotes.
		assertEquals("\"ABC\"", ldo.get("resultContent"));
		assertFails(() -> action.upper(null));
		assertEquals("0", json("INFO", lines()[0]).get("resultState"));
		assertFails(() -> action.ping(null));
		// ping reaches upper without passing through the proxy, so even the failure writes
		// nothing.
		assertEquals(0, lines().length);
	}

	@Test
	public void localLogExecuterWritesEachLevel() throws Exception {
		// ALL lets TRACE and DEBUG through. Setting null at the end makes the logger inherit its
		// level again.
		Logger.getLogger("systemLog").setLevel(Level.ALL);
		LocalLogExecuter executer = context.getBean(LocalLogExecuter.class);
		LogDataObject ldo = LocalLogExecuter.generateBusinessLogDataObject(TestAction.class, "describe", "content", "key");
		executer.trace("t");
		executer.debug("d");
		executer.info("i");
		executer.warn("w");
		executer.error(ldo);
		String[] lines = lines();
		assertEquals("TRACE t", lines[0]);
		assertEquals("DEBUG d", lines[1]);
		assertEquals("INFO i", lines[2]);
		assertEquals("WARN w", lines[3]);
		Map<?, ?> json = json("ERROR", lines[4]);
		// Business records are type "2" and take module and function names from TestAction's class
		// annotation.
		assertEquals("2", json.get("type"));
		assertEquals("key", json.get("keyword"));
		assertEquals("content", json.get("resultContent"));
		assertEquals("测试", json.get("moduleName"));
		assertEquals("动作", json.get("functionName"));
		assertEquals("describe", json.get("operatetionDescription"));
		Logger.getLogger("systemLog").setLevel(null);
		// The six-argument overload takes userId from its second argument.
		assertEquals("u-7", LocalLogExecuter.generateBusinessLogDataObject(TestAction.class, "u-7", "Alice", "refund", "c", "k").getUserId());
	}
}
