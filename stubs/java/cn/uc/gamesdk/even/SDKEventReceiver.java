package cn.uc.gamesdk.even;

/**
 * Stand-in for the UC game SDK's event receiver (the SDK is a sign-in and billing service that is
 * not to be had here). Subclasses declare methods marked with {@link Subscribe}; the SDK calls them.
 */
public abstract class SDKEventReceiver {
}
