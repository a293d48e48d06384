/*
 * Merges the resolver's management-column values into the values of INSERT and UPDATE statements,
 * replacing any column the statement already set while keeping its position; SELECT and DELETE
 * pass unchanged. isEnabled reads the switch from the default DAO properties.
 */
package com.drarenor.app.dao.filter;

import com.drarenor.app.dao.properties.DWDaoProperties;

/**
 * Sets the management columns the resolver gives on INSERT and UPDATE.
 */
public class DWSQLManagementFieldFilter implements IDWSQLFilter {

	private final IDWManagementFieldResolver resolver;

	public DWSQLManagementFieldFilter(IDWManagementFieldResolver resolver) {
		this.resolver = resolver;
	}

	public static boolean isEnabled() {
		return DWDaoProperties.getDefaultProperties().getMgmtFieldProperties().isEnabled();
	}

	@Override
	public void doFilter(DWSQLStatement statement) {
		if (statement.getType() == DWSQLStatement.Type.INSERT || statement.getType() == DWSQLStatement.Type.UPDATE) {
			statement.getValues().putAll(resolver.getManagementFieldValues(statement));
		}
	}

}
