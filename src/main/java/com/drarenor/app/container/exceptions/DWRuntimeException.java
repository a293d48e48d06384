/*
 * Unchecked exception for container failures, with a message and an optional cause.
 */
package com.drarenor.app.container.exceptions;

public class DWRuntimeException extends RuntimeException {

	public DWRuntimeException(String message) {
		super(message);
	}

	public DWRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
