/*
 * Produces one value per call for a field filled on insert.
 */
package com.drarenor.app.data.generator;

public interface IDWFieldValueGenerator {

	Object generate();

}
