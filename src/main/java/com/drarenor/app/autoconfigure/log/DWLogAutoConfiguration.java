/*
 * Registers Spring AOP advisors that wrap calls to HTTP clients, a dbutils query runner, two Redis
 * service classes, MongoTemplate, RabbitMQ listeners and RabbitTemplate with logging advice. Each
 * bean has its own switch through DWConditionalOnEnabledDwLog, so dw.log.<feature>.enabled, or
 * else dw.log.defaults.enabled, decides which advisors exist. Every advisor pairs an AspectJ
 * expression pointcut with one interceptor. Most interceptors get the injected Environment
 * directly, while the HTTP client advisor runs a chain built from DWHttpClientLogCallback beans
 * that hold it instead.
 */
package com.drarenor.app.autoconfigure.log;

import com.drarenor.app.service.interceptor.DWServiceChainExecutorBaseInterceptor;
import com.drarenor.app.service.interceptor.log.DWDbLogMehodInterceptor;
import com.drarenor.app.service.interceptor.log.DWHttpClientLogCallback;
import com.drarenor.app.service.interceptor.log.DWMongoTemplateInterceptor;
import com.drarenor.app.service.interceptor.log.DWRabbitmqConsumerLogInterceptor;
import com.drarenor.app.service.interceptor.log.DWRabbitmqProducerLogInterceptor;
import com.drarenor.app.service.interceptor.log.DWRedisLogMehodInterceptor;

import java.util.Collections;
import java.util.List;

import org.apache.http.HttpRequest;
import org.springframework.aop.aspectj.AspectJExpressionPointcut;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration
public class DWLogAutoConfiguration {
	
	/**
	 * Read only inside the bean methods below, and handed to each interceptor and to the HTTP
	 * client callback.
	 */
	@Autowired
	private Environment environment;
	
	/**
	 * aop + spring interceptor : http请求日志
	 * @param httpUriRequestcallbackProvider
	 * @return
	 */
	@Bean("dw-httpclient-lpg-aop")
	@DWConditionalOnEnabledDwLog("httpclient")
	public DefaultPointcutAdvisor dwHttpClientLogInterceptor(ObjectProvider<List<DWHttpClientLogCallback>> httpUriRequestcallbackProvider) {
		final AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
		// Matches public execute methods declared to return HttpResponse on any HttpClient
		// implementation; execute overloads with another declared return type fall outside this
		// expression.
		pointcut.setExpression("within(org.apache.http.client.HttpClient+) && execution(public org.apache.http.HttpResponse execute(..))");
		// Collects the DWHttpClientLogCallback beans, which include dwHttpClientLogCallback below
		// because it shares the httpclient switch; when none resolve, an empty list is used
		// instead of failing, so the chain is built with no callbacks.
		final List<DWHttpClientLogCallback> callbackList = httpUriRequestcallbackProvider.getIfAvailable(Collections::emptyList);
		final DWServiceChainExecutorBaseInterceptor<HttpRequest,DWHttpClientLogCallback> httpUriRequestInterceptor =
				new DWServiceChainExecutorBaseInterceptor<HttpRequest,DWHttpClientLogCallback>(callbackList) {};
		// DefaultPointcutAdvisor starts with a match-everything pointcut, so setPointcut must be
		// called for the expression above to limit where the advice applies.
		final DefaultPointcutAdvisor advisor = new DefaultPointcutAdvisor();
		advisor.setPointcut(pointcut);
		advisor.setAdvice(httpUriRequestInterceptor);
		return advisor;
	}
	
	/**
	 * Shares the httpclient key with the advisor above, so turning that key on yields both the
	 * advisor and the callback that feeds its chain.
	 */
	@Bean("dw-http-client-log-callback")
	@DWConditionalOnEnabledDwLog("httpclient")
	public DWHttpClientLogCallback dwHttpClientLogCallback() {
		return new DWHttpClientLogCallback(this.environment);
	}
	

	// 对 dbutils 的 QueryRunner 进行日志埋点〈pointcut, interceptor〉
	@Bean("dw-query-runner-log")
	@DWConditionalOnEnabledDwLog("db")
	public DefaultPointcutAdvisor dwQueryRunnerInterceptor() {
		
		// setup pointcut
		final AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
		// Only the DWQueryTimeoutQueryRunner type is named, so instances of other query runner
		// classes are not matched.
		pointcut.setExpression("execution(* org.apache.commons.dbutils.DWQueryTimeoutQueryRunner.*(..))");
		
		// setup interceptor
		final DWDbLogMehodInterceptor dWDbLogMehodInterceptor = 
				new DWDbLogMehodInterceptor(this.environment) {};
		
		// setup DefaultPointcutAdvisor
		final DefaultPointcutAdvisor advisor = new DefaultPointcutAdvisor();
		advisor.setPointcut(pointcut);
		advisor.setAdvice(dWDbLogMehodInterceptor);
		return advisor;
	}
	
	@Bean("dw-redis-service-log")
	@DWConditionalOnEnabledDwLog("redis")
	public DefaultPointcutAdvisor dwRedisInterceptor() {
		// setup pointcut
		final AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
		// The || joins two patterns, so every method of DefaultRedisService and of
		// DefaultPipielineService goes through the same interceptor.
		pointcut.setExpression("execution(* com.drarenor.app.redis.service.DefaultRedisService.*(..)) "
				+ "|| execution(* com.drarenor.app.redis.service.DefaultPipielineService.*(..))");
		
		// setup interceptor
		final DWRedisLogMehodInterceptor dWRedisLogMehodInterceptor = 
				new DWRedisLogMehodInterceptor(this.environment) {};
		
		// setup DefaultPointcutAdvisor
		final DefaultPointcutAdvisor advisor = new DefaultPointcutAdvisor();
		advisor.setPointcut(pointcut);
		advisor.setAdvice(dWRedisLogMehodInterceptor);
		return advisor;
	}
	
    /**
     * The switch key is dw.log.mongdb.enabled, spelled as in the annotation value; a
     * dw.log.mongodb.enabled setting does not affect this bean.
     */
    @Bean("dw-mongodb-template-log")
    @DWConditionalOnEnabledDwLog("mongdb")
    public DefaultPointcutAdvisor dwMongodbInterceptor() {
        
        // setup pointcut
        final AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
        pointcut.setExpression("execution(* org.springframework.data.mongodb.core.MongoTemplate.*(..))");
        
        // setup interceptor
        final DWMongoTemplateInterceptor dwMongoTemplateInterceptor =
                new DWMongoTemplateInterceptor(this.environment) {};
        
        // setup DefaultPointcutAdvisor
        final DefaultPointcutAdvisor advisor = new DefaultPointcutAdvisor();
        advisor.setPointcut(pointcut);
        advisor.setAdvice(dwMongoTemplateInterceptor);
        return advisor;
    }
    
	/**
     * 攔截Rabbitmq消息消費并完成埋點記錄
     * @return
     */
    @Bean("dw-rabbitmq-consumer-log")
    @DWConditionalOnEnabledDwLog("rabbitmq-consumer")
    public DefaultPointcutAdvisor dwRabbitmqConsumerLogInterceptor() {
        // setup pointcut
        final AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
        // AspectJ binds && tighter than ||, so this matches either onMessage(Message, ...) on a
        // MessageListener implementation, or any method annotated with @RabbitListener in any
        // class.
        pointcut.setExpression("within(org.springframework.amqp.core.MessageListener+) && execution(public * onMessage(org.springframework.amqp.core.Message, ..)) || @annotation(org.springframework.amqp.rabbit.annotation.RabbitListener)");
        // setup interceptor
        final DWRabbitmqConsumerLogInterceptor interceptor = new DWRabbitmqConsumerLogInterceptor(this.environment);
        // setting up DefaultPointcutAdvisor
        final DefaultPointcutAdvisor advisor = new DefaultPointcutAdvisor();
        advisor.setPointcut(pointcut);
        advisor.setAdvice(interceptor);
        return advisor;
    }
    
    /**
     * 攔截Rabbitmq消息生產并完成埋點紀錄
     * @return
     */
    @Bean("dw-rabbitmq-producer-log")
    @DWConditionalOnEnabledDwLog("rabbitmq-producer")
    public DefaultPointcutAdvisor dwRabbitmqRroducerInterceptor() {
    	// setup pointcut
    	final AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
    	// Every method executed on RabbitTemplate matches, not only the sending ones.
    	pointcut.setExpression("execution(* org.springframework.amqp.rabbit.core.RabbitTemplate.*(..))");
    	// setup interceptor
    	final DWRabbitmqProducerLogInterceptor interceptor = new DWRabbitmqProducerLogInterceptor(this.environment) {};
    	// setting up DefaultPointcutAdvisor
    	final DefaultPointcutAdvisor advisor = new DefaultPointcutAdvisor();
    	advisor.setPointcut(pointcut);
    	advisor.setAdvice(interceptor);
    	return advisor;
    }
}
