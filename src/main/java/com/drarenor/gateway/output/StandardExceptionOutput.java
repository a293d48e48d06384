/*
 * Turns an exception and a status into the error JSON body and writes it to a servlet response.
 * All three settings are static, so every caller in the JVM shares them, and a setter call changes
 * the output of all later requests. getOutput builds the string; write sets the status and content
 * type, then writes that string.
 */
package com.drarenor.gateway.output;

import com.drarenor.app.module.spring.SpringContextUtils;
import com.google.gson.JsonObject;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Set;

import org.springframework.context.i18n.LocaleContextHolder;

/**
 * The error JSON: {"status":..,"errorCode":..,"errorMessage":..,"debugInfo":..}. errorCode is the
 * exception's simple class name; with i18n on, errorMessage is the message of that code (unless
 * excluded); debugInfo, the stack trace, is left out when debug info is off.
 */
public class StandardExceptionOutput {

	/**
	 * Defaults to true, so stack traces are sent until setOutputDebugInfo(false) is called.
	 */
	private static boolean outputDebugInfo = true;
	private static boolean enableExceptionMessageI18N;
	private static Set<String> excludeErrorCodes = new HashSet<>();

	public static void setOutputDebugInfo(boolean outputDebugInfo) {
		StandardExceptionOutput.outputDebugInfo = outputDebugInfo;
	}

	public static void setEnableExceptionMessageI18N(boolean enableExceptionMessageI18N) {
		StandardExceptionOutput.enableExceptionMessageI18N = enableExceptionMessageI18N;
	}

	public static void setExcludeErrorCodes(Set<String> excludeErrorCodes) {
		StandardExceptionOutput.excludeErrorCodes = excludeErrorCodes;
	}

	public static String getOutput(int status, Throwable e) {
		String errorCode = e.getClass().getSimpleName();
		String errorMessage = e.getMessage();
		if (enableExceptionMessageI18N && !excludeErrorCodes.contains(errorCode)) {
			// getMessage falls back to the exception's own message when the context has no text
			// for the code; e.g. errorCode "IllegalStateException" with no entry keeps
			// e.getMessage().
			errorMessage = SpringContextUtils.getApplicationContext().getMessage(errorCode, null, errorMessage, LocaleContextHolder.getLocale());
		}
		JsonObject output = new JsonObject();
		output.addProperty("status", status);
		output.addProperty("errorCode", errorCode);
		output.addProperty("errorMessage", errorMessage);
		if (outputDebugInfo) {
			StringWriter stackTrace = new StringWriter();
			e.printStackTrace(new PrintWriter(stackTrace));
			output.addProperty("debugInfo", stackTrace.toString());
		}
		return output.toString();
	}

	public static void write(HttpServletResponse response, int status, Throwable e) throws IOException {
		response.setStatus(status);
		// The charset must be set before getWriter, otherwise the writer would not encode in
		// UTF-8.
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write(getOutput(status, e));
	}
}
