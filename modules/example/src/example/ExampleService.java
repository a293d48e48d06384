package example;

import java.util.Map;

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
	public Object received(Map<String, Object> result) {
		return result.get("data");
	}
}
