/*
 * Error reply body that holds a single message string.
 */
package com.melrero.dr.wallet.api.model;

public class ErrorResponse {
    public String message;
}
