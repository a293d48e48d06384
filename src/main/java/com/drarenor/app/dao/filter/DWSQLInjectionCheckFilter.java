/*
 * SQL filter that is on by default. It checks the table name, each value column name and each
 * condition string, and throws IllegalArgumentException at the first failure.
 */
package com.drarenor.app.dao.filter;

import java.util.regex.Pattern;

/**
 * Refuses names that are not plain identifiers and conditions holding literals, statement
 * separators, comments, UNION SELECT or always-true comparisons.
 */
public class DWSQLInjectionCheckFilter implements IDWSQLFilter {

	/**
	 * Must match the whole name: "schema.table" passes, while "1abc" or "a b" fail.
	 */
	private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_.]*");
	/**
	 * find() searches anywhere in a condition. "a or x = x" matches through the back-reference, "a
	 * or x = y" does not, and any condition with a quoted value is refused.
	 */
	private static final Pattern INJECTION = Pattern.compile(
			"'|\"|;|--|/\\*|\\bunion\\b.*\\bselect\\b|\\bor\\s+(\\w+)\\s*=\\s*\\1\\b", Pattern.CASE_INSENSITIVE);

	/**
	 * setCheckSqlInjection(false) skips every check below.
	 */
	private boolean checkSqlInjection = true;

	public void setCheckSqlInjection(boolean checkSqlInjection) {
		this.checkSqlInjection = checkSqlInjection;
	}

	@Override
	public void doFilter(DWSQLStatement statement) {
		if (!checkSqlInjection) {
			return;
		}
		check(IDENTIFIER.matcher(statement.getTable()).matches(), statement.getTable());
		for (String column : statement.getValues().keySet()) {
			check(IDENTIFIER.matcher(column).matches(), column);
		}
		for (String condition : statement.getConditions()) {
			check(!INJECTION.matcher(condition).find(), condition);
		}
	}

	private static void check(boolean safe, String part) {
		if (!safe) {
			throw new IllegalArgumentException("SQL injection suspected: " + part);
		}
	}

}
