/*
 * SQL filter that changes only INSERT statements. It does nothing while no settings are set.
 */
package com.drarenor.app.dao.filter;

import com.drarenor.app.data.DWDataSetInsertOption;

import java.util.List;

/**
 * On INSERT fills each configured field that has no value from its generator; "${primaryKey}"
 * stands for the statement's primary key.
 */
public class DWFieldValueFilter implements IDWSQLFilter {

	private List<DWDataSetInsertOption.DWFieldValueGeneratorSetting> fixedFieldValueGeneratorSettings;

	public void setFixedFieldValueGeneratorSettings(List<DWDataSetInsertOption.DWFieldValueGeneratorSetting> fixedFieldValueGeneratorSettings) {
		this.fixedFieldValueGeneratorSettings = fixedFieldValueGeneratorSettings;
	}

	@Override
	public void doFilter(DWSQLStatement statement) {
		if (fixedFieldValueGeneratorSettings == null || statement.getType() != DWSQLStatement.Type.INSERT) {
			return;
		}
		for (DWDataSetInsertOption.DWFieldValueGeneratorSetting setting : fixedFieldValueGeneratorSettings) {
			// Example: with primary key "id", a setting for "${primaryKey}" fills "id". When the
			// statement has no primary key, the setting is skipped.
			String field = "${primaryKey}".equals(setting.getFieldName()) ? statement.getPrimaryKey() : setting.getFieldName();
			// A field that is present but null counts as empty and gets filled, while a non-null
			// value is kept.
			if (field != null && statement.getValues().get(field) == null) {
				// Each generator runs once for each field it fills, in the order of the settings.
				statement.set(field, setting.getGenerator().generate());
			}
		}
	}

}
