package com.ez.eclient.environment;

import java.util.Map;

/**
 * The OSGi service that offers the environments that can be connected to.
 */
public interface EnvironmentService {

    /**
     * @return the environments on offer, by id
     */
    Map<String, Environment> getEnvironments();
}
