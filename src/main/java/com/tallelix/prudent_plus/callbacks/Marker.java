package com.tallelix.prudent_plus.callbacks;

/**
 * Marks the policy selection handed to a policy tab. It has no members.
 */
public interface Marker {
}
