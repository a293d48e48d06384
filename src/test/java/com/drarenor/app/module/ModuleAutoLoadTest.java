/*
 * Writes three Spring XML module directories, each defining one Recorder bean that appends its
 * module name to LOADED when it is created, then boots ModuleBoot pointed at them. The tests run
 * in a fixed order: the first checks the load order at startup, and the second closes the whole
 * program, so it has to run last.
 */
package com.drarenor.app.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.drarenor.app.module.spring.DWModuleSpringUtils;
import com.drarenor.module.boot.ModuleBoot;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * Starts the program with modules a, b, c (each recording its load) and closes it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ModuleAutoLoadTest {

	/**
	 * Thread-safe list filled by the Recorder constructors in the order the module contexts create
	 * them.
	 */
	static final List<String> LOADED = new CopyOnWriteArrayList<>();
	static ConfigurableApplicationContext program;

	public static class Recorder {
		public Recorder(String name) {
			LOADED.add(name);
		}
	}

	@BeforeAll
	static void start() throws Exception {
		for (String name : List.of("a", "b", "c")) {
			Path dir = Files.createDirectories(Path.of("target/test-modules", name));
			Files.writeString(dir.resolve("module.xml"), "<beans xmlns=\"http://www.springframework.org/schema/beans\""
					+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.springframework.org/schema/beans"
					+ " https://www.springframework.org/schema/beans/spring-beans.xsd\"><bean class=\"" + Recorder.class.getName()
					+ "\"><constructor-arg value=\"" + name + "\"/></bean></beans>");
		}
		// With the list "true:B, *,x" the test expects b first and then a and c, so the named
		// module loads ahead of the wildcard despite its upper case, and x adds nothing.
		program = SpringApplication.run(ModuleBoot.class, "--server.port=0", "--dap.modules.path=target/test-modules",
				"--dap.modules.auto-load-on-startup=true:B, *,x");
	}

	@Test
	@Order(1)
	void loadsNamedModulesInOrderAtStart() {
		assertEquals(List.of("b", "a", "c"), LOADED);
	}

	@Test
	@Order(2)
	void closingTheProgramStopsModuleContexts() {
		// Taken before close, so its state can still be checked after the parent program stops.
		GenericXmlApplicationContext module = DWModuleSpringUtils.getModuleSpringContext("a");
		program.close();
		assertFalse(module.isActive());
	}
}
