package cn.gundam.sdk.shell.exception;

/**
 * Stand-in for the UC game SDK's error for a call before its init succeeded.
 */
public class AliNotInitException extends Exception {
    public AliNotInitException(String message) {
        super(message);
    }
}
