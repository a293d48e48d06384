/*
 * Wraps the IAM, EAI and HTTP client property beans in source-app-aware variants and builds the
 * EAI path provider, active only when DWMultipleAppEnvironmentCondition matches. Each wrapper
 * processor bean calls the base wrapper and then publishes the wrapped instance through a static
 * setter, so code reading those statics sees the wrapped object. The container bean processor
 * receives every wrapper processor bean as a list. The path provider reads the EAI properties and,
 * for the source-app-aware variant, collects three paths per app across the target app and all
 * source apps.
 */
package com.drarenor.app.autoconfigure.merge;

import com.drarenor.app.autoconfigure.DWEAIRestfulUrlRegisterAutoConfiguration.EaiExtraMappingPathProvider;
import com.drarenor.app.autoconfigure.condition.DWMultipleAppEnvironmentCondition;
import com.drarenor.app.autoconfigure.merge.processor.DWSourceAppAwarePropertiesContainerBeanProcessor;
import com.drarenor.app.autoconfigure.merge.processor.DWSourceAppAwarePropertiesWrapperProcessor;
import com.drarenor.app.eai.DWEAIProperties;
import com.drarenor.app.eai.merge.DWSourceAppAwareEAIProperties;
import com.drarenor.app.merge.DWAppMergedInfo;
import com.drarenor.app.merge.DWSourceAppAwareUtils;
import com.drarenor.app.merge.DWSourceAppInfo;
import com.drarenor.app.merge.processor.DWSourceAppLoopProcessor;
import com.drarenor.http.client.DWHttpClientProperties;
import com.drarenor.http.client.merge.DWSourceAppAwareHttpClientProperties;
import com.drarenor.iam.DWIAMProperties;
import com.drarenor.iam.IAMHttpRequester;
import com.drarenor.iam.merge.DWSourceAppAwareIAMProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.springframework.beans.factory.BeanInitializationException;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration
@Conditional(DWMultipleAppEnvironmentCondition.class)
public class DWSourceAppAwarePropertiesProviderAutoConfiguration {

	/**
	 * Receives all wrapper processor beans; when none are available it gets an empty list instead
	 * of failing.
	 */
	@Bean(name = "dw-source-app-aware-properties-bean-processor")
	public DWSourceAppAwarePropertiesContainerBeanProcessor propertiesContainerBeanProcessor(
			ObjectProvider<List<DWSourceAppAwarePropertiesWrapperProcessor>> propertiesWrapperProcessorsProvider) {
		List<DWSourceAppAwarePropertiesWrapperProcessor> propertiesWrapperProcessors = propertiesWrapperProcessorsProvider
				.getIfAvailable(ArrayList::new);
		return new DWSourceAppAwarePropertiesContainerBeanProcessor(propertiesWrapperProcessors);
	}

	/**
	 * Loop processor that yields, for each app, a three-element list in the fixed order service
	 * path, callback path, sync-prod path; eaiControllerExtraMappingPathProvider picks entries by
	 * those positions.
	 */
	private static class DWEAIExtraPathsProcessor extends DWSourceAppLoopProcessor<DWSourceAppInfo, List<String>>
			implements EaiExtraMappingPathProvider {
		private DWEAIProperties dweaiProperties;

		DWEAIExtraPathsProcessor(DWEAIProperties dweaiProperties) {
			this.dweaiProperties = dweaiProperties;
		}

		@Override
		public List<String> unitProcess(String appId, List data) {
			List<String> pathList = new ArrayList<>();
			pathList.add(dweaiProperties.getRestfulServicePath());
			pathList.add(dweaiProperties.getRestfulServiceCallbackPath());
			pathList.add(dweaiProperties.getRestfulServiceSyncProdPath());
			return pathList;
		}

		public void summary(Map<String, List<String>> processHistory) {

		}

		@Override
		public String[] getExtraEaiPaths() {
			return new String[0];
		}

		@Override
		public String[] getExtraEaiCallbackPaths() {
			return new String[0];
		}

		@Override
		public String[] getExtraSyncProdPaths() {
			return new String[0];
		}
	}

	/**
	 * Holds three fixed path arrays built once by eaiControllerExtraMappingPathProvider and
	 * returns the same arrays on every call.
	 */
	public static class DWSourceAppAwareEaiExtraMappingPathProvider implements EaiExtraMappingPathProvider {
		private String[] extraEaiPaths;
		private String[] extraEaiCallbackPaths;
		private String[] extraSyncProdPaths;

		private DWSourceAppAwareEaiExtraMappingPathProvider(String[] extraEaiPaths, String[] extraEaiCallbackPaths,
				String[] extraSyncProdPaths) {
			this.extraEaiPaths = extraEaiPaths;
			this.extraEaiCallbackPaths = extraEaiCallbackPaths;
			this.extraSyncProdPaths = extraSyncProdPaths;
		}

		@Override
		public String[] getExtraEaiPaths() {
			return extraEaiPaths;
		}

		@Override
		public String[] getExtraEaiCallbackPaths() {
			return extraEaiCallbackPaths;
		}

		@Override
		public String[] getExtraSyncProdPaths() {
			return extraSyncProdPaths;
		}
	}
	
	@Bean
	public EaiExtraMappingPathProvider eaiControllerExtraMappingPathProvider(DWEAIProperties dweaiProperties) {
		// Default result: three one-element arrays holding the configured service, callback and
		// sync-prod paths.
		List<String[]> extraPaths = List.of(new String[] { dweaiProperties.getRestfulServicePath() },
				new String[] { dweaiProperties.getRestfulServiceCallbackPath() },
				new String[] { dweaiProperties.getRestfulServiceSyncProdPath() });
		// Per-app paths are gathered only when the EAI properties are the source-app-aware
		// variant; otherwise the configured paths are kept.
		if(dweaiProperties instanceof DWSourceAppAwareEAIProperties) {
			DWAppMergedInfo appMergedInfo = DWSourceAppAwareUtils.getAppMergedInfo();
			List<DWSourceAppInfo> appList = new ArrayList<>(appMergedInfo.getSourceAppList());
			// The target app is inserted at the head so it is processed before the source apps.
			appList.add(0, appMergedInfo.getTargetAppInfo());
			DWEAIExtraPathsProcessor processor = new DWEAIExtraPathsProcessor(dweaiProperties);
			Map<String, List<String>> result = processor.process(appList, appInfo -> appInfo.getAppId());
			// Turns the per-app lists into per-kind arrays: index 0 takes the service path from
			// each app, index 1 the callback path, index 2 the sync-prod path. With two apps the
			// result is three arrays of two paths each.
			extraPaths = IntStream.range(0, 3)
				.mapToObj(i -> result.values().stream()
						.map(list -> list.get(i))
						.toArray(String[]::new))
				.collect(Collectors.toList());
		}
		return new DWSourceAppAwareEaiExtraMappingPathProvider(
				extraPaths.get(0), extraPaths.get(1), extraPaths.get(2));
	}

	@Bean
	public DWSourceAppAwarePropertiesWrapperProcessor iamPropertiesWrapperProcessor() {
		// After the base wrapper builds the IAM wrapper, it is handed to IAMHttpRequester so later
		// requests use it.
		return new DWSourceAppAwarePropertiesWrapperProcessor<DWIAMProperties, DWSourceAppAwareIAMProperties>() {
			@Override
			public DWSourceAppAwareIAMProperties wrapper(DWIAMProperties bean) throws BeanInitializationException {
				DWSourceAppAwareIAMProperties wrapperProperties = super.wrapper(bean);
				IAMHttpRequester.setProperties(wrapperProperties);
				return wrapperProperties;
			}
		};
	}

	@Bean
	public DWSourceAppAwarePropertiesWrapperProcessor eaiPropertiesWrapperProcessor(Environment environment) {
		// The environment is set on the EAI wrapper before it is published through
		// DWEAIProperties.setProperties, so readers of the static see it already configured.
		return new DWSourceAppAwarePropertiesWrapperProcessor<DWEAIProperties, DWSourceAppAwareEAIProperties>() {
			@Override
			public DWSourceAppAwareEAIProperties wrapper(DWEAIProperties bean) throws BeanInitializationException {
				DWSourceAppAwareEAIProperties wrapperProperties = super.wrapper(bean);
				wrapperProperties.setEnvironement(environment);
				DWEAIProperties.setProperties(wrapperProperties);
				return wrapperProperties;
			}
		};
	}

	@Bean
	public DWSourceAppAwarePropertiesWrapperProcessor httpClientPropertiesWrapperProcessor() {
		// Publishes the wrapped HTTP client properties through
		// DWHttpClientProperties.setProperties before returning the bean.
		return new DWSourceAppAwarePropertiesWrapperProcessor<DWHttpClientProperties, DWSourceAppAwareHttpClientProperties>() {
			@Override
			public DWSourceAppAwareHttpClientProperties wrapper(DWHttpClientProperties bean)
					throws BeanInitializationException {
				DWSourceAppAwareHttpClientProperties wrapperProperties = super.wrapper(bean);
				DWHttpClientProperties.setProperties(wrapperProperties);
				return wrapperProperties;
			}
		};
	}
}
