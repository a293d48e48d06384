package example;

import jakarta.validation.constraints.NotBlank;

import org.springframework.web.bind.annotation.GetMapping;

public interface IExampleService {

	@GetMapping("/square")
	int square(int x);

	String hello(String name, String greeting);

	String message(@NotBlank(message = "{example.code.blank}") String code);

	int load();

	String onUserJoined(String tenantId, String userId);

	String onEmployeeDisabled(String tenantId, String empId);
}
