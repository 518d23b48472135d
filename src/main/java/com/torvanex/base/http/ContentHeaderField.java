/*
 * Holds only the response status, handed to a processor's onStart before any body bytes arrive.
 */
package com.torvanex.base.http;

/**
 * What a processor learns of a response's head when it starts.
 */
public class ContentHeaderField {
    private final int responseCode;

    public ContentHeaderField(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
