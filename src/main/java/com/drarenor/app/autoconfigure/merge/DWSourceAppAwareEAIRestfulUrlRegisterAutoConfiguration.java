/*
 * Registers this application's EAI services with a remote registry when several apps share one
 * environment. All headers from the repository are grouped by a source app id derived from each
 * header's module name. The processor subclass then posts one registration request per app and
 * returns a status string. The per-app results are joined into one string that becomes the
 * DWEAIAutoRegistration bean. The configuration is placed before the plain
 * DWEAIRestfulUrlRegisterAutoConfiguration.
 */
package com.drarenor.app.autoconfigure.merge;

import com.drarenor.app.autoconfigure.DWEAIRestfulUrlRegisterAutoConfiguration;
import com.drarenor.app.autoconfigure.condition.DWEAIAutoRegistrationCondition;
import com.drarenor.app.autoconfigure.condition.DWMultipleAppEnvironmentCondition;
import com.drarenor.app.autoconfigure.condition.DWNotRunningFromIDECondition;
import com.drarenor.app.container.DWHeader;
import com.drarenor.app.eai.DWEAIProperties;
import com.drarenor.app.merge.DWSourceAppAwareUtils;
import com.drarenor.app.merge.processor.DWSourceAppLoopProcessor;
import com.drarenor.app.merge.processor.DWSourceAppProcessContext;
import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.app.service.eai.DWEAIHeaderRepository;
import com.drarenor.gateway.controller.EaiInfoUtils;
import com.drarenor.http.client.DWHttpClient;
import com.drarenor.http.client.DWRequestOption;
import com.drarenor.http.client.entity.DWJsonEntity;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;

/**
 * 依赖EAI配置 自动注册服务
 */
@Configuration
@Conditional(DWMultipleAppEnvironmentCondition.class)
@AutoConfigureBefore(DWEAIRestfulUrlRegisterAutoConfiguration.class)
public class DWSourceAppAwareEAIRestfulUrlRegisterAutoConfiguration {

    private static Log log = LogFactory.getLog(DWSourceAppAwareEAIRestfulUrlRegisterAutoConfiguration.class);

    @Autowired
    private DWEAIHeaderRepository eaiHeaderRepository;

    @Autowired
    private DWHttpClient httpClient;

    private DWEAIServiceAutoRegisterLoopProcessor autoRegisterLoopProcessor = new DWEAIServiceAutoRegisterLoopProcessor();

    /**
     * Created only when both conditions match and after the "dw-json-config" bean. The result is a
     * String holding one "appId - result" line per app, for example "a - done!, " then a line
     * separator, then "b - exception! message=...".
     */
    @DependsOn("dw-json-config")
    @Bean(name = "DWEAIAutoRegistration")
    @Conditional({DWEAIAutoRegistrationCondition.class, DWNotRunningFromIDECondition.class})
    public Object autoRegister(DWEAIProperties properties) throws Exception {
        log.info("Source APP aware - EAI Services start auto-registering...");
        DWEAIServiceAutoRegisterLoopProcessor processor = new DWEAIServiceAutoRegisterLoopProcessor();
        Map<String, String> result = processor.process(eaiHeaderRepository.getAllHeader(),
                header -> DWSourceAppAwareUtils.getSourceAppId(header.getModuleName())
        );
        return result.entrySet().stream()
                .map(entry -> entry.getKey() + " - " + entry.getValue())
                .collect(Collectors.joining(", " + System.lineSeparator()));
    }

    /**
     * 服务自动注册处理类
     */
    public class DWEAIServiceAutoRegisterLoopProcessor extends DWSourceAppLoopProcessor<DWHeader, String> {

        /**
         * Logs the app id held in the context, so each app's registration attempt can be told
         * apart in the logs.
         */
        protected void beforeUnitProcess(DWSourceAppProcessContext<DWHeader, String> context) {
            log.info(String.format("APP(id = %s) eai service auto-registering...", context.getAppId()));
        }

        @Override
        public String unitProcess(String appId, List<DWHeader> data) {
            String responseBody = "";
            try {

                DWEAIProperties properties = DWEAIProperties.getProperties();

                // Each header is cast to DWEAIHeader. A header of another type causes
                // ClassCastException, which the catch below turns into an exception result.
                Map<String, Object> result = EaiInfoUtils.getSrvRegInfo(() -> data.stream().map(h -> ((DWEAIHeader) h).getEAIServiceId()).collect(Collectors.toList()), properties);
                //把map转成json
                HttpPost post = new HttpPost(EaiInfoUtils.getEAIRegSrvURL());
                post.setEntity(new DWJsonEntity(result));
                EntityUtils.toString(post.getEntity(), StandardCharsets.UTF_8);
                // The "digi-action: reg" header is sent along with the JSON body of service IDs
                // and properties.
                post.addHeader("digi-action", "reg");
                HttpResponse response = httpClient.execute(post, new DWRequestOption(false));

                int statusCode = response.getStatusLine().getStatusCode();
                // Only exactly 200 counts as success. A 201 or 204 is treated as an error, and its
                // body is logged and returned.
                if (statusCode != HttpStatus.SC_OK) {
                    responseBody = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
                    log.error("Something wrong in the process of eai services auto-registration...");
                    log.error(responseBody);
                } else {
                    responseBody = "done!";
                    log.info(String.format("Source APP aware - APP(id = %s) EAI Services have registered automatically.", appId));
                }

            } catch (Exception e) {
                responseBody = "exception! message=" + e.getMessage();
                log.error(String.format("Source APP aware - APP(id = %s) EAI Services auto register failed!", appId), e);
            }
            return responseBody;
        }

        public void summary(Map processHistory) {

        }

    }
}
