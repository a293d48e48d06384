package com.drarenor.gateway.service.eai;

import com.drarenor.http.client.DWHttpClient;
import com.drarenor.http.client.DWRequestOption;

import java.io.IOException;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * Talks to the EAI server at eaiUrl: sends the results of asynchronous (fasync) EAI calls back.
 */
public class EaiService {

	private static String eaiUrl;

	public static String getEaiUrl() {
		return eaiUrl;
	}

	public static void setEaiUrl(String eaiUrl) {
		EaiService.eaiUrl = eaiUrl;
	}

	/**
	 * Posts a fasync result (an EAI result form as JSON) with the digi- headers of its request
	 * and digi-action: callback. An error answer is thrown.
	 */
	public static void callback(DWHttpClient httpClient, Map<String, String> requestHeaders, String result) throws IOException {
		HttpPost post = new HttpPost(eaiUrl);
		requestHeaders.forEach((name, value) -> {
			if (name.toLowerCase().startsWith("digi-"))
				post.setHeader(name, value);
		});
		post.setHeader("digi-action", "callback");
		post.setEntity(new StringEntity(result, ContentType.APPLICATION_JSON));
		EntityUtils.consume(httpClient.execute(post, new DWRequestOption(true)).getEntity());
	}
}
