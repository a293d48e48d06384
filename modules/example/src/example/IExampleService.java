package example;

import java.util.Map;

public interface IExampleService {

	int square(int x);

	String hello(String name, String greeting);

	Object received(Map<String, Object> result);
}
