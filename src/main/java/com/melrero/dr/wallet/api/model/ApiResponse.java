/*
 * Base for server replies; isOK accepts only status 200 or 201.
 */
package com.melrero.dr.wallet.api.model;

public abstract class ApiResponse {

    public Integer status;

    public boolean isOK() {
        boolean ret = status == 200 || status == 201;
        return ret;
    }
}
