package com.drarenor.app.dao.filter;

public interface IDWSQLFilter {

	/**
	 * Rewrites the statement in place, or throws to refuse it.
	 */
	void doFilter(DWSQLStatement statement) throws Exception;

}
