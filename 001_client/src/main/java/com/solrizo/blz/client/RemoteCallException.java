/*
 * Unchecked exception carrying the server's ErrorInfo, whose code, message and details also form
 * its message; ReportClientImpl throws it for HTTP 400 replies.
 */
package com.solrizo.blz.client;

import com.solrizo.blz.dtos.ErrorInfo;

public class RemoteCallException extends RuntimeException {

    private final ErrorInfo errorInfo;

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    public RemoteCallException(ErrorInfo errorInfo) {
        super("Exception from server: " + errorInfo.getErrorCode() + " " + errorInfo.getMessage() + "; Details: " + errorInfo.getDetails());
        this.errorInfo = errorInfo;
    }
}
