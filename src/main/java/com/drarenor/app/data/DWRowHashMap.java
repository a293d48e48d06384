package com.drarenor.app.data;

import java.util.LinkedHashMap;

/**
 * One row: column name to value, in column order.
 */
public class DWRowHashMap extends LinkedHashMap<String, Object> {
}
