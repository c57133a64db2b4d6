/*
 * Hands out one shared instance per service class. Each instance is created on first request
 * through its no-argument constructor and then cached in a concurrent map for later calls.
 */
package kd.tdc.talp.business;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives the one instance of each application service of this module.
 */
public class ServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    public static Object getService(Class<?> serviceClass) {
        // If construction throws, computeIfAbsent stores nothing, so a later call tries again.
        return SERVICES.computeIfAbsent(serviceClass, ServiceFactory::newService);
    }

    private static Object newService(Class<?> serviceClass) {
        try {
            return serviceClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Not an application service: " + serviceClass.getName(), e);
        }
    }
}
