/*
 * Checks that TransactionLogFilter makes a transaction id visible through
 * BaseWebConstant.TRANSACTION_ID_GENERATOR while the chain runs. The id comes from the
 * globTransactionId parameter or attribute, or is newly made, and is gone from the thread after
 * the filter returns.
 */
package com.albelio.common.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.albelio.common.constant.BaseWebConstant;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class TransactionLogFilterTest {

	private String seen;

	private String filter(MockHttpServletRequest request) throws Exception {
		new TransactionLogFilter().doFilter(request, new MockHttpServletResponse(),
				(req, res) -> seen = BaseWebConstant.TRANSACTION_ID_GENERATOR.get());
		return seen;
	}

	@Test
	public void transactionIdIsSetForTheChainAndCleared() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setAttribute("globTransactionId", "attribute");
		assertEquals("attribute", filter(request));
		request.setParameter("globTransactionId", "parameter");
		// When both are present, the parameter wins over the attribute.
		assertEquals("parameter", filter(request));
		// After the filter returns, this thread no longer holds the request's id.
		assertNotEquals("parameter", BaseWebConstant.TRANSACTION_ID_GENERATOR.get());
		String made = filter(new MockHttpServletRequest());
		assertNotNull(made);
		// Requests without an id get a different generated id each time.
		assertNotEquals(made, filter(new MockHttpServletRequest()));
	}
}
