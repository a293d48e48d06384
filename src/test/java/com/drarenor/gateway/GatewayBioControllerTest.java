package com.drarenor.gateway;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarenor.AppTestSupport;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.TestPropertySource;

@TestPropertySource(properties = {"serverHttpControllerIo=bio", "dap.container.local.matcher.one-param=true",
		"dap.service.use-type-based-bean-lookup=true", "dap.service.filter.request-standardization.enabled=true"})
class GatewayBioControllerTest extends AppTestSupport {

	@Test
	void bioControllerAnswersServiceFoundByType() throws Exception {
		assertEquals("{\"status\":200,\"response\":49}", post("/restful/service/example/IExampleService/square", "{\"x\":7}").body());
	}

	@Test
	void oneParameterMatcherCallsWithMissingParameterAndTrimmedText() throws Exception {
		Response hello = post("/restful/service/example/IExampleService/hello", "{\"name\":\" Bob \"}");
		assertEquals("{\"status\":200,\"response\":\"Hello, Bob!\"}", hello.body());
	}
}
