/*
 * A node of a row permission tree with final fields. A group sets logic and elements, a condition
 * sets field, operator and values, and the fields of the other kind stay null.
 */
package com.drarenor.data.permission;

import java.util.List;

/**
 * A row permission rule: either a condition (field, operator, values) or a group of elements
 * joined by logic ("and" / "or").
 */
public class DWRowPermissionElement {

	/**
	 * Null for a condition; "and" or "or" for a group.
	 */
	private final String logic;
	private final List<DWRowPermissionElement> elements;
	private final String field;
	private final String operator;
	private final List<Object> values;

	/**
	 * Group constructor: field, operator and values are left null.
	 */
	public DWRowPermissionElement(String logic, List<DWRowPermissionElement> elements) {
		this(logic, elements, null, null, null);
	}

	/**
	 * Condition constructor: logic and elements are left null, so whichever pair is set tells the
	 * kind of node.
	 */
	public DWRowPermissionElement(String field, String operator, List<Object> values) {
		this(null, null, field, operator, values);
	}

	/**
	 * The lists are stored as given, without copying.
	 */
	private DWRowPermissionElement(String logic, List<DWRowPermissionElement> elements, String field, String operator,
			List<Object> values) {
		this.logic = logic;
		this.elements = elements;
		this.field = field;
		this.operator = operator;
		this.values = values;
	}

	public String getLogic() {
		return logic;
	}

	public List<DWRowPermissionElement> getElements() {
		return elements;
	}

	public String getField() {
		return field;
	}

	public String getOperator() {
		return operator;
	}

	public List<Object> getValues() {
		return values;
	}
}
