package com.drarenor.app.autoconfigure.condition;

import org.springframework.core.env.Environment;

/**
 * database enable
 */
public class DWDbEnableCondition {

    /**
     * True when neither spring.datasource.url nor spring.datasource.druid.url has a value.
     */
    public static boolean isDbUrlEmpty(Environment environment) {
        String url = environment.getProperty("spring.datasource.url", environment.getProperty("spring.datasource.druid.url", ""));
        return url.trim().isEmpty();
    }

}
