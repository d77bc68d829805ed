package com.pelsavio.directpass.exception;

import com.pelsavio.directpass.utils.CommonUtils;

/**
 * Records handled failures; no crash service runs here, so they go to the log.
 */
public class ExceptionHandler {
    public static void handleTrendException(TrendException e) {
        CommonUtils.recordNonFatalException(e.getMessage(), e.getCode());
    }
}
