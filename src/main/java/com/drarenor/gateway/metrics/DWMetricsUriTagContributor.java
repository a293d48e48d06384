package com.drarenor.gateway.metrics;

import com.drarenor.app.service.DWServiceContext;

import io.micrometer.common.KeyValues;

import jakarta.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.server.observation.DefaultServerRequestObservationConvention;
import org.springframework.http.server.observation.ServerRequestObservationContext;
import org.springframework.stereotype.Component;

/**
 * 自定义 HTTP Metrics 的 uri 标签值
 *
 * <p>从 {@link com.drarenor.app.service.DWServiceContext} 获取 RequestURI，
 * 若有效则用其替换默认的 uri 标签值，否则保留父类的默认标签。</p>
 *
 * <p>此组件继承 {@link DefaultServerRequestObservationConvention}，在观测上下文中注入自定义 URI 标签值</p>
 *
 * <p><strong>Bean 注册</strong></p>
 * <ul>
 *   <li>通过 @Component 注解注册为 Bean</li>
 * </ul>
 *
 * @see DefaultServerRequestObservationConvention
 * @see com.drarenor.app.service.DWServiceContext#getRequestURI()
 */
@Component
public class DWMetricsUriTagContributor extends DefaultServerRequestObservationConvention {

    private static final Logger logger = LoggerFactory.getLogger(DWMetricsUriTagContributor.class);

    /**
     * 重写获取低基数标签键值对的方法
     *
     * <p><strong>执行流程</strong></p>
     * <ol>
     *   <li>调用父类方法获取默认标签</li>
     *   <li>从 request 获取原始 URI（日志用）</li>
     *   <li>从 DWServiceContext 获取 RequestURI</li>
     *   <li>如果 RequestURI 有效，替换默认的 uri 标签值</li>
     *   <li>如果 RequestURI 无效（null/empty 或获取时异常），保留父类默认标签，并记录调试日志</li>
     * </ol>
     *
     * <p><strong>日志输出</strong></p>
     * <ul>
     *   <li>成功路径：DEBUG 级别记录原始 URI 与 RequestURI 的值</li>
     *   <li>失败路径：DEBUG 级别记录 request URI 和 DWServiceContext 的状态（便于排查问题）</li>
     * </ul>
     *
     * @param context 服务器请求观察上下文
     * @return 标签键值对，RequestURI 有效时包含自定义 uri 标签
     */
    @Override
    public KeyValues getLowCardinalityKeyValues(ServerRequestObservationContext context) {

        // 【1. 获取父类方法提供的 KeyValues】
        KeyValues keyValues = super.getLowCardinalityKeyValues(context);
        // A null carrier is tolerated. The original URI then reads "unknown" and is used only in
        // the log.
        HttpServletRequest request = context.getCarrier();

        // 【2. 从 request 获取原始 URI（用于对比和日志）】
        String originalUri = (request != null) ? request.getRequestURI() : "unknown";

        // 【3. 尝试从 DWServiceContext 获取自定义 RequestURI】
        String requestURI = null;
        // Any exception from the context lookup is kept here instead of thrown, including a
        // NullPointerException when getContext() returns null. A failed lookup therefore never
        // breaks metric recording and falls back to the default tags.
        Exception contextException = null;
        try {
            requestURI = DWServiceContext.getContext().getRequestURI();
        } catch (Exception e) {
            contextException = e;
        }

        // 【4. 判断是否成功获取 RequestURI】
        if (requestURI != null && !requestURI.isEmpty()) {

            // 【成功路径】RequestURI 有效，使用自定义的值
            String infoMsg = "[DWMetricsUriTagContributor] ✅ Using custom URI tag";
            String detailMsg1 = "  - Original URI: " + originalUri;
            String detailMsg2 = "  - Custom URI:   " + requestURI;

            // The custom value reuses the key "uri" that the parent already set. KeyValues.and
            // lets the later value for a key win, so the default uri tag is replaced, not
            // duplicated.
            logger.debug("{}\n{}\n{}", infoMsg, detailMsg1, detailMsg2);

            // 注入自定义的 uri 标签值
            return keyValues.and("uri", requestURI);

        } else {

            // 【失败路径】RequestURI 无效，需要诊断原因
            String warnMsg = "[DWMetricsUriTagContributor] ⚠️  No custom URI found, using default";
            String detailMsg1 = "  - Original URI: " + originalUri;
            String detailMsg2;

            // 根据原因提供更详细的诊断信息
            if (contextException != null) {
                // getMessage() may return null, which is then printed as the text "null".
                detailMsg2 = "  - DWServiceContext exception: " +
                    contextException.getClass().getName() + " - " +
                    contextException.getMessage();
            } else {
                // Reached only without an exception, so requestURI is either null or empty here.
                detailMsg2 = "  - DWServiceContext returned: " +
                    (requestURI == null ? "null" : "empty string");
            }

            logger.debug("{}\n{}\n{}", warnMsg, detailMsg1, detailMsg2);

            // 返回父类的默认值
            return keyValues;
        }
    }
}
