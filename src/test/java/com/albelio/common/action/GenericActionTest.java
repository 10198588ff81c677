/*
 * Checks that GenericAction reads paging from the page and size request parameters, and falls back
 * to page 1 and the default size.
 */
package com.albelio.common.action;

import static org.junit.Assert.assertEquals;

import com.albelio.common.constant.BaseWebConstant;
import com.albelio.common.page.Page;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class GenericActionTest {

	@Test
	public void pageComesFromParametersOrDefaults() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setParameter("page", "3");
		request.setParameter("size", "20");
		Page page = new GenericAction().getPage(request);
		// Page 3 of size 20 starts at row (3-1)*20 = 40.
		assertEquals(40, page.getFirstResult());
		assertEquals(20, page.getPageSize());
		request.setParameter("page", "x");
		request.removeParameter("size");
		page = new GenericAction().getPage(request);
		// A non-numeric page falls back to page 1, which gives offset 0, and a missing size gives
		// the default.
		assertEquals(0, page.getFirstResult());
		assertEquals(BaseWebConstant.DEFAULT_PAGE_SIZE, page.getPageSize());
	}
}
