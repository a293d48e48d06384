/*
 * Indexes headers under the key "module/service/method", so overloads of one method name share a
 * list. Lookup loops over the match processors on the outside and the candidates on the inside. An
 * earlier processor therefore wins over any later one, and within one processor the first-added
 * header wins.
 */
package com.drarenor.app.container.local;

import com.drarenor.app.container.DWHeader;
import com.drarenor.app.container.DWHeaderRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiPredicate;
import java.util.stream.Collectors;

/**
 * The methods of the local services. Among the methods of a name, the match processors, in order,
 * choose the one that fits the given parameters.
 */
public class DWLocalHeaderRepository implements DWHeaderRepository {

	private final Map<String, List<DWHeader>> headers = new ConcurrentHashMap<>();
	/**
	 * With no processors added, getHeader returns null for every call.
	 */
	private final List<BiPredicate<DWHeader, Map<String, Object>>> matchProcessors = new ArrayList<>();

	public void addMatchProcessor(BiPredicate<DWHeader, Map<String, Object>> matchProcessor) {
		matchProcessors.add(matchProcessor);
	}

	public void addHeader(DWHeader header) {
		headers.computeIfAbsent(header.getModuleName() + "/" + header.getServiceName() + "/" + header.getMethodName(),
				key -> new CopyOnWriteArrayList<>()).add(header);
	}

	@Override
	public DWHeader getHeader(String moduleName, String serviceName, String methodName, Map<String, Object> parameters) {
		// An unknown key gives an empty list, so the result is null. Example: with the
		// full-parameters processor first and the one-parameter processor second, parameters {x}
		// for overloads f(x, y) and f(x) pick f(x). The full pass rejects f(x, y) and accepts
		// f(x).
		List<DWHeader> candidates = headers.getOrDefault(moduleName + "/" + serviceName + "/" + methodName, List.of());
		for (BiPredicate<DWHeader, Map<String, Object>> matchProcessor : matchProcessors) {
			for (DWHeader header : candidates) {
				if (matchProcessor.test(header, parameters)) {
					return header;
				}
			}
		}
		return null;
	}

	@Override
	public List<DWHeader> getAllHeader() {
		// Returns a new list in no defined order.
		return headers.values().stream().flatMap(List::stream).collect(Collectors.toList());
	}
}
