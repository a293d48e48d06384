/*
 * Keeps one lazily built Spring context whose parent is the program's context, so its beans can
 * resolve the program's beans. Classes registered after the first getApplicationContext call are
 * not in that context. stop() closes the context and also discards every registration, so they
 * must be registered again before the next build.
 */
package com.drarenor.app.common;

import com.drarenor.app.module.spring.SpringContextUtils;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The application layer: a context between the program's context and the module contexts, built
 * on first use from the registered configuration classes.
 */
public class DWApplicationSpringUtils {

	/**
	 * Copy-on-write set: registration needs no lock, and a class registered twice is kept once.
	 */
	private static final Set<Class<?>> CONFIGURATION_CLASSES = new CopyOnWriteArraySet<>();
	private static AnnotationConfigApplicationContext applicationContext;

	public static void registerConfigurationClass(Class<?> configurationClass) {
		CONFIGURATION_CLASSES.add(configurationClass);
	}

	public static synchronized ApplicationContext getApplicationContext() {
		if (applicationContext == null) {
			AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
			context.setParent(SpringContextUtils.getApplicationContext());
			CONFIGURATION_CLASSES.forEach(context::register);
			// The field is assigned only after refresh succeeds, so if refresh throws, the next
			// call builds again from scratch.
			context.refresh();
			applicationContext = context;
		}
		return applicationContext;
	}

	public static synchronized void stop() {
		if (applicationContext != null) {
			applicationContext.close();
			applicationContext = null;
		}
		CONFIGURATION_CLASSES.clear();
	}
}
