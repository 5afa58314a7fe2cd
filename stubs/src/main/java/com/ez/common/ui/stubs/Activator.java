package com.ez.common.ui.stubs;

import com.ez.eclient.environment.EnvironmentService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Stand-in for the product plug-in that discovers the environments: registers the file based
 * {@link FileEnvironmentService} as the EnvironmentService when the bundle starts.
 */
public class Activator implements BundleActivator {

    private ServiceRegistration<EnvironmentService> registration;

    @Override
    public void start(BundleContext context) {
        registration = context.registerService(EnvironmentService.class, new FileEnvironmentService(), null);
    }

    @Override
    public void stop(BundleContext context) {
        registration.unregister();
    }
}
