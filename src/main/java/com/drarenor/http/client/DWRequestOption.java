package com.drarenor.http.client;

/**
 * Per-request options of DWHttpClient.
 */
public class DWRequestOption {

	/**
	 * When true, an answer with an error status (>= 400) is thrown as HttpResponseException;
	 * when false the caller gets the response and checks the status itself.
	 */
	private final boolean throwOnErrorStatus;

	public DWRequestOption(boolean throwOnErrorStatus) {
		this.throwOnErrorStatus = throwOnErrorStatus;
	}

	public boolean isThrowOnErrorStatus() {
		return throwOnErrorStatus;
	}
}
