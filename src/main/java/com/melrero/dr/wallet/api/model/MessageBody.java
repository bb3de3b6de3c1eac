/*
 * Wraps a single text body in one public field set by the constructor.
 */
package com.melrero.dr.wallet.api.model;

public class MessageBody {
    public String body;

    public MessageBody(String body) {
        this.body = body;
    }
}
