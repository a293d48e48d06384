/*
 * Immutable holder of one condition's field name, operator and value, built by the query element
 * deserializer.
 */
package com.drarenor.app.data;

/**
 * One query condition: field, operator, value.
 */
public class DWQueryElement {

	private final String field;
	private final String operator;
	private final Object value;

	public DWQueryElement(String field, String operator, Object value) {
		this.field = field;
		this.operator = operator;
		this.value = value;
	}

}
