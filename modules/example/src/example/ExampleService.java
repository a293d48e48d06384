package example;

import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.validation.annotation.Validated;

@Validated
public class ExampleService implements IExampleService, ApplicationContextAware {

	private ApplicationContext context;
	private int loads;

	@Override
	public void setApplicationContext(ApplicationContext context) {
		this.context = context;
	}

	@Override
	public int square(int x) {
		return x * x;
	}

	@Override
	public String hello(String name, String greeting) {
		return (greeting == null ? "Hello" : greeting) + ", " + name + "!";
	}

	/** Uses the program's "dw-httpclient" and RabbitTemplate (spring.rabbitmq.host set). */
	@Override
	public String relay(String url, String queue) throws Exception {
		context.getBean(RabbitTemplate.class).convertAndSend(queue, "relay");
		return EntityUtils.toString(context.getBean("dw-httpclient", HttpClient.class).execute(new HttpGet(url)).getEntity());
	}

	@Override
	public String message(String code) {
		return context.getMessage(code, null, LocaleContextHolder.getLocale());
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

	@Override
	public Object received(Map<String, Object> result) {
		return result.get("data");
	}
}
