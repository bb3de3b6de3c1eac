/*
 * Session reply holding an id, a token and the user_created flag.
 */
package com.melrero.dr.wallet.api.model;

public class UserSession {
    public Integer id;
    public String token;
    public Boolean user_created;
}
