package example;

import com.drarenor.app.service.AllowAnonymous;

import jakarta.validation.constraints.NotBlank;

import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;

public interface IExampleService {

	@GetMapping("/square")
	int square(int x);

	String hello(String name, String greeting);

	/** Publishes "relay" to the queue, then GETs the url and returns its body. */
	@AllowAnonymous
	String relay(String url, String queue) throws Exception;

	String message(@NotBlank(message = "{example.code.blank}") String code);

	int load();

	String onUserJoined(String tenantId, String userId);

	String onEmployeeDisabled(String tenantId, String empId);

	Object received(Map<String, Object> result);
}
