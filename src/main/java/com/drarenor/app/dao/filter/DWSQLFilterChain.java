/*
 * Applies each filter to the same statement object in list order. A filter that throws stops the
 * rest, and no statement is returned.
 */
package com.drarenor.app.dao.filter;

import java.util.List;

/**
 * Runs its filters in order over a statement.
 */
public class DWSQLFilterChain {

	private final List<IDWSQLFilter> filters;

	public DWSQLFilterChain(List<IDWSQLFilter> filters) {
		this.filters = filters;
	}

	public DWSQLStatement doFilter(DWSQLStatement statement) throws Exception {
		for (IDWSQLFilter filter : filters) {
			filter.doFilter(statement);
		}
		return statement;
	}

}
