package com.drarenor.app.dao.filter;

import java.util.Map;

public interface IDWManagementFieldResolver {

	/**
	 * Management columns (creator, modifier, times...) and their values for an INSERT or UPDATE.
	 */
	Map<String, Object> getManagementFieldValues(DWSQLStatement statement);

}
