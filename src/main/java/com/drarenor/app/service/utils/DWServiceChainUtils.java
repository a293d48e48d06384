package com.drarenor.app.service.utils;

import com.drarenor.app.service.DWServiceContext;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps this service's identity in the service chain and moves the chain between the current
 * DWServiceContext and the requests and messages that arrive or leave.
 * The chain is the identities of the services a call passed, joined by "->".
 */
public class DWServiceChainUtils {

	public static final String SERVICE_CHAIN_HEADER = "digi-service-chain";

	public static final String SEPARATOR = "->";

	private static final Log log = LogFactory.getLog(DWServiceChainUtils.class);

	private static String identity = "";

	private static String printerType = "";

	public static String getIdentity() {
		return identity;
	}

	public static void setIdentity(String identity) {
		DWServiceChainUtils.identity = identity;
	}

	public static String getPrinterType() {
		return printerType;
	}

	/**
	 * How a received chain is printed: "console" to standard out, "log" to the log at info level,
	 * anything else to the log at debug level.
	 */
	public static void setPrinterType(String printerType) {
		DWServiceChainUtils.printerType = printerType;
	}

	/**
	 * The headers of the current request held by the DWServiceContext of this thread.
	 */
	public static Map<String, Object> getContextHeaders() {
		return DWServiceContext.getContext().getRequestHeader();
	}

	/**
	 * The chain received with the current request or message; null when none came.
	 */
	public static String getReceivedChain() {
		Object chain = getContextHeaders().get(SERVICE_CHAIN_HEADER);
		return chain == null ? null : chain.toString();
	}

	/**
	 * The chain to send with an outgoing call: the received chain followed by this service.
	 */
	public static String getNextChain() {
		String received = getReceivedChain();
		return received == null || received.isEmpty() ? identity : received + SEPARATOR + identity;
	}

	/**
	 * Puts a chain that came with a request or message into the current context and prints it;
	 * without one, the context holds no chain, so this service starts a new one.
	 */
	public static void receive(String chain) {
		if(chain == null) {
			getContextHeaders().remove(SERVICE_CHAIN_HEADER);
			return;
		}
		getContextHeaders().put(SERVICE_CHAIN_HEADER, chain);
		String line = "[" + identity + "] received service chain: " + chain;
		if("console".equalsIgnoreCase(printerType)) {
			System.out.println(line);
		}else if("log".equalsIgnoreCase(printerType)) {
			log.info(line);
		}else if(log.isDebugEnabled()) {
			log.debug(line);
		}
	}
}
