package com.drarenor.app.data;

import com.drarenor.app.data.generator.IDWFieldValueGenerator;

public class DWDataSetInsertOption {

	/**
	 * A field filled by a generator on insert; "${primaryKey}" names the table's primary key.
	 */
	public static class DWFieldValueGeneratorSetting {

		private final String fieldName;
		private final IDWFieldValueGenerator generator;

		public DWFieldValueGeneratorSetting(String fieldName, IDWFieldValueGenerator generator) {
			this.fieldName = fieldName;
			this.generator = generator;
		}

		public String getFieldName() {
			return fieldName;
		}

		public IDWFieldValueGenerator getGenerator() {
			return generator;
		}
	}

}
