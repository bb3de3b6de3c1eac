/*
 * Request body naming a device and its uuid; the constructor takes the name first.
 */
package com.melrero.dr.wallet.api.model;

public class DeviceInfo {
    public String uuid;

    public String name;

    public DeviceInfo(String name, String uuid) {
        this.name = name;
        this.uuid = uuid;
    }
}
