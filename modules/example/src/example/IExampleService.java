package example;

import com.drarenor.app.service.AllowAnonymous;

public interface IExampleService {

	int square(int x);

	String hello(String name, String greeting);

	/** Publishes "relay" to the queue, then GETs the url and returns its body. */
	@AllowAnonymous
	String relay(String url, String queue) throws Exception;

	String onUserJoined(String tenantId, String userId);

	String onEmployeeDisabled(String tenantId, String empId);
}
