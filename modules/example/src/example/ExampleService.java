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
}
