package com.pelsavio.directpass.misc;

import org.slf4j.Logger;

/**
 * An slf4j logger that puts a fixed prefix in front of every message.
 */
public class MyLogger {
    private final Logger logger;
    private final String prefix;

    public MyLogger(Logger logger, String prefix) {
        this.logger = logger;
        this.prefix = prefix;
    }

    public void debug(String msg) {
        logger.debug(prefix + msg);
    }

    public void info(String msg) {
        logger.info(prefix + msg);
    }

    public void warn(String msg) {
        logger.warn(prefix + msg);
    }

    public void error(String msg) {
        logger.error(prefix + msg);
    }

    /** Sensitive values go to the trace level only, which release logging leaves off. */
    public void print_sensitive_data(String msg) {
        logger.trace(prefix + msg);
    }
}
