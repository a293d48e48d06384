/*
 * Handles each service that is found, e.g. by registering its methods.
 */
package com.drarenor.app.service;

import com.drarenor.app.module.DWServiceInfo;

public interface DWServiceDefinitionParser {

	void parse(DWServiceInfo serviceInfo);
}
