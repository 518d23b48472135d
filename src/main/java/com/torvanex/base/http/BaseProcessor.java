/*
 * Gives every request event an empty default, so a subclass overrides only the events it needs, as
 * Platform's ResponseProcessor does with start, success and failure.
 */
package com.torvanex.base.http;

/**
 * Receives a request's events on the main looper, through {@link IHandler}: start with the
 * response head, progress while the body is read, then success with the body or failure with the
 * error, and finish last.
 */
public abstract class BaseProcessor {
    public void onStart(ContentHeaderField header) {
    }

    public void onProcess() {
    }

    public void onFinish() {
    }

    public void onSuccess(byte[] body) {
    }

    public void onFailure(String error) {
    }
}
