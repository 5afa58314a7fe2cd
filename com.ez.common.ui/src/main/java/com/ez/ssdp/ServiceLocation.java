/*
 * Holds a service's type, host and port as immutable values, with equals and hashCode over all
 * three and a "type host:port" text.
 */
package com.ez.ssdp;

import java.util.Objects;

/**
 * Where a service of a type is reached: host and port.
 */
public class ServiceLocation {

    private final String type;
    private final String host;
    private final int port;

    public ServiceLocation(String type, String host, int port) {
        this.type = type;
        this.host = host;
        this.port = port;
    }

    public String getType() {
        return type;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, host, port);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ServiceLocation)) {
            return false;
        }
        ServiceLocation other = (ServiceLocation) obj;
        // Objects.equals treats two null types, or two null hosts, as equal.
        return port == other.port && Objects.equals(type, other.type) && Objects.equals(host, other.host);
    }

    @Override
    public String toString() {
        // Gives for example "http myhost:8080"; a null type or host prints as null.
        return type + " " + host + ":" + port; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
