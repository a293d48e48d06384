package com.drarenor.gateway.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The initialization events, run in ascending order (equal orders in registration order). An
 * event replaces a registered one of the same class.
 */
public class DWInitEntryPointConfig {

	private record Entry(DWInitializationEvent event, int order) {
	}

	private static final List<Entry> entries = new ArrayList<>();

	public static void register(DWInitializationEvent event) {
		register(event, 0);
	}

	public static synchronized void register(DWInitializationEvent event, int order) {
		entries.removeIf(entry -> entry.event().getClass() == event.getClass());
		entries.add(new Entry(event, order));
		entries.sort(Comparator.comparingInt(Entry::order));
	}

	public static synchronized List<DWInitializationEvent> getEvents() {
		return entries.stream().map(Entry::event).toList();
	}
}
