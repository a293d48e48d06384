package com.drarenor.app.container;

import java.util.Map;
import java.util.function.BiPredicate;

/**
 * Matches a method when at least one of its parameters is given.
 */
public class DWOneParameterMatchProcessor implements BiPredicate<DWHeader, Map<String, Object>> {

	@Override
	public boolean test(DWHeader header, Map<String, Object> parameters) {
		return header.getParameterNames().stream().anyMatch(parameters::containsKey);
	}
}
