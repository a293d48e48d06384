package com.drarenor.eai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.drarenor.app.module.spring.DWModuleSpringUtils;
import com.drarenor.module.boot.ModuleBoot;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;

public class FasyncMongoSettingsTest {

	@Test
	void aMongoUrlWithoutPortStopsTheStart() {
		Exception e = assertThrows(Exception.class, () -> SpringApplication.run(ModuleBoot.class, "--server.port=0",
				"--fasyncMongoUrl=127.0.0.1", "--fasyncMongoUser=u", "--fasyncMongoPassword=p", "--fasyncMongoDatabaseName=d"));
		assertEquals("[DWFasyncMongoAutoConfiguration] Property fasyncMongoPort is empty or null", ExceptionUtils.getRootCause(e).getMessage());
		// the failed start ends no JVM here: forget its module registrations for the next test
		DWModuleSpringUtils.stop();
	}
}
