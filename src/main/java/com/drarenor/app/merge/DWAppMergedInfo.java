package com.drarenor.app.merge;

import java.util.List;

/**
 * The apps merged into this program: the target app and the source apps.
 */
public class DWAppMergedInfo {

	private final DWSourceAppInfo targetAppInfo;
	private final List<DWSourceAppInfo> sourceAppList;

	public DWAppMergedInfo(DWSourceAppInfo targetAppInfo, List<DWSourceAppInfo> sourceAppList) {
		this.targetAppInfo = targetAppInfo;
		this.sourceAppList = sourceAppList;
	}

	public DWSourceAppInfo getTargetAppInfo() {
		return targetAppInfo;
	}

	public List<DWSourceAppInfo> getSourceAppList() {
		return sourceAppList;
	}
}
