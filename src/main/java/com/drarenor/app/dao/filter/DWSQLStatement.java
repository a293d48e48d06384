/*
 * Builds parameterised SQL for one table from the column values and WHERE conditions that filters
 * add in place. getSql and getParameters must stay in step: values come first in insertion order,
 * then condition parameters, so a filter may call set or where in any order and both the text and
 * the list follow.
 */
package com.drarenor.app.dao.filter;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A statement on one table as the SQL filters see it: column values (INSERT/UPDATE) and WHERE
 * conditions with "?" placeholders, ANDed. Values always travel as parameters.
 */
public class DWSQLStatement {

	public enum Type { SELECT, INSERT, UPDATE, DELETE }

	private final Type type;
	private final String table;
	/**
	 * Insertion-ordered, so the column list in getSql and the value order in getParameters line
	 * up; setting a column again replaces its value but keeps its first position.
	 */
	private final Map<String, Object> values = new LinkedHashMap<>();
	private final List<String> conditions = new ArrayList<>();
	/**
	 * One flat list of every where call's parameters in call order; nothing pairs them with their
	 * condition, so each condition's count of ? must match the parameters passed with it.
	 */
	private final List<Object> conditionParameters = new ArrayList<>();
	private String primaryKey;
	private Object tenantSid;
	private Connection connection;

	public DWSQLStatement(Type type, String table) {
		this.type = type;
		this.table = table;
	}

	public DWSQLStatement set(String column, Object value) {
		values.put(column, value);
		return this;
	}

	public DWSQLStatement where(String condition, Object... parameters) {
		conditions.add(condition);
		Collections.addAll(conditionParameters, parameters);
		return this;
	}

	/**
	 * Example: UPDATE t with values a and b and conditions x = ? and y = ? gives UPDATE t SET a =
	 * ?, b = ? WHERE (x = ?) AND (y = ?).
	 */
	public String getSql() {
		if (type == Type.INSERT) {
			return "INSERT INTO " + table + " (" + String.join(", ", values.keySet()) + ") VALUES ("
					+ String.join(", ", Collections.nCopies(values.size(), "?")) + ")";
		}
		String sql = type == Type.SELECT ? "SELECT * FROM " + table
				: type == Type.DELETE ? "DELETE FROM " + table
				: "UPDATE " + table + " SET " + String.join(" = ?, ", values.keySet()) + " = ?";
		// Each condition is wrapped in parentheses so an OR inside one condition cannot escape the
		// AND that joins them.
		return conditions.isEmpty() ? sql : sql + " WHERE (" + String.join(") AND (", conditions) + ")";
	}

	public List<Object> getParameters() {
		List<Object> parameters = new ArrayList<>(values.values());
		// INSERT has no WHERE clause in getSql, so its condition parameters are left out to keep
		// the count equal to the placeholders.
		if (type != Type.INSERT) {
			parameters.addAll(conditionParameters);
		}
		return parameters;
	}

	public Type getType() {
		return type;
	}

	public String getTable() {
		return table;
	}

	/**
	 * Returns the live map, not a copy; filters add to it in place.
	 */
	public Map<String, Object> getValues() {
		return values;
	}

	public List<String> getConditions() {
		return conditions;
	}

	public String getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}

	public Object getTenantSid() {
		return tenantSid;
	}

	public void setTenantSid(Object tenantSid) {
		this.tenantSid = tenantSid;
	}

	public Connection getConnection() {
		return connection;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

}
