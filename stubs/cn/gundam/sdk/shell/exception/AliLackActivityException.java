package cn.gundam.sdk.shell.exception;

/**
 * Stand-in for the UC game SDK's error for a call without an activity.
 */
public class AliLackActivityException extends Exception {
    public AliLackActivityException(String message) {
        super(message);
    }
}
