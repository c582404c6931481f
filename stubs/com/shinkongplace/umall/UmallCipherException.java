// Replacement for the mall maker's UmallCipher library (not to be had): the error it raises.
package com.shinkongplace.umall;

public class UmallCipherException extends Exception {

    public UmallCipherException(String message, Throwable cause) {
        super(message, cause);
    }
}
