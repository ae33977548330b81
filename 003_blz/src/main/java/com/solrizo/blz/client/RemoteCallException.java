/*
 * Unchecked exception that carries the ErrorInfo from a failed remote service operation, so a
 * caller can read the error details after catching it.
 */
package com.solrizo.blz.client;

import com.solrizo.blz.dtos.ErrorInfo;

/**
 * A generic class for errors which happens when invoking a remote(server) service operation
 */
public class RemoteCallException extends RuntimeException {
    private ErrorInfo errorInfo;

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    public RemoteCallException(ErrorInfo errorInfo) {
        super();
        this.errorInfo = errorInfo;
    }
}
