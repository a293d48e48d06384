/*
 * Loads module Spring contexts while this configuration is constructed, only in modular mode and
 * only when dap.modules.auto-load-on-startup is "true" or "true:<list>" in any letter case. Plain
 * "true" loads every known module in listed order. A list picks modules by case-insensitive name,
 * and "*" stands for every module not named elsewhere in the list. Each load is timed, and a
 * summary logs modules by descending load time with load order, unmatched names and total time.
 */
package com.drarenor.app.autoconfigure.module;

import com.drarenor.app.autoconfigure.condition.DWModularModeCondition;
import com.drarenor.app.container.DWContainerContext;
import com.drarenor.app.module.spring.DWModuleSpringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.lang3.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration
@Conditional(DWModularModeCondition.class)
public class DWStartupAutoLoadModulesAutoConfiguration {

	private static Log log = LogFactory.getLog(DWStartupAutoLoadModulesAutoConfiguration.class);

	public DWStartupAutoLoadModulesAutoConfiguration(Environment environment, DWContainerContext containerContext) {
		String autoLoadConfig = environment.getProperty("dap.modules.auto-load-on-startup");

		// Any other value, or no value, leaves startup untouched.
		if (autoLoadConfig == null || !(autoLoadConfig.toLowerCase().equals("true") || autoLoadConfig.toLowerCase().startsWith("true:"))) {
			return;
		}

		Set<String> allModuleSet = new LinkedHashSet<>();
		allModuleSet.addAll(DWModuleSpringUtils.getModuleNameList());

		Set<String> moduleSet;
		Set<String> invalidModuleSet = new LinkedHashSet<>();
		if(autoLoadConfig.toLowerCase().equals("true")) {
			moduleSet = allModuleSet;
		}else {
			// Takes the text after the five-character prefix, so "TRUE:a, b" yields the parts "a"
			// and "b".
			String[] parts = Arrays.stream(autoLoadConfig.substring("true:".length()).split(",")).map(String::trim).toArray(String[]::new);

			Set<String> noneAsteriskModule = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
			noneAsteriskModule.addAll(Arrays.stream(parts).filter(s -> !"*".equals(s)).collect(Collectors.toSet()));
			// Modules not named explicitly, in known order. With modules a, b, c and "true:c,*",
			// this set is a, b and the load order becomes c, a, b.
			Set<String> asteriskSubstituteSet = allModuleSet.stream().filter(m -> !noneAsteriskModule.contains(m)).collect(Collectors.toCollection(LinkedHashSet::new));

			moduleSet = new LinkedHashSet<>();
			for (String part : parts) {
				if ("*".equals(part)) {
					moduleSet.addAll(asteriskSubstituteSet);
				} else if (allModuleSet.stream().anyMatch(m -> part.trim().equalsIgnoreCase(m))) {
					moduleSet.add(allModuleSet.stream().filter(m -> part.trim().equalsIgnoreCase(m)).findFirst().get());
				} else {
					invalidModuleSet.add(part);
				}
			}
		}

		log.info("...auto load modules on startup!");
		int loadSeq = 1;
		List<ModuleLoadInfo> moduleLoadInfoList = new ArrayList<>();
		for(String moduleName : moduleSet) {
			StopWatch watch = StopWatch.createStarted();
			log.info(String.format("...>>> auto loading module(name=%s)...", moduleName, watch.getTime()));
			// Only the time this call takes is kept; the returned context is not used here.
			DWModuleSpringUtils.getModuleSpringContext(moduleName);
			watch.stop();
			moduleLoadInfoList.add(new ModuleLoadInfo(loadSeq++, moduleName, watch.getTime()));
		}
		moduleLoadInfoList.sort(Comparator.comparingLong(ModuleLoadInfo::getTime).reversed());
		moduleLoadInfoList = moduleLoadInfoList.stream().sorted(Comparator.comparingLong(ModuleLoadInfo::getTime).reversed()).collect(Collectors.toList());
		long totalTime = moduleLoadInfoList.stream().mapToLong(m -> m.getTime()).sum();

		//summary
		log.info("---------- Module Loading Time ----------");
		moduleLoadInfoList.stream().forEach(mi -> log.info(String.format("\ttime: %s(ms)......[%s.%s]", mi.getTime(), mi.seq, mi.name)));
		log.info("--------------- Summarize ---------------");
		log.info(String.format("\t\tauto loading modules: %s", moduleSet));
		log.info(String.format("\t\tinvalid modules: %s", invalidModuleSet));
		log.info(String.format("\t\ttotal time: %s(ms)", totalTime));
		log.info("-----------------------------------------");
	}

	/**
	 * seq records position in load order, so the time-sorted summary still shows when each module
	 * was loaded.
	 */
	private static class ModuleLoadInfo {
		private int seq;
		private String name;
		private long time;

		private ModuleLoadInfo(int seq, String name, long time) {
			this.seq = seq;
			this.name = name;
			this.time = time;
		}

		private long getTime() {
			return this.time;
		}
	}
}
