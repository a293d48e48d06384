package com.drarenor.app.container;

import com.drarenor.app.module.DWServiceInfo;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * One callable method of a service: a local one (service and method known), or one of a service
 * group served by another program at url.
 */
public class DWHeader {

	private final String moduleName;
	private final String serviceName;
	private final String methodName;
	private final DWServiceInfo serviceInfo;
	private final Method method;
	private final String url;

	public DWHeader(DWServiceInfo serviceInfo, Method method) {
		this(serviceInfo.getModuleName(), serviceInfo.getServiceName(), method.getName(), serviceInfo, method, null);
	}

	public DWHeader(String moduleName, String serviceName, String methodName, String url) {
		this(moduleName, serviceName, methodName, null, null, url);
	}

	private DWHeader(String moduleName, String serviceName, String methodName, DWServiceInfo serviceInfo, Method method, String url) {
		this.moduleName = moduleName;
		this.serviceName = serviceName;
		this.methodName = methodName;
		this.serviceInfo = serviceInfo;
		this.method = method;
		this.url = url;
	}

	public String getModuleName() {
		return moduleName;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getMethodName() {
		return methodName;
	}

	public DWServiceInfo getServiceInfo() {
		return serviceInfo;
	}

	public Method getMethod() {
		return method;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * The method's parameter names (the classes must be compiled with -parameters).
	 */
	public List<String> getParameterNames() {
		return Arrays.stream(method.getParameters()).map(Parameter::getName).collect(Collectors.toList());
	}
}
