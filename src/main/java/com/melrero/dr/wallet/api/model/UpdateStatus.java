/*
 * Carries a single flag telling whether an update has taken place.
 */
package com.melrero.dr.wallet.api.model;

public class UpdateStatus {
    public Boolean is_updated;
}
