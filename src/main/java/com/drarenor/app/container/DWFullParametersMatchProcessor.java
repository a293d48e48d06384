package com.drarenor.app.container;

import java.util.Map;
import java.util.function.BiPredicate;

/**
 * Matches a method when every one of its parameters is given.
 */
public class DWFullParametersMatchProcessor implements BiPredicate<DWHeader, Map<String, Object>> {

	@Override
	public boolean test(DWHeader header, Map<String, Object> parameters) {
		return parameters.keySet().containsAll(header.getParameterNames());
	}
}
