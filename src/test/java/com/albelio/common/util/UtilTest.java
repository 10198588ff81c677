/*
 * Checks four static utilities: the distributed sequence-id generator, bean validation of
 * PersistentEntity, reading and writing properties files, and the round trip between
 * AuthorizationDataUtils.encry and judgment. The id test moves private static state by reflection,
 * so it depends on that field's name and type.
 */
package com.albelio.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.albelio.common.entity.PersistentEntity;
import com.albelio.common.util.ValidateUtil.ValidateResult;
import com.albelio.common.util.ValidateUtil.ValidateResultObject;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class UtilTest {

	@Test
	public void sequenceIdsAreUniqueAndIncreasing() throws Exception {
		// sequence is a static field, so it is later set with a null target.
		Field sequence = DistributedIdentifierUtil.class.getDeclaredField("sequence");
		sequence.setAccessible(true);
		String last = "";
		Set<String> ids = new HashSet<String>();
		// Ids are compared as strings, so each one must be lexicographically greater than the last
		// as well as unseen.
		for (int i = 0; i < 20000; i++) {
			// Moving the counter at i = 19997 leaves three calls, 19997 through 19999, that run
			// from the planted value onward.
			if (i == 19997) {
				// 序号用尽后的下一秒也不重复
				sequence.set(null, 0xfffffe);
			}
			String id = DistributedIdentifierUtil.generateSequenceId();
			assertTrue(id.compareTo(last) > 0);
			assertTrue(ids.add(id));
			last = id;
		}
	}

	@Test
	public void validateReportsEachViolation() {
		PersistentEntity entity = new PersistentEntity();
		// An entity with no fields set fails on exactly createTime and operateTime; the set
		// comparison rejects any extra field.
		ValidateResult all = ValidateUtil.validateAllProperty(entity);
		assertFalse(all.isPass());
		Set<String> fields = new HashSet<String>();
		for (ValidateResultObject o : all.getResultMessage()) {
			fields.add(o.getField());
			assertNotNull(o.getMessage());
		}
		assertEquals(new HashSet<String>(java.util.Arrays.asList("createTime", "operateTime")), fields);
		// validateProperty checks only the named properties: one name gives one message, two names
		// give two.
		ValidateResult one = ValidateUtil.validateProperty(entity, "createTime");
		assertEquals("createTime", one.getResultMessage().get(0).getField());
		assertEquals(1, one.getResultMessage().size());
		assertEquals(2, ValidateUtil.validateProperty(entity, "createTime", "operateTime").getResultMessage().size());
		// With both dates set the entity passes, and the message list is then null, not empty.
		entity.setxCreateTime(new Date());
		entity.setxOperateTime(new Date());
		ValidateResult valid = ValidateUtil.validateAllProperty(entity);
		assertTrue(valid.isPass());
		assertNull(valid.getResultMessage());
	}

	@Test
	public void propertiesAreReadAndWritten() throws Exception {
		// The system properties source read here must hold page.index as 1.
		assertEquals("1", PropertiesUtil.readSystemProperties("page.index"));
		File file = File.createTempFile("util", ".properties");
		file.deleteOnExit();
		String path = file.getPath();
		PropertiesUtil.writePropertiesAll(path, Collections.singletonMap("a", "1"), null);
		// writeProperties adds to the existing file, so a and b are both present afterwards.
		PropertiesUtil.writeProperties(path, "b", "2", "c");
		assertEquals("1", PropertiesUtil.readProperties(path, "a"));
		Map<String, String> all = PropertiesUtil.readPropertiesAll(path);
		assertEquals(2, all.size());
		assertEquals("2", all.get("b"));
		// writePropertiesAll replaces the whole file: only c is left, and a and b are gone.
		PropertiesUtil.writePropertiesAll(path, Collections.singletonMap("c", "3"), null);
		assertEquals(Collections.singletonMap("c", "3"), PropertiesUtil.readPropertiesAll(path));
		// A missing file yields null from both readers instead of an exception.
		assertNull(PropertiesUtil.readProperties(path + ".missing", "a"));
		assertNull(PropertiesUtil.readPropertiesAll(path + ".missing"));
		File fresh = new File(path + ".new");
		fresh.deleteOnExit();
		// Writing a single key creates a file that does not exist yet.
		PropertiesUtil.writeProperties(fresh.getPath(), "d", "4", null);
		assertEquals("4", PropertiesUtil.readProperties(fresh.getPath(), "d"));
	}

	@Test
	public void authorizationDataIsJudged() {
		String code = AuthorizationDataUtils.encry("213220160301223201", "app_test");
		// judgment accepts the code only for the same id and app name; a changed last digit,
		// another name, a null name or a null code each fail.
		assertTrue(AuthorizationDataUtils.judgment("213220160301223201", "app_test", code));
		assertFalse(AuthorizationDataUtils.judgment("213220160301223202", "app_test", code));
		assertFalse(AuthorizationDataUtils.judgment("213220160301223201", "other", code));
		assertFalse(AuthorizationDataUtils.judgment("213220160301223201", null, code));
		assertFalse(AuthorizationDataUtils.judgment("213220160301223201", "app_test", null));
	}
}
