/*
 * Registers Seata distributed-transaction beans: a failure handler, a property holder, and a
 * global transaction scanner built from both. Each bean is created only when the context holds no
 * bean of that type, so beans the application defines take precedence.
 */
package com.drarenor.app.autoconfigure;

import com.drarenor.app.sql.transaction.seata.DWSeataPropertyConfiguration;

import io.seata.spring.annotation.GlobalTransactionScanner;
import io.seata.tm.api.DefaultFailureHandlerImpl;
import io.seata.tm.api.FailureHandler;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;

/**
 * The whole class applies only when seata.enabled equals "true"; if the property is absent, none
 * of these beans are registered.
 */
@ConditionalOnProperty(prefix = "seata.", name = "enabled", havingValue = "true", matchIfMissing = false)
public class DWDtxAutoConfiguration {
	private static final Log LOGGER = LogFactory.getLog(DWDtxAutoConfiguration.class);

	private static final String BEAN_DW_SEATAPROPERTY_CONFIGURATION = "dw-seata-property-configuration";
	private static final String BEAN_DW_GLOBALTRANSACTIONSCANNER = "dw-seata-globalTransactionScanner";

	@Bean("failureHandler")
	@ConditionalOnMissingBean(FailureHandler.class)
	public FailureHandler failureHandler() {
		return new DefaultFailureHandlerImpl();
	}

	@Bean(BEAN_DW_SEATAPROPERTY_CONFIGURATION)
	@ConditionalOnMissingBean(DWSeataPropertyConfiguration.class)
	public DWSeataPropertyConfiguration dwSeataPropertyConfiguration() {
		if (LOGGER.isInfoEnabled()) LOGGER.info("Seata: Automatically configure properties");
		return new DWSeataPropertyConfiguration();
	}

	@Bean(BEAN_DW_GLOBALTRANSACTIONSCANNER)
	@ConditionalOnMissingBean(GlobalTransactionScanner.class)
	public GlobalTransactionScanner globalTransactionScanner(DWSeataPropertyConfiguration seataProperties, FailureHandler failureHandler) {
		if (LOGGER.isInfoEnabled()) LOGGER.info("Seata: Automatically configure GlobalTransactionScanner");
		// Spring supplies both arguments by type, so whichever property and failure-handler beans
		// exist, whether the application's own or the defaults above, are used here.
		return new GlobalTransactionScanner(seataProperties.getApplicationId(), seataProperties.getTxServiceGroup(), failureHandler);
	}

}
