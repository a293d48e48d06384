/*
 * Holds DAO switches in two nested groups plus a static default instance that other code reads
 * through getDefaultProperties. The no-argument constructor leaves every setting at its Java
 * default, false or null, while the Environment constructor reads four keys and replaces the
 * default, so the last instance built that way is the one seen.
 */
package com.drarenor.app.dao.properties;

import org.springframework.core.env.Environment;

/**
 * DAO settings read from the program's properties:
 * dap.dwdao.mgmt-field.enabled, dap.dwdao.mgmt-field.resolver,
 * dap.dwdao.sql-filter.data-perm-filter, dap.dwdao.sql-filter.filter-chian-custom.
 */
public class DWDaoProperties {

	/**
	 * Starts as an all-default instance, so getDefaultProperties never returns null even before
	 * the Environment constructor runs and the management-field switch reads false.
	 */
	private static DWDaoProperties defaultProperties = new DWDaoProperties();

	private final MgmtFieldProperties mgmtFieldProperties = new MgmtFieldProperties();
	private final DaoSqlFilterProperties daoSqlFilterProperties = new DaoSqlFilterProperties();

	public DWDaoProperties() {
	}

	/**
	 * Reads the settings and makes them the default properties.
	 */
	public DWDaoProperties(Environment environment) {
		// A missing key gives false here; the three string settings below stay null when absent.
		mgmtFieldProperties.enabled = environment.getProperty("dap.dwdao.mgmt-field.enabled", Boolean.class, false);
		mgmtFieldProperties.mgmtFieldResolver = environment.getProperty("dap.dwdao.mgmt-field.resolver");
		daoSqlFilterProperties.dataPermSqlFilter = environment.getProperty("dap.dwdao.sql-filter.data-perm-filter");
		daoSqlFilterProperties.dwsqlFilterChianCustom = environment.getProperty("dap.dwdao.sql-filter.filter-chian-custom");
		// Done after all fields are read, so the instance published as default is already filled.
		defaultProperties = this;
	}

	public static DWDaoProperties getDefaultProperties() {
		return defaultProperties;
	}

	public MgmtFieldProperties getMgmtFieldProperties() {
		return mgmtFieldProperties;
	}

	public DaoSqlFilterProperties getDaoSqlFilterProperties() {
		return daoSqlFilterProperties;
	}

	public static class MgmtFieldProperties {
		private boolean enabled;
		private String mgmtFieldResolver;

		public boolean isEnabled() {
			return enabled;
		}

		public String getMgmtFieldResolver() {
			return mgmtFieldResolver;
		}
	}

	public static class DaoSqlFilterProperties {
		private String dataPermSqlFilter;
		private String dwsqlFilterChianCustom;

		public String getDataPermSqlFilter() {
			return dataPermSqlFilter;
		}

		public String getDwsqlFilterChianCustom() {
			return dwsqlFilterChianCustom;
		}
	}

}
