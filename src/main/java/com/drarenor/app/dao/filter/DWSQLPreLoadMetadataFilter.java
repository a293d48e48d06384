package com.drarenor.app.dao.filter;

import java.sql.ResultSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads (once per table) the table's primary key from the database metadata of the statement's
 * connection and gives it to statements that lack one.
 */
public class DWSQLPreLoadMetadataFilter implements IDWSQLFilter {

	private static final Map<String, String> PRIMARY_KEYS = new ConcurrentHashMap<>();

	@Override
	public void doFilter(DWSQLStatement statement) throws Exception {
		if (statement.getConnection() == null) {
			return;
		}
		String primaryKey = PRIMARY_KEYS.get(statement.getTable());
		if (primaryKey == null) {
			try (ResultSet keys = statement.getConnection().getMetaData().getPrimaryKeys(null, null, statement.getTable())) {
				if (keys.next()) {
					primaryKey = keys.getString("COLUMN_NAME");
					PRIMARY_KEYS.put(statement.getTable(), primaryKey);
				}
			}
		}
		if (statement.getPrimaryKey() == null) {
			statement.setPrimaryKey(primaryKey);
		}
	}

}
