package example;

import org.springframework.context.MessageSource;
import org.springframework.context.MessageSourceAware;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.validation.annotation.Validated;

@Validated
public class ExampleService implements IExampleService, MessageSourceAware {

	private MessageSource messageSource;
	private int loads;

	@Override
	public void setMessageSource(MessageSource messageSource) {
		this.messageSource = messageSource;
	}

	@Override
	public int square(int x) {
		return x * x;
	}

	@Override
	public String hello(String name, String greeting) {
		return (greeting == null ? "Hello" : greeting) + ", " + name + "!";
	}

	@Override
	public String message(String code) {
		return messageSource.getMessage(code, null, LocaleContextHolder.getLocale());
	}

	@Override
	public synchronized int load() {
		return ++loads;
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
