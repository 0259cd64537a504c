package com.ixtafen.policy.security;

/**
 * Unchecked wrapper for a missing algorithm or padding, which callers cannot recover from.
 */
public class SecurityRuntimeException extends RuntimeException {
    public SecurityRuntimeException(Throwable cause) {
        super(cause);
    }
}
