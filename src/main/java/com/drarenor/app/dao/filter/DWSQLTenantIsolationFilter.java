package com.drarenor.app.dao.filter;

import com.drarenor.utils.DWTenantUtils;

/**
 * With tenancy on, an INSERT gets the tenant column and every other statement the condition
 * "tenant column = the statement's tenant sid".
 */
public class DWSQLTenantIsolationFilter implements IDWSQLFilter {

	@Override
	public void doFilter(DWSQLStatement statement) {
		if (!DWTenantUtils.isTenantEnabled()) {
			return;
		}
		String column = DWTenantUtils.getTenantColumnName();
		if (statement.getType() == DWSQLStatement.Type.INSERT) {
			statement.set(column, statement.getTenantSid());
		} else {
			statement.where(column + " = ?", statement.getTenantSid());
		}
	}

}
