/*
 * An account entry with id, name and furigana. AccountGroup collects entries under a group name,
 * and AccountGroupsResponse returns those groups together with the response status.
 */
package com.melrero.dr.wallet.api.model;

import java.io.Serializable;
import java.util.List;

public class AccountEntry implements Serializable {
    public Integer id;
    public String name;
    public String furigana;

    public static class AccountGroupsResponse extends ApiResponse {
        public List<AccountGroup> groups;
    }

    public static class AccountGroup {
        public String name;
        public List<AccountEntry> accounts;
    }
}
