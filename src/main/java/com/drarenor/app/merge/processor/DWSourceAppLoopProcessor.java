package com.drarenor.app.merge.processor;

import com.drarenor.app.merge.DWSourceAppAwareUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Groups items by app id and processes each app's items as one unit, with that app as the current app.
 */
public abstract class DWSourceAppLoopProcessor<T, R> {

	/**
	 * Answers app id -> unit result, in the order the apps first appear in the list.
	 */
	public Map<String, R> process(List<? extends T> list, Function<? super T, String> keyFunction) {
		Map<String, List<T>> groups = new LinkedHashMap<>();
		for (T item : list) {
			groups.computeIfAbsent(keyFunction.apply(item), appId -> new ArrayList<>()).add(item);
		}
		Map<String, R> processHistory = new LinkedHashMap<>();
		try {
			for (Map.Entry<String, List<T>> group : groups.entrySet()) {
				DWSourceAppAwareUtils.setCurrentAppId(group.getKey());
				beforeUnitProcess(new DWSourceAppProcessContext<>(group.getKey()));
				processHistory.put(group.getKey(), unitProcess(group.getKey(), group.getValue()));
			}
		} finally {
			DWSourceAppAwareUtils.setCurrentAppId(null);
		}
		summary(processHistory);
		return processHistory;
	}

	protected void beforeUnitProcess(DWSourceAppProcessContext<T, R> context) {
	}

	public abstract R unitProcess(String appId, List<T> data);

	public abstract void summary(Map<String, R> processHistory);
}
