/*
 * An unchecked exception that carries an error code, details and a message, which toErrorInfo is
 * meant to turn into an ErrorInfo for the user.
 */
package com.solrizo.blz.util;

import com.solrizo.blz.dtos.ErrorInfo;

public class ExceptionToUser extends RuntimeException {

    private final String errorCode;
    private final String details;
    private final String message;

    public ExceptionToUser(String errorCode, String details, String message) {
        // The three parts are joined as "E1: bad input :: try again".
        super(errorCode + ": " + details + " :: " + message);
        this.errorCode = errorCode;
        this.details = details;
        this.message = message;
    }

    public ErrorInfo toErrorInfo() {
        return null;
    }
}
