/*
 * Builds one Spring context per module on first request and caches it by module name. Each context
 * is a child of the application context, loaded from the module's module.xml plus every registered
 * configuration class, and passed to every registered listener before refresh. Registrations are
 * read only while a context is being built, so anything registered after a module's context exists
 * does not reach it. stop closes the cached contexts, forgets the registrations and then stops the
 * application layer.
 */
package com.drarenor.app.module.spring;

import com.drarenor.app.common.DWApplicationSpringUtils;
import com.drarenor.app.common.DWPathUtils;
import com.drarenor.app.module.DWModuleClassLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.springframework.context.annotation.AnnotatedBeanDefinitionReader;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.core.io.FileSystemResource;

/**
 * Module contexts: a module is a folder of the modules folder holding module.xml. Its context, a
 * GenericXmlApplicationContext under the application layer, is created on first use.
 */
public class DWModuleSpringUtils {

	/**
	 * A set, so registering the same class twice registers it once; iterating works on a snapshot,
	 * so concurrent registration cannot break a build in progress.
	 */
	private static final Set<Class<?>> CONFIGURATION_CLASSES = new CopyOnWriteArraySet<>();
	private static final Set<BiConsumer<String, GenericXmlApplicationContext>> BEFORE_REFRESH_LISTENERS = new CopyOnWriteArraySet<>();
	/**
	 * Holds only contexts whose refresh succeeded.
	 */
	private static final Map<String, GenericXmlApplicationContext> CONTEXTS = new ConcurrentHashMap<>();

	public static void registerModuleConfigurationClass(Class<?> configurationClass) {
		CONFIGURATION_CLASSES.add(configurationClass);
	}

	public static void registerModuleBeforeRefreshListener(BiConsumer<String, GenericXmlApplicationContext> listener) {
		BEFORE_REFRESH_LISTENERS.add(listener);
	}

	/**
	 * The names of the modules, sorted.
	 */
	public static List<String> getModuleNameList() {
		// A plain file in the modules folder is dropped too, since no module.xml can exist beneath
		// it; listFiles gives null when the folder is missing or unreadable.
		File[] dirs = DWPathUtils.getModulesPath().listFiles(dir -> new File(dir, "module.xml").isFile());
		return dirs == null ? new ArrayList<>()
				: Arrays.stream(dirs).map(File::getName).sorted().collect(Collectors.toList());
	}

	/**
	 * Synchronized so that two threads asking for the same new module cannot build and refresh two
	 * contexts for it.
	 */
	public static synchronized GenericXmlApplicationContext getModuleSpringContext(String moduleName) {
		GenericXmlApplicationContext context = CONTEXTS.get(moduleName);
		if (context != null) {
			return context;
		}
		Thread thread = Thread.currentThread();
		// The thread's loader is swapped for the module's loader while loading and refreshing, so
		// code that resolves classes through the thread loader finds the module's classes; the
		// finally block puts the original loader back even when refresh throws.
		ClassLoader original = thread.getContextClassLoader();
		DWModuleClassLoader classLoader = DWModuleClassLoader.getModuleClassLoader(moduleName);
		thread.setContextClassLoader(classLoader);
		try {
			context = new GenericXmlApplicationContext();
			context.setDisplayName(moduleName);
			context.setClassLoader(classLoader);
			// Beans of the application context become visible to the module's beans, but not the
			// other way round.
			context.setParent(DWApplicationSpringUtils.getApplicationContext());
			context.load(new FileSystemResource(new File(new File(DWPathUtils.getModulesPath(), moduleName), "module.xml")));
			new AnnotatedBeanDefinitionReader(context).register(CONFIGURATION_CLASSES.toArray(new Class<?>[0]));
			for (BiConsumer<String, GenericXmlApplicationContext> listener : BEFORE_REFRESH_LISTENERS) {
				listener.accept(moduleName, context);
			}
			// If refresh throws, nothing is cached and the next call tries to build the context
			// again.
			context.refresh();
			CONTEXTS.put(moduleName, context);
			return context;
		} finally {
			thread.setContextClassLoader(original);
		}
	}

	/**
	 * Closes every module context and the application layer, and forgets the registrations.
	 */
	public static synchronized void stop() {
		CONTEXTS.values().forEach(GenericXmlApplicationContext::close);
		CONTEXTS.clear();
		CONFIGURATION_CLASSES.clear();
		BEFORE_REFRESH_LISTENERS.clear();
		// The application layer is stopped last, after the module contexts that have it as parent.
		DWApplicationSpringUtils.stop();
	}
}
