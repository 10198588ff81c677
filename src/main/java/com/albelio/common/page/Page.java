/*
 * Holds a requested page and page size, plus a total row count that a query sets afterwards.
 */
package com.albelio.common.page;

/**
 * 分页对象，页数从1开始
 */
public class Page {
	private int pageIndex;
	private int pageSize;
	private long totalCount;

	public Page(int pageIndex, int pageSize) {
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	public int getPageSize() {
		return pageSize;
	}

	/**
	 * 当前页第一条记录的位置
	 */
	public int getFirstResult() {
		// Zero-based row offset. For example, page 3 of size 20 gives (3-1)*20 = 40, and page
		// index 0 gives -pageSize.
		return (pageIndex - 1) * pageSize;
	}

	public long getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(long totalCount) {
		this.totalCount = totalCount;
	}
}
