package com.obtevia.xilnex.core.common;

/**
 * A screen was used outside a signed-in session.
 */
public class SessionException extends RuntimeException {

    public SessionException(Throwable cause) {
        super(cause);
    }
}
