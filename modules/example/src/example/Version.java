package example;

import java.util.function.Supplier;

/** Implements the commons service "version" (java.util.function.Supplier). */
public class Version implements Supplier<String> {

	@Override
	public String get() {
		return "example 1.0";
	}
}
