package example;

public interface IExampleService {

	int square(int x);

	String hello(String name, String greeting);

	String onUserJoined(String tenantId, String userId);

	String onEmployeeDisabled(String tenantId, String empId);
}
