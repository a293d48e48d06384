package com.drarenor.app.autoconfigure.merge;

import org.springframework.context.annotation.Configuration;

/**
 * Declares an empty Spring configuration class that defines no beans or settings.
 */
@Configuration
public class DWSourceAppAwareEAIServiceAutoConfiguration {

}
