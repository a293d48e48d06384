package com.drarenor.app.eai;

import org.springframework.http.ResponseEntity;

/**
 * Answers a failed EAI call in the EAI error form. A custom one is named by eaiExceptionHandler.
 */
public interface EAIExceptionHandler {

	ResponseEntity<String> handle(Throwable e);
}
