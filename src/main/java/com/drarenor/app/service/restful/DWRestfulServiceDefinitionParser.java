/*
 * Turns the annotated methods of a service interface into routes in the shared
 * DWRestfulHeaderRepository. It registers one entry for each path and HTTP method, and all of them
 * point to a single DWHeader built for that method.
 */
package com.drarenor.app.service.restful;

import com.drarenor.app.container.DWHeader;
import com.drarenor.app.module.DWServiceInfo;
import com.drarenor.app.service.DWServiceDefinitionParser;

import java.lang.reflect.Method;

import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Registers each service interface method carrying @RequestMapping (or @GetMapping, @PostMapping,
 * ...) as the route /{module}{path} of /restful/standard, for each of its paths and HTTP methods.
 */
public class DWRestfulServiceDefinitionParser implements DWServiceDefinitionParser {

	private final DWRestfulHeaderRepository headerRepository;

	public DWRestfulServiceDefinitionParser(DWRestfulHeaderRepository headerRepository) {
		this.headerRepository = headerRepository;
	}

	@Override
	public void parse(DWServiceInfo serviceInfo) {
		// getMethods also returns public methods inherited from super-interfaces.
		for (Method method : serviceInfo.getServiceInterface().getMethods()) {
			// The merged lookup also finds composed annotations such as @GetMapping, whose
			// attributes, including the value alias of path, are mapped onto RequestMapping.
			RequestMapping mapping = AnnotatedElementUtils.findMergedAnnotation(method, RequestMapping.class);
			if (mapping == null) {
				continue;
			}
			DWHeader header = new DWHeader(serviceInfo, method);
			// A mapping without a path registers nothing, because this loop does not run.
			for (String path : mapping.path()) {
				// Example: in module "order", the path "list" and the path "/list" both give
				// "/order/list".
				String route = "/" + serviceInfo.getModuleName() + (path.startsWith("/") ? path : "/" + path);
				// A mapping without HTTP methods is stored once under the any-method key;
				// otherwise the loop below adds one entry for each method.
				if (mapping.method().length == 0) {
					headerRepository.addHeader(null, route, header);
				}
				for (RequestMethod httpMethod : mapping.method()) {
					headerRepository.addHeader(httpMethod.name(), route, header);
				}
			}
		}
	}
}
