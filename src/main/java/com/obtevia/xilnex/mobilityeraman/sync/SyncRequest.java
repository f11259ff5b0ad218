/*
 * Pairs a scope key with a location id and is built only through create. Two requests with the
 * same pair are equal, so a duplicate is found by a list's contains check and collapses in a hash
 * set.
 */
package com.obtevia.xilnex.mobilityeraman.sync;

import java.util.Objects;

/**
 * A request to sync one scope for one location.
 */
public class SyncRequest {
    private final String scopeKey;
    private final String locationId;

    private SyncRequest(String scopeKey, String locationId) {
        this.scopeKey = scopeKey;
        this.locationId = locationId;
    }

    public static SyncRequest create(String scopeKey, String locationId) {
        return new SyncRequest(scopeKey, locationId);
    }

    public String getScopeKey() {
        return scopeKey;
    }

    public String getLocationId() {
        return locationId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SyncRequest)) {
            return false;
        }
        SyncRequest other = (SyncRequest) o;
        // locationId may be null, and Objects.equals treats two nulls as equal.
        return scopeKey.equals(other.scopeKey) && Objects.equals(locationId, other.locationId);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal requests hash alike.
        return Objects.hash(scopeKey, locationId);
    }
}
