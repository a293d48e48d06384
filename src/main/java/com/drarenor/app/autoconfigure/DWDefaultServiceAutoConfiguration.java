package com.drarenor.app.autoconfigure;

import com.drarenor.app.container.DWContainerContext;
import com.drarenor.app.container.DWFullParametersMatchProcessor;
import com.drarenor.app.container.DWOneParameterMatchProcessor;
import com.drarenor.app.container.DWServiceInvocationProcessor;
import com.drarenor.app.container.local.DWLocalHeaderRepository;
import com.drarenor.app.container.local.DWLocalServiceRepository;
import com.drarenor.app.container.local.DWSimpleServiceParser;
import com.drarenor.app.module.DWModuleServiceInvocationProcessor;
import com.drarenor.gateway.controller.GatewayController;
import com.drarenor.gateway.controller.GatewayNioController;
import com.drarenor.gateway.filter.DWMethodLocateFilter;
import com.drarenor.gateway.filter.RequestStandardizationFilter;
import com.drarenor.gateway.listener.DWServletRequestListener;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.boot.web.servlet.ServletListenerRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * DWDefaultServiceAutoConfiguration
 * <p>Discription: 默認的dap服務自動配置
 *
 */
@Configuration
@ConditionalOnClass({DWLocalHeaderRepository.class})
@AutoConfigureBefore(DWContainerAutoConfiguration.class)
public class DWDefaultServiceAutoConfiguration {

	// Filter orders: a lower value runs earlier, so on the same URL pattern the method locate
	// filter (2) precedes request standardization (100002).
	private static final int SERVICE_URL_RULE_FILTER_ORDER = 0;
	private static final int DWHEADER_LOCATE_FILTER_ORDER = 1;
	private static final int DWMETHOD_LOCATE_FILTER_ORDER = 2;
	private static final int REQUEST_STANDARDIZATION_FILTER_ORDER = 100002;

	// Full-parameter matching is always added first. The one-parameter matcher is appended only
	// when dap.container.local.matcher.one-param parses as true; any other value, or no value,
	// leaves it off.
	@Bean("localHeaderRepository")
	public DWLocalHeaderRepository getDWLocalHeaderRepository(final Environment environment) {
		DWLocalHeaderRepository repository = new DWLocalHeaderRepository();

		// 全参数匹配
		repository.addMatchProcessor(new DWFullParametersMatchProcessor());

		// 支持至少一个参数的匹配模式,默认是关闭的,通过 Properties 配置打开。
		boolean oneParamMatcher = Boolean.parseBoolean(
				environment.getProperty("dap.container.local.matcher.one-param", "false")
		);
		if(oneParamMatcher) {
			repository.addMatchProcessor(new DWOneParameterMatchProcessor());
		}

		return repository;
	}

	@Bean("localServiceRepository")
	public DWLocalServiceRepository getDWLocalServiceRepository() {
		return new DWLocalServiceRepository();
	}

	// Takes the two repositories defined above by type, so the parser works on the same singleton
	// instances.
	@Bean("DWSimpleServiceParser")
	public DWSimpleServiceParser getDWSimpleServiceParser(
		DWLocalHeaderRepository localHeaderRepository,
		DWLocalServiceRepository localServiceRepository) {

		return new DWSimpleServiceParser(localHeaderRepository, localServiceRepository);
	}

	// Declared with the interface type, so a lookup for DWServiceInvocationProcessor beans finds
	// it.
	@Bean(value = "DWModuleServiceInvocationProcessor")
	public DWServiceInvocationProcessor getDWServiceInvocationProcessor() {
		return new DWModuleServiceInvocationProcessor();
	}


	@Configuration
	@ConditionalOnClass(DWContainerContext.class)
	@AutoConfigureAfter({DWContainerAutoConfiguration.class})
	public static class RestfulServiceConfiguration{

		@Bean
		public DWMethodLocateFilter dwMethodLocateFilterBean(){
			return new DWMethodLocateFilter();
		}

		@Bean
		public FilterRegistrationBean<DWMethodLocateFilter> dwMethodLocateFilter() {
			FilterRegistrationBean<DWMethodLocateFilter> registration = new FilterRegistrationBean<>();
			// Calling the bean method in a full-mode configuration class returns the container's
			// singleton, so the registration wraps the same filter bean defined above rather than
			// a second instance.
			registration.setFilter(this.dwMethodLocateFilterBean());
			registration.addUrlPatterns("/restful/service/*");
			registration.setOrder(DWMETHOD_LOCATE_FILTER_ORDER);
			return registration;
		}

		// Registered only when dap.service.filter.request-standardization.enabled is set to true;
		// if the property is missing, the filter stays off.
		@Bean
		@ConditionalOnProperty(value = "dap.service.filter.request-standardization.enabled", havingValue = "true")
		public FilterRegistrationBean<RequestStandardizationFilter> requestStandardizationFilter() {
			FilterRegistrationBean<RequestStandardizationFilter> registration = new FilterRegistrationBean<>();
			registration.setFilter(new RequestStandardizationFilter());
			registration.addUrlPatterns("/restful/service/*");
			registration.setOrder(REQUEST_STANDARDIZATION_FILTER_ORDER);
			return registration;
		}

		@Bean
		public ServletListenerRegistrationBean<DWServletRequestListener> dwServletListenerRegistrationBean() {
			ServletListenerRegistrationBean<DWServletRequestListener> servletListenerRegistration = new ServletListenerRegistrationBean<>();
			servletListenerRegistration.setListener(new DWServletRequestListener());
			servletListenerRegistration.setOrder(DWServletRequestListener.SERVLET_REQUEST_LISTENER_ORDER);

			return  servletListenerRegistration;
		}
	}

	@Configuration
	public static class ControllerConfiguration{

		/**
		 * Created only when serverHttpControllerIo is bio. The nio bean below is also used when
		 * the property is missing. Any other value creates neither controller.
		 */
		@Bean
		@ConditionalOnProperty(name = "serverHttpControllerIo", havingValue = "bio")
		public GatewayController gatewayController(
				@Qualifier("requestMappingHandlerMapping") RequestMappingHandlerMapping requestMappingHandlerMapping)
				throws NoSuchMethodException{

			GatewayController controller = new GatewayController();

			RequestMappingInfo.BuilderConfiguration options = new RequestMappingInfo.BuilderConfiguration();
			// Trailing-slash matching lets /restful/service/x/ resolve the same way as
			// /restful/service/x.
			options.setTrailingSlashMatch(true);

			//restful/service请求映射
			RequestMappingInfo restfulServiceMappingInfo = RequestMappingInfo.paths("/restful/service/**")
					.methods(RequestMethod.GET, RequestMethod.POST,
							RequestMethod.PATCH, RequestMethod.PUT,
							RequestMethod.DELETE)
					.options(options)
					.build();
			// getDeclaredMethod needs a no-argument execute method declared on the class itself;
			// otherwise NoSuchMethodException fails bean creation. Only GET, POST, PATCH, PUT and
			// DELETE are routed here.
			requestMappingHandlerMapping.registerMapping(restfulServiceMappingInfo, controller,
					GatewayController.class.getDeclaredMethod("execute"));

			//restful/standard请求映射
			RequestMappingInfo  restfulStandardMappingInfo = RequestMappingInfo.paths("/restful/standard/**").
					options(options).build();
			requestMappingHandlerMapping.registerMapping(restfulStandardMappingInfo, controller,
					GatewayController.class.getDeclaredMethod("restful"));

			return  controller;
		}

		/**
		 * Mirrors the bean above for nio, registering the same two path patterns on
		 * GatewayNioController's execute and restful methods.
		 */
		@Bean
		@ConditionalOnProperty(name = "serverHttpControllerIo", havingValue = "nio", matchIfMissing = true)
		public GatewayNioController gatewayNioController(
				@Qualifier("requestMappingHandlerMapping") RequestMappingHandlerMapping requestMappingHandlerMapping)
				throws NoSuchMethodException{

			GatewayNioController controller = new GatewayNioController();

			RequestMappingInfo.BuilderConfiguration options = new RequestMappingInfo.BuilderConfiguration();
			options.setTrailingSlashMatch(true);

			//restful/service请求映射
			RequestMappingInfo restfulServiceMappingInfo = RequestMappingInfo.paths("/restful/service/**")
					.methods(RequestMethod.GET, RequestMethod.POST, RequestMethod.PATCH, RequestMethod.PUT, RequestMethod.DELETE)
					.options(options)
					.build();
			requestMappingHandlerMapping.registerMapping(restfulServiceMappingInfo, controller, GatewayNioController.class.getDeclaredMethod("execute"));

			//restful/standard请求映射
			RequestMappingInfo restfulStandardMappingInfo = RequestMappingInfo.paths("/restful/standard/**").options(options).build();
			requestMappingHandlerMapping.registerMapping(restfulStandardMappingInfo, controller, GatewayNioController.class.getDeclaredMethod("restful"));

			return controller;
		}
	}


}
