/*
 * Registers this service with the EAI gateway at startup and maps the gateway's HTTP endpoints
 * onto a controller bean. autoRegister builds a registration payload from the header repository's
 * service ids and the EAI properties, POSTs it with a "digi-action: reg" header, and logs the
 * outcome. BioConfiguration creates either a blocking or a non-blocking controller, chosen by the
 * serverHttpControllerIo property. Each of the three POST routes (main entry, callback, data-sync
 * output) is registered against that controller's bean name. An optional
 * EaiExtraMappingPathProvider bean can replace the route paths, but only for the blocking
 * controller.
 */
package com.drarenor.app.autoconfigure;

import com.drarenor.app.autoconfigure.condition.DWEAIAutoRegistrationCondition;
import com.drarenor.app.autoconfigure.condition.DWNotRunningFromIDECondition;
import com.drarenor.app.eai.DWEAIProperties;
import com.drarenor.app.service.eai.DWEAIHeaderRepository;
import com.drarenor.gateway.controller.EaiController;
import com.drarenor.gateway.controller.EaiInfoUtils;
import com.drarenor.gateway.controller.EaiNioController;
import com.drarenor.http.client.DWHttpClient;
import com.drarenor.http.client.DWRequestOption;
import com.drarenor.http.client.entity.DWJsonEntity;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * EAI程式啟動時將爬取目前的服務清單<br>
 * <ul>
 * 1.註冊服務<br>
 * 2.EAI外開RESTFul設定<br>
 * </ul>
 */
@Configuration
public class DWEAIRestfulUrlRegisterAutoConfiguration {

	private static Log log = LogFactory.getLog(DWEAIRestfulUrlRegisterAutoConfiguration.class);

	private static final String KEY_EAI_CONTROLLER = "eaiController";
	private static final String KEY_EAI_NIO_CONTROLLER = "eaiNioController";

	@Autowired
	private DWEAIHeaderRepository eaiHeaderRepository;

	@Autowired
	private DWHttpClient httpClient;

	/**
	 * 首次服務註冊將於此觸發
	 */
	@DependsOn(value = { "dw-json-config" })
	@Bean(name = "DWEAIAutoRegistration")
	@ConditionalOnMissingBean(name = "DWEAIAutoRegistration")
	@Conditional({ DWEAIAutoRegistrationCondition.class, DWNotRunningFromIDECondition.class })
	public Object autoRegister(DWEAIProperties eaiProperties) throws Exception {
		Map<String, Object> result = new HashMap<>();
		log.info("EAI Services start auto-registering...");
		// The empty map created above is discarded; the payload is whatever getSrvRegInfo returns,
		// using the repository's service-id list supplier.
		result = EaiInfoUtils.getSrvRegInfo(eaiHeaderRepository::getEaiServiceIdList, eaiProperties);
		HttpPost post = new HttpPost(EaiInfoUtils.getEAIRegSrvURL());
		post.setEntity(new DWJsonEntity(result));
		EntityUtils.toString(post.getEntity(), StandardCharsets.UTF_8);
		post.addHeader("digi-action", "reg");
		HttpResponse response = null;
		try {
			response = httpClient.execute(post, new DWRequestOption(false));

			int statusCode = response.getStatusLine().getStatusCode();
			// Anything other than 200 is treated as a failed registration and the response body is
			// logged for diagnosis; startup still continues.
			if (statusCode != HttpStatus.SC_OK) {
				log.error("Something wrong in the process of eai services auto-registration...");
				log.error(EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8));
			} else {
				log.info("EAI Services have rigistered automatically.");
			}
		} catch (Exception e) {
			// Exceptions are logged and swallowed so a failed registration never stops the
			// application context from starting.
			log.error("eai auto register failed!", e);
		}

		// The bean value is the raw HTTP response, or null when execute threw before assigning it.
		return response;
	}

	static class BioConfiguration {
		@Bean
		@ConditionalOnProperty(name = "serverHttpControllerIo", havingValue = "bio")
		public EaiController eaiController(
				@Qualifier("requestMappingHandlerMapping") RequestMappingHandlerMapping mapping,
				DWEAIProperties eaiProperties,
				ObjectProvider<EaiExtraMappingPathProvider> extraMappingPathProviderProvider) throws Exception {

			EaiController controller = new EaiController();

			// EAI網關URI
			EaiExtraMappingPathProvider extraMappingPathProvider = extraMappingPathProviderProvider.getIfAvailable();
			// When a provider bean exists, its array fully replaces the configured path rather
			// than adding to it.
			String[] paths = extraMappingPathProvider != null ? extraMappingPathProvider.getExtraEaiPaths()
					: new String[] { eaiProperties.getRestfulServicePath() };

			RequestMappingInfo.BuilderConfiguration options = new RequestMappingInfo.BuilderConfiguration();
			// With trailing-slash matching, a request to "/x/" also matches the mapped path "/x";
			// the same options object is reused for all three routes.
			options.setTrailingSlashMatch(true);

			RequestMappingInfo restfulMappingInfo = RequestMappingInfo.paths(paths)
					.methods(RequestMethod.POST)
					.produces("application/json")
					.options(options)
					.build();
			// getDeclaredMethod looks up a no-argument method named "eai"; if none exists,
			// NoSuchMethodException propagates and creation of this bean fails.
			mapping.registerMapping(restfulMappingInfo, KEY_EAI_CONTROLLER,
					EaiController.class.getDeclaredMethod("eai"));

			// 回調統一網關URI
			paths = new String[] { eaiProperties.getRestfulServiceCallbackPath() };
			// Same override rule as the main path: the provider's callback paths replace the
			// configured callback path.
			if (extraMappingPathProvider != null) {
				paths = extraMappingPathProvider.getExtraEaiCallbackPaths();
			}
			restfulMappingInfo = RequestMappingInfo.paths(paths)
					.methods(RequestMethod.POST)
					.produces("application/json")
					.options(options)
					.build();
			mapping.registerMapping(restfulMappingInfo, KEY_EAI_CONTROLLER,
					EaiController.class.getDeclaredMethod("callback"));

			// 資料同步產出
			paths = new String[] { eaiProperties.getRestfulServiceSyncProdPath() };
			// The provider also supplies the data-sync output paths, replacing the configured one.
			if (extraMappingPathProvider != null) {
				paths = extraMappingPathProvider.getExtraSyncProdPaths();
			}
			restfulMappingInfo = RequestMappingInfo.paths(paths)
					.methods(RequestMethod.POST)
					.produces("application/json")
					.options(options)
					.build();
			mapping.registerMapping(restfulMappingInfo, KEY_EAI_CONTROLLER,
					EaiController.class.getDeclaredMethod("syncProd"));
			return controller;
		}

		/**
		 * matchIfMissing makes the non-blocking controller the default when serverHttpControllerIo
		 * is unset; only the value "bio" selects the other bean.
		 */
		@Bean
		@ConditionalOnProperty(name = "serverHttpControllerIo", havingValue = "nio", matchIfMissing = true)
		public EaiNioController eaiNioController(
				@Qualifier("requestMappingHandlerMapping") RequestMappingHandlerMapping mapping,
				DWEAIProperties eaiProperties) throws Exception {

			EaiNioController controller = new EaiNioController();

			RequestMappingInfo.BuilderConfiguration options = new RequestMappingInfo.BuilderConfiguration();
			options.setTrailingSlashMatch(true);

			// EAI網關URI
			RequestMappingInfo restfulMappingInfo = RequestMappingInfo.paths(eaiProperties.getRestfulServicePath())
					.methods(RequestMethod.POST)
					.produces("application/json")
					.options(options)
					.build();
			mapping.registerMapping(restfulMappingInfo, KEY_EAI_NIO_CONTROLLER,
					EaiNioController.class.getDeclaredMethod("eai"));

			// 回調統一網關URI
			restfulMappingInfo = RequestMappingInfo.paths(eaiProperties.getRestfulServiceCallbackPath())
					.methods(RequestMethod.POST)
					.options(options)
					.build();
			mapping.registerMapping(restfulMappingInfo, KEY_EAI_NIO_CONTROLLER,
					EaiNioController.class.getDeclaredMethod("callback"));

			// 資料同步產出
			restfulMappingInfo = RequestMappingInfo.paths(eaiProperties.getRestfulServiceSyncProdPath())
					.methods(RequestMethod.POST)
					.options(options)
					.build();
			mapping.registerMapping(restfulMappingInfo, KEY_EAI_NIO_CONTROLLER,
					EaiNioController.class.getDeclaredMethod("syncProd"));

			return controller;
		}
	}

	/**
	 * Implemented as a bean to expose extra or alternative route paths; eaiController reads it
	 * through ObjectProvider, so its absence falls back to the properties.
	 */
	public interface EaiExtraMappingPathProvider {

		String[] getExtraEaiPaths();

		String[] getExtraEaiCallbackPaths();

		String[] getExtraSyncProdPaths();
	}
}
