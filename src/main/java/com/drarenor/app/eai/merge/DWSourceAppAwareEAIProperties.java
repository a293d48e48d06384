/*
 * Wraps a DWEAIProperties so that most settings pass straight through to the wrapped object. The
 * EAI service paths, host version, host id, uid and product are instead resolved on each call from
 * Environment keys that DWSourceAppAwareUtils builds for the current source app. These per-app
 * lookups take effect only after setEnvironement receives a non-null Environment; until then each
 * of those getters falls back to source. The callback and syncProd paths are built from
 * getRestfulServicePath, which joins the base path and the identifier. The attach-app auth
 * settings are wrapped lazily, once, in DWSourceAppAwareEAIAttachAppAuthProperties.
 */
package com.drarenor.app.eai.merge;

import com.drarenor.app.eai.DWEAIAttachAppAuthProperties;
import com.drarenor.app.eai.DWEAIProperties;
import com.drarenor.app.merge.DWSourceAppAwareUtils;

import org.springframework.core.env.Environment;

public class DWSourceAppAwareEAIProperties extends DWEAIProperties{

    /**
     * Every pass-through getter and setter works on this object, so setters here change the
     * wrapped instance itself.
     */
    private DWEAIProperties source;
    /**
     * Created on the first call to getAttachAppAuthProperties and reused after that.
     */
    private DWEAIAttachAppAuthProperties sourceAppAwareWEAIAttachAppAuthProperties = null;
    /**
     * Stays null until setEnvironement is called; while null, every getter returns the source
     * value.
     */
    private Environment environment;

    public DWSourceAppAwareEAIProperties(DWEAIProperties source){
        this.source = source;
    }

    /**
     * Can be called again: the next getter call uses the new Environment, and passing null
     * switches the getters back to source values.
     */
    public void setEnvironement(Environment environment){
        this.environment = environment;
    }

    @Override
    public String getContextPath() {
        return this.source.getContextPath();
    }

    @Override
    public void setContextPath(String contextPath) {
        this.source.setContextPath(contextPath);
    }

    @Override
    public void setRestfulServiceBasePath(String restfulServiceBasePath) {
        // Stored on source; once an Environment is set, getRestfulServiceBasePath no longer reads
        // this value.
        this.source.setRestfulServiceBasePath(restfulServiceBasePath);
    }

    @Override
    public String getRestfulServiceBasePath() {

        //如果环境变量不为空
        //优先拼出<SourceAppId>.eaiRestfulUrl的名称
        if(environment != null){

            // The key depends on the app that is current at call time, so one instance can return
            // different paths for different source apps.
            String configKey = DWSourceAppAwareUtils.getSourceAppConfigKeyByCurrentAppId("eaiRestfulUrl");
            // Environment.getProperty returns null for an absent key, which leads to the /eai
            // default below.
            String basePath = this.environment.getProperty(configKey);

            //忽略未被替换的占位符
            if("@eaiRestfulUrl@".equals(basePath)) {
                basePath = null;
            }

            if(basePath != null) {
                basePath = basePath.trim();
            }

            // An unset, placeholder, empty or whitespace-only value falls back to /eai; for
            // example, "  /api/eai " becomes "/api/eai", and "   " gives "/eai".
            if(basePath == null || basePath.isEmpty()){
                return "/eai";
            }

            return basePath;

        }

        //默认没有给环境变量时
        //使用原有方法
        return this.source.getRestfulServiceBasePath();
    }

    @Override
    public void setRestfulServicePathIdentifier(String id) {
        this.source.setRestfulServicePathIdentifier(id);
    }

    @Override
    public String getRestfulServicePathIdentifier() {
        //如果环境变量不为空
        //优先拼出<SourceAppId>.eaiRestfulCustomId的名称
        if(environment != null) {
            String configKey = DWSourceAppAwareUtils.getSourceAppConfigKeyByCurrentAppId("eaiRestfulCustomId");
            String customId = this.environment.getProperty(configKey);

            //忽略未被替换的占位符
            if ("@eaiRestfulCustomId@".equals(customId)) {
                customId = null;
            }

            if (customId != null) {
                customId = customId.trim();
            }

            // Unlike the base path there is no default: an unset or placeholder value returns
            // null, and a whitespace-only value returns an empty string, and getRestfulServicePath
            // treats both as having no identifier.
            return customId;
        }

        //默认没有给环境变量时
        //使用原有方法
        return this.source.getRestfulServicePathIdentifier();
    }

    @Override
    public String getRestfulServicePath() {

        //默认没有给环境变量时
        if(this.environment == null){

            //直接使用原方法
            return this.source.getRestfulServicePath();
        }

        //如果给id则
        //基础路径拼上id
        String identifier = this.getRestfulServicePathIdentifier();
        // Example: base /eai and identifier abc give /eai/abc, while a null or empty identifier
        // gives just /eai.
        if(identifier != null && !identifier.isEmpty()) {

            return String.join("/", this.getRestfulServiceBasePath(), identifier);
        }

        //如果没给id直接使用基础路径
        return this.getRestfulServiceBasePath();
    }

    @Override
    public String getRestfulServiceCallbackPath() {

        //默认没有给环境变量时
        if(this.environment == null){

            //直接使用原方法
            return this.source.getRestfulServiceCallbackPath();
        }

        // Derived from the environment-based path, for example /eai/abc/callback, so any callback
        // path configured on source is not consulted.
        return getRestfulServicePath() + "/callback";
    }

    @Override
    public String getRestfulServiceSyncProdPath() {
        //默认没有给环境变量时
        if(this.environment == null){

            //直接使用原方法
            return this.source.getRestfulServiceSyncProdPath();
        }

        // Derived the same way as the callback path: /eai/abc/syncProd, or /eai/syncProd when
        // there is no identifier.
        return getRestfulServicePath() + "/syncProd";
    }

    @Override
    public void setHostVer(String hostVer) {
        this.source.setHostVer(hostVer);
    }

    @Override
    public String getHostVer() {
        //如果环境变量不为空
        //优先拼出<SourceAppId>.eaiHostVer的名称
        if(environment != null) {

            String configKey = DWSourceAppAwareUtils.getSourceAppConfigKeyByCurrentAppId("eaiHostVer");
            // With an Environment present, a missing key yields 1.0.0 rather than source's
            // version, and values passed to setHostVer are not read.
            return this.environment.getProperty(configKey, "1.0.0");
        }

        return this.source.getHostVer();
    }

    @Override
    public String getHostRetryTimes() {
        return this.source.getHostRetryTimes();
    }

    @Override
    public void setHostRetryTimes(String hostRetryTimes) {
        this.source.setHostRetryTimes(hostRetryTimes);
    }

    @Override
    public String getHostRetryInterval() {
        return this.source.getHostRetryInterval();
    }

    @Override
    public void setHostRetryInterval(String hostRetryInterval) {
        this.source.setHostRetryInterval(hostRetryInterval);
    }

    @Override
    public String getHostConcurrence() {
        return this.source.getHostConcurrence();
    }

    @Override
    public void setHostConcurrence(String hostConcurrence) {
        this.source.setHostConcurrence(hostConcurrence);
    }

    @Override
    public void setHostId(String hostId) {
        this.source.setHostId(hostId);
    }

    @Override
    public void setHostUid(String hostUid) {
        this.source.setHostUid(hostUid);
    }

    @Override
    public void setHostProd(String hostProd) {
        this.source.setHostProd(hostProd);
    }

    @Override
    public String getHostIp() {
        return this.source.getHostIp();
    }

    @Override
    public void setHostIp(String hostIp) {
        this.source.setHostIp(hostIp);
    }

    @Override
    public String getServerUrl() {
        return this.source.getServerUrl();
    }

    @Override
    public void setServerUrl(String serverUrl) {
        this.source.setServerUrl(serverUrl);
    }

    @Override
    public String getServerRegisterServicePath() {
        return this.source.getServerRegisterServicePath();
    }

    @Override
    public void setServerRegisterServicePath(String serverRegisterServicePath) {
        this.source.setServerRegisterServicePath(serverRegisterServicePath);
    }

    @Override
    public boolean isStandardHostProduct() {
        return this.source.isStandardHostProduct();
    }

    @Override
    public void setStandardHostProduct(boolean standardHostProduct) {
        this.source.setStandardHostProduct(standardHostProduct);
    }

    @Override
    public DWEAIAttachAppAuthProperties getAttachAppAuthProperties(){

        //如果是第一次使用时，初始化封装类的源
        if(this.sourceAppAwareWEAIAttachAppAuthProperties == null){
            // Wraps the object source returns on this first call; if source later returns a
            // different object, the cached wrapper still points at the original.
            this.sourceAppAwareWEAIAttachAppAuthProperties =
                    new DWSourceAppAwareEAIAttachAppAuthProperties(this.source.getAttachAppAuthProperties());
        }

        return this.sourceAppAwareWEAIAttachAppAuthProperties;
    }

    @Override
    public void setRedisKeyExpireTime(long redisKeyExpireTime) {
        this.source.setRedisKeyExpireTime(redisKeyExpireTime);
    }

    @Override
    public long getRedisKeyExpireTime() {
        return this.source.getRedisKeyExpireTime();
    }

    @Override
    public void setFasyncTaskExecutorServiceThreads(int fasyncTaskExecutorServiceThreads) {
        this.source.setFasyncTaskExecutorServiceThreads(fasyncTaskExecutorServiceThreads);
    }

    @Override
    public int getFasyncTaskExecutorServiceThreads() {
        return this.source.getFasyncTaskExecutorServiceThreads();
    }

    @Override
    public void setFasyncTaskExecutorServiceThreadNamePrefix(String fasyncTaskExecutorServiceThreadNamePrefix) {
        this.source.setFasyncTaskExecutorServiceThreadNamePrefix(fasyncTaskExecutorServiceThreadNamePrefix);
    }

    @Override
    public String getFasyncTaskExecutorServiceThreadNamePrefix() {
        return this.source.getFasyncTaskExecutorServiceThreadNamePrefix();
    }

    @Override
    public void setFasyncTaskPoolEnable(boolean fasyncTaskPoolEnable) {
        this.source.setFasyncTaskPoolEnable(fasyncTaskPoolEnable);
    }

    @Override
    public boolean getFasyncTaskPoolEnable() {
        return this.source.getFasyncTaskPoolEnable();
    }

    @Override
    public String getHostId() {
        //如果环境变量不为空
        //优先拼出<SourceAppId>.eaiHostId的名称
        if(environment != null) {

            String configKey = DWSourceAppAwareUtils.getSourceAppConfigKeyByCurrentAppId("eaiHostId");
            // When the per-app key is unset this falls back to the current app id, not to source's
            // host id.
            return this.environment.getProperty(configKey, DWSourceAppAwareUtils.getCurrentAppId());
        }

        return this.source.getHostId();
    }

    @Override
    public String getHostUid() {
        //如果环境变量不为空
        //优先拼出<SourceAppId>.eaiHostUid的名称
        if(environment != null) {

            String configKey = DWSourceAppAwareUtils.getSourceAppConfigKeyByCurrentAppId("eaiHostUid");
            return this.environment.getProperty(configKey, DWSourceAppAwareUtils.getCurrentAppId());
        }

        return this.source.getHostUid();
    }

    @Override
    public String getHostProd() {
        //如果环境变量不为空
        //优先拼出<SourceAppId>.eaiHostProd的名称
        if(environment != null) {

            String configKey = DWSourceAppAwareUtils.getSourceAppConfigKeyByCurrentAppId("eaiHostProd");
            // Uses the same current-app-id default as host id and uid, so with none of the three
            // keys set, all three getters return the same value.
            return this.environment.getProperty(configKey, DWSourceAppAwareUtils.getCurrentAppId());
        }

        return this.source.getHostProd();
    }
}
