/*
 * Wraps a DWEAIAttachAppAuthProperties so that each overridden accessor except getAppToken reads
 * or writes the wrapped object. getAppToken is instead resolved on every call from
 * DWSourceAppAwareUtils for the current source app. The overrides never touch the wrapper's
 * inherited fields, so their state lives in source.
 */
package com.drarenor.app.eai.merge;

import com.drarenor.app.eai.DWEAIAttachAppAuthProperties;
import com.drarenor.app.merge.DWSourceAppAwareUtils;

import java.util.Set;

/**
 *
 * 子类化DWEAIAttachAppAuthProperties<br/>
 * 配置委托给源对象，appToken按当前源app取得<br/>
 *
 */
public class DWSourceAppAwareEAIAttachAppAuthProperties extends DWEAIAttachAppAuthProperties {
    /**
     * Shared with the caller, so setters here change the original object and every other holder of
     * it sees the change; a null source makes each accessor throw NullPointerException.
     */
    private DWEAIAttachAppAuthProperties source;

    public DWSourceAppAwareEAIAttachAppAuthProperties(DWEAIAttachAppAuthProperties source){
        this.source = source;
    }

    @Override
    public boolean isEnabled() {
        return this.source.isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.source.setEnabled(enabled);
    }

    @Override
    public boolean isExcludeCallback() {
        return this.source.isExcludeCallback();
    }

    @Override
    public void setExcludeCallback(boolean excludeCallback) {
        this.source.setExcludeCallback(excludeCallback);
    }

    @Override
    public Set<String> getExcludeProdSet() {
        return this.source.getExcludeProdSet();
    }

    @Override
    public void setExcludeProdSet(Set<String> excludeProdSet) {
        this.source.setExcludeProdSet(excludeProdSet);
    }

    @Override
    public String getAppSecret() {
        return this.source.getAppSecret();
    }

    @Override
    public void setAppSecret(String appSecret) {
        this.source.setAppSecret(appSecret);
    }

    /**
     * Neither source's token nor any value passed to setAppToken is consulted, so a token set
     * through this wrapper is stored on source but never read back here.
     */
    public String getAppToken() {
        return DWSourceAppAwareUtils.getCurrentAppToken();
    }

    @Override
    public void setAppToken(String appToken) {
        this.source.setAppToken(appToken);
    }

    @Override
    public boolean isExclude(String appId){
        return this.source.isExclude(appId);
    }
}
