/*
 * Implementers turn themselves into the one key/value pair sent during sync.
 */
package com.melrero.dr.wallet.api.model;

/**
 * A value synced as one key/value pair of a PreferenceSync group.
 */
public interface Syncable {
    PreferenceSync.KeyValue toKeyValue();
}
