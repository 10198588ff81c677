/*
 * Base class for request handlers that builds timestamped transaction ids and turns the paging
 * parameters of a request into a Page, using configured defaults when they are absent.
 */
package com.albelio.common.action;

import com.albelio.common.constant.BaseWebConstant;
import com.albelio.common.page.Page;

import javax.servlet.http.HttpServletRequest;

public class GenericAction {
	private static final String PAGE_INDEX_NAME = "page";
	private static final String PAGE_SIZE_NAME = "size";

	public String getTransactionId() {
		// Gives a value from 10000000 to 99999998, so the suffix always has eight digits; for
		// example, a random value of 0.5 yields 54999999.
		int n = (int) (89999999 * Math.random() + 10000000);
		return String.valueOf(System.currentTimeMillis()) + "-" + n;
	}

	public Page getPage(HttpServletRequest request) {
		String piStr = request.getParameter(PAGE_INDEX_NAME);
		String psStr = request.getParameter(PAGE_SIZE_NAME);
		int pi = BaseWebConstant.DEFAULT_PAGE_INDEX;
		int ps = BaseWebConstant.DEFAULT_PAGE_SIZE;
		// A missing or non-numeric parameter makes parseInt throw, which leaves the default value
		// in place.
		try {
			pi = Integer.parseInt(piStr);
		} catch (Exception e) {

		}
		try {
			ps = Integer.parseInt(psStr);
		} catch (Exception e) {

		}
		return new Page(pi, ps);
	}
}
