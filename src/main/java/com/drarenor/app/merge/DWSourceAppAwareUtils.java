package com.drarenor.app.merge;

import com.drarenor.app.container.DWHeader;
import com.drarenor.app.module.DWModuleClassLoader;
import com.drarenor.app.service.DWServiceContext;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.core.env.Environment;

/**
 * Merged apps of a multiple-app environment, read from the properties: appId and iamApToken give the
 * target app, dap.source-apps lists the source app ids, and per app "&lt;appId&gt;.modules" lists its
 * module names and "&lt;appId&gt;.iamApToken" its token. A module not listed belongs to the target app.
 */
public class DWSourceAppAwareUtils {

	private static final ThreadLocal<String> CURRENT_APP_ID = new ThreadLocal<>();

	private static DWAppMergedInfo appMergedInfo;

	/**
	 * Reads the merged apps from the environment once; later calls answer what was read.
	 */
	public static void setEnvironment(Environment environment) {
		List<DWSourceAppInfo> sourceAppList = split(environment.getProperty("dap.source-apps", "")).stream()
				.map(appId -> getAppInfo(environment, appId, null)).collect(Collectors.toList());
		appMergedInfo = new DWAppMergedInfo(getAppInfo(environment, environment.getProperty("appId"), environment.getProperty("iamApToken")),
				sourceAppList);
	}

	public static DWAppMergedInfo getAppMergedInfo() {
		return appMergedInfo;
	}

	private static DWSourceAppInfo getAppInfo(Environment environment, String appId, String defaultToken) {
		return new DWSourceAppInfo(appId, environment.getProperty(appId + ".iamApToken", defaultToken),
				split(environment.getProperty(appId + ".modules", "")));
	}

	private static List<String> split(String value) {
		return Arrays.stream(value.split(",")).map(String::trim).filter(s -> !s.isEmpty())
				.collect(Collectors.toList());
	}

	/**
	 * The id of the app the module belongs to; the target app for unlisted modules.
	 */
	public static String getSourceAppId(String moduleName) {
		DWAppMergedInfo mergedInfo = getAppMergedInfo();
		return mergedInfo.getSourceAppList().stream().filter(app -> app.getModuleNames().contains(moduleName))
				.map(DWSourceAppInfo::getAppId).findFirst().orElse(mergedInfo.getTargetAppInfo().getAppId());
	}

	/**
	 * The app set on this thread, otherwise the app of the module running here or of the service the
	 * running call located.
	 */
	public static String getCurrentAppId() {
		String appId = CURRENT_APP_ID.get();
		if (appId != null) {
			return appId;
		}
		String moduleName = DWModuleClassLoader.getCurrentModuleName();
		DWHeader header = DWServiceContext.getContext().getHeader();
		return getSourceAppId(moduleName == null && header != null ? header.getModuleName() : moduleName);
	}

	/**
	 * Sets the current app of this thread; null clears it.
	 */
	public static void setCurrentAppId(String appId) {
		if (appId == null) {
			CURRENT_APP_ID.remove();
		} else {
			CURRENT_APP_ID.set(appId);
		}
	}

	public static String getCurrentAppToken() {
		String appId = getCurrentAppId();
		DWAppMergedInfo mergedInfo = getAppMergedInfo();
		return Stream.concat(Stream.of(mergedInfo.getTargetAppInfo()), mergedInfo.getSourceAppList().stream()).filter(app -> app.getAppId().equals(appId)).findFirst()
				.map(DWSourceAppInfo::getAppToken).orElse(null);
	}

	/**
	 * "&lt;current appId&gt;.&lt;key&gt;", e.g. "appB.eaiRestfulUrl".
	 */
	public static String getSourceAppConfigKeyByCurrentAppId(String key) {
		return getCurrentAppId() + "." + key;
	}
}
