/*
 * Servlet filter for *.action requests that binds a transaction id to
 * BaseWebConstant.TRANSACTION_ID_GENERATOR before the rest of the chain runs and removes it
 * afterwards, so the logging aspects can read it with get().
 */
package com.albelio.common.filter;

import com.albelio.common.constant.BaseWebConstant;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 *******************************************************************************
 * 标题：交易流水号过滤<br>
 * 说明：<br>
 */
@WebFilter(urlPatterns = { "*.action" })
public class TransactionLogFilter implements Filter {
	public void destroy() {
	}

	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
			throws IOException, ServletException {
		// Any value left over on this thread is removed first; exceptions while choosing the id
		// are swallowed so the request still reaches the chain.
		try {
			//清除当前线程残留的交易流水号
			BaseWebConstant.TRANSACTION_ID_GENERATOR.remove();
			String tid1 = servletRequest.getParameter(BaseWebConstant.GLOB_TRANSACTION_ID_ALIAS);
			String tid2 = (String) servletRequest.getAttribute(BaseWebConstant.GLOB_TRANSACTION_ID_ALIAS);
			// A request parameter takes precedence over a request attribute of the same name, and
			// blank values in either are skipped.
			if (StringUtils.isNotBlank(tid1)) {
				BaseWebConstant.TRANSACTION_ID_GENERATOR.set(tid1);
			} else if (StringUtils.isNotBlank(tid2)) {
				BaseWebConstant.TRANSACTION_ID_GENERATOR.set(tid2);
			} else {
				// With neither present, get() is called and its result dropped, so any value comes
				// from the holder itself.
				BaseWebConstant.TRANSACTION_ID_GENERATOR.get();
			}
		} catch (Exception e) {
		}
		filterChain.doFilter(servletRequest, servletResponse);
		//执行完成后删除本线程存储的交易流水号
		try {
			BaseWebConstant.TRANSACTION_ID_GENERATOR.remove();
		} catch (Exception e) {
		}
	}

	public void init(FilterConfig filterConfig) throws ServletException {
		
	}
}
