package com.drarenor.gateway.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The CORS headers the standard header filter writes, and the paths besides /restful/* it
 * writes them on.
 */
public class DWCrossDomainProperties {

	private final Map<String, String> settings = new LinkedHashMap<>();
	private final List<String> urlPatterns = new ArrayList<>();

	public DWCrossDomainProperties put(String header, String value) {
		settings.put(header, value);
		return this;
	}

	public Map<String, String> getSettings() {
		return settings;
	}

	public void addUrlPatterns(String... patterns) {
		urlPatterns.addAll(Arrays.asList(patterns));
	}

	public String[] getUrlPatterns() {
		return urlPatterns.toArray(new String[0]);
	}

	/**
	 * A bean of this type adds its paths to the ones the standard header filter serves.
	 */
	public static class UrlPatterns {

		private final String[] patterns;

		public UrlPatterns(String... patterns) {
			this.patterns = patterns;
		}

		public String[] get() {
			return patterns;
		}
	}
}
