package example;

public class ExampleService implements IExampleService {

	@Override
	public int square(int x) {
		return x * x;
	}

	@Override
	public String hello(String name, String greeting) {
		return (greeting == null ? "Hello" : greeting) + ", " + name + "!";
	}

	@Override
	public String onUserJoined(String tenantId, String userId) {
		return userId + " joined " + tenantId;
	}

	@Override
	public String onEmployeeDisabled(String tenantId, String empId) {
		return empId + " disabled in " + tenantId;
	}
}
