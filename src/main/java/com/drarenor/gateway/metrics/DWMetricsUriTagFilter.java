package com.drarenor.gateway.metrics;

import com.drarenor.app.service.DWServiceContext;

import io.micrometer.core.instrument.Meter;
import io.micrometer.core.instrument.Tag;
import io.micrometer.core.instrument.Tags;
import io.micrometer.core.instrument.config.MeterFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * 將 Metrics uri 的 Tag 替換為 DWServiceContext 中的真實 URI。
 */
public class DWMetricsUriTagFilter implements MeterFilter {
	
	public static final String METRICS_URI_ATTRIBUTE = "dw.metrics.uri";
	
	@Override
	public Meter.Id map(Meter.Id id) {
		// 只處理 HTTP server requests 的 Metrics
		if (!id.getName().equals("http.server.requests")) {
			return id;
		}
		
		// 從 DWServiceContext 獲取真實 URI，取不到則保持原始 Metrics
		String realUri = null;
		try {
			realUri = DWServiceContext.getContext().getRequestURI();
		} catch (Exception e) {
			// 忽略獲取失敗
		}
		
		if (realUri == null || realUri.isEmpty()) {
			return id;
		}
		
		// 替換 uri tag
		List<Tag> tags = new ArrayList<>();
		boolean uriTagFound = false;
		
		for (Tag tag : id.getTags()) {
			if ("uri".equals(tag.getKey())) {
				// 替換 uri tag 為真實 URI
				tags.add(Tag.of("uri", realUri));
				uriTagFound = true;
			} else {
				tags.add(tag);
			}
		}
		
		// 如果原始 Metrics 中沒有 uri tag，添加它
		if (!uriTagFound) {
			tags.add(Tag.of("uri", realUri));
		}
		
		return new Meter.Id(
			id.getName(),
			Tags.of(tags),
			id.getBaseUnit(),
			id.getDescription(),
			id.getType()
		);
	}
}
