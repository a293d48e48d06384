package example;

import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.gateway.service.permission.metadata.DWAPIPermission;

public interface IExampleService {

	int square(int x);

	String hello(String name, String greeting);

	/** Counts its own calls. */
	int counted();

	@AllowAnonymous
	String ping();

	@DWAPIPermission("report")
	String report();

	/** A text of size characters. */
	String text(int size);

	int divide(int a, int b);

	String onUserJoined(String tenantId, String userId);

	String onEmployeeDisabled(String tenantId, String empId);
}
