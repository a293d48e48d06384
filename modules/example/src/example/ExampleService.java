package example;

public class ExampleService implements IExampleService {

	private int calls;

	@Override
	public int square(int x) {
		return x * x;
	}

	@Override
	public String hello(String name, String greeting) {
		return (greeting == null ? "Hello" : greeting) + ", " + name + "!";
	}

	@Override
	public synchronized int counted() {
		return ++calls;
	}

	@Override
	public String ping() {
		return "pong";
	}

	@Override
	public String report() {
		return "report";
	}

	@Override
	public String text(int size) {
		return "x".repeat(size);
	}

	@Override
	public int divide(int a, int b) {
		return a / b;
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
