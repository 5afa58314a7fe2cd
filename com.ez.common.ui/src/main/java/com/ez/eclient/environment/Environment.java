/*
 * Holds an environment's id, name and service locations, and compares environments by all three.
 */
package com.ez.eclient.environment;

import com.ez.ssdp.ServiceLocation;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * An environment to connect to: its id, its name (may be null) and the locations of its services.
 */
public class Environment {

    private final String id;
    private final String name;
    private final Set<ServiceLocation> locations;

    public Environment(String id, String name, Set<ServiceLocation> locations) {
        this.id = id;
        this.name = name;
        // Copies the given set, keeping its order, and wraps it read-only, so later changes to the
        // caller's set don't show here and callers of getLocations can't modify it; a null set
        // throws NullPointerException.
        this.locations = Collections.unmodifiableSet(new LinkedHashSet<ServiceLocation>(locations));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Set<ServiceLocation> getLocations() {
        return locations;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, locations);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Environment)) {
            return false;
        }
        Environment other = (Environment) obj;
        // Set equality ignores order, so the same locations given in another order still make
        // equal environments.
        return Objects.equals(id, other.id) && Objects.equals(name, other.name) && locations.equals(other.locations);
    }
}
