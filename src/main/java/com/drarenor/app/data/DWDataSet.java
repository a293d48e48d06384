package com.drarenor.app.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Named tables of rows.
 */
public class DWDataSet {

	private final Map<String, List<DWRowHashMap>> tables = new LinkedHashMap<>();

	public Map<String, List<DWRowHashMap>> getTables() {
		return tables;
	}

	/**
	 * Returns the rows of the table, creating an empty table on first use.
	 */
	public List<DWRowHashMap> getTable(String name) {
		return tables.computeIfAbsent(name, key -> new ArrayList<>());
	}

}
