package com.ixtafen.quantum.mixcore.core.exception;

/**
 * Thrown when MixCore is used in a way it does not support, e.g. on a context it was not installed in.
 */
public class MixCoreRuntimeException extends RuntimeException {

    public MixCoreRuntimeException(String message) {
        super(message);
    }
}
