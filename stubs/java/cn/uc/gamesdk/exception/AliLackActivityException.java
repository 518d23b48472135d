package cn.uc.gamesdk.exception;

/**
 * Stand-in for the UC game SDK's error for a call made without an activity.
 */
public class AliLackActivityException extends Exception {
    public AliLackActivityException() {
        super("the SDK needs an activity");
    }
}
