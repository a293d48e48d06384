package example;

public interface IExampleService {

	int square(int x);

	String hello(String name, String greeting);
}
