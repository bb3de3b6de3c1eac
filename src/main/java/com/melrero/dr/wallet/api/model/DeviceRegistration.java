/*
 * Request body carrying one register_id string, set as given.
 */
package com.melrero.dr.wallet.api.model;

public class DeviceRegistration {
    public String register_id;

    public DeviceRegistration(String registerId) {
        register_id = registerId;
    }
}
