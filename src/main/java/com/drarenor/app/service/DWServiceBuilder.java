/*
 * Turns a service description into the object that implements it.
 */
package com.drarenor.app.service;

import com.drarenor.app.module.DWServiceInfo;

public interface DWServiceBuilder {

	Object build(DWServiceInfo serviceInfo);
}
