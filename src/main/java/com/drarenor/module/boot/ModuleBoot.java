package com.drarenor.module.boot;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * The program's start: runs the platform with its auto-configurations in modular mode.
 */
@SpringBootApplication
public class ModuleBoot {

	public static void main(String[] args) {
		SpringApplication.run(ModuleBoot.class, args);
	}
}
