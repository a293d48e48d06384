package com.drarenor.app.log.log4j2;

import com.drarenor.app.log.ESPLogger;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.rolling.TimeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;

/**
 * ESP logger that adds its own daily rolling file appender and logger "DapESPLog" to the running
 * log4j2 configuration, so the application's log4j2 file needs no entry for it.
 */
public class Log4j2ESPLogger implements ESPLogger {

	public static final String LOGGER_NAME = "DapESPLog";

	public static final String DEFAULT_FILE_NAME = "logs/dap-esp.log";

	private final Logger logger;

	/**
	 * @param fileName file the records go to; null means {@link #DEFAULT_FILE_NAME}
	 */
	public Log4j2ESPLogger(String fileName) {
		String file = fileName == null ? DEFAULT_FILE_NAME : fileName;
		LoggerContext context = (LoggerContext) LogManager.getContext(false);
		Configuration config = context.getConfiguration();
		RollingFileAppender appender = RollingFileAppender.newBuilder()
				.setName(LOGGER_NAME)
				.withFileName(file)
				.withFilePattern(file + ".%d{yyyy-MM-dd}")
				.withPolicy(TimeBasedTriggeringPolicy.newBuilder().build())
				.setLayout(PatternLayout.newBuilder().withPattern("%d{yyyy-MM-dd HH:mm:ss.SSS} %m%n").withConfiguration(config).build())
				.setConfiguration(config)
				.build();
		appender.start();
		config.addAppender(appender);
		LoggerConfig loggerConfig = new LoggerConfig(LOGGER_NAME, Level.INFO, false);
		loggerConfig.addAppender(appender, Level.INFO, null);
		config.addLogger(LOGGER_NAME, loggerConfig);
		context.updateLoggers();
		this.logger = context.getLogger(LOGGER_NAME);
	}

	@Override
	public void log(String record) {
		this.logger.info(record);
	}
}
